/*
 * Gson model of one music category: id, name, cover, order index, language and its list of tracks.
 * The name and cover getters turn null into an empty string. Language and items are returned as
 * stored, so they can be null.
 */
package com.melsatra.insta360.editor.model.music.api;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MusicCategoryResult {
    @SerializedName("id")
    private long mId;
    @SerializedName("name")
    private String mName;
    @SerializedName("cover")
    private String mCover;
    @SerializedName("order_index")
    private int mOrderIndex;
    @SerializedName("language")
    private String mLanguage;
    /**
     * The list starts empty, so a reply without "items" yields an empty list. An explicit JSON
     * null or setItems(null) leaves it null.
     */
    @SerializedName("items")
    private List<MusicItemResult> mItems = new ArrayList<>();

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setCover(String cover) {
        mCover = cover;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setOrderIndex(int index) {
        mOrderIndex = index;
    }

    public void setLanguage(String language) {
        mLanguage = language;
    }

    public void setItems(List<MusicItemResult> items) {
        mItems = items;
    }

    @NonNull
    public String getCover() {
        return mCover == null ? "" : mCover;
    }

    @NonNull
    public String getName() {
        return mName == null ? "" : mName;
    }

    /**
     * Defaults to 0 when "order_index" is missing from the reply.
     */
    public int getOrderIndex() {
        return mOrderIndex;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public List<MusicItemResult> getItems() {
        return mItems;
    }

}
