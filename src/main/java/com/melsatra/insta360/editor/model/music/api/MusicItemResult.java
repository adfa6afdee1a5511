/*
 * Gson model of one music track: id, name, url, duration, category id, cover, author and order
 * index. Values come from the reply or through the setters. The name, url and cover getters never
 * return null and turn a missing value into an empty string. Author is returned without a guard
 * and may be null. Numeric fields default to 0 when their keys are absent.
 */
package com.melsatra.insta360.editor.model.music.api;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class MusicItemResult {

    @SerializedName("id")
    private long mId;

    @SerializedName("name")
    private String mName;

    @SerializedName("url")
    private String mUrl;

    /**
     * The only field without the m prefix. Its JSON key is also "duration", and this class does
     * not fix its unit.
     */
    @SerializedName("duration")
    private long duration;

    @SerializedName("category_id")
    private long mCategoryId;

    @SerializedName("cover")
    private String mCover;

    @SerializedName("author")
    private String mAuthor;

    @SerializedName("order_index")
    private int mOrderIndex;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public long getCategoryId() {
        return mCategoryId;
    }

    @NonNull
    public String getCover() {
        return mCover == null ? "" : mCover;
    }

    public long getDuration() {
        return duration;
    }

    public void setAuthor(String author) {
        mAuthor = author;
    }

    public void setCategoryId(long categoryId) {
        mCategoryId = categoryId;
    }

    public void setCover(String cover) {
        mCover = cover;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setOrderIndex(int index) {
        mOrderIndex = index;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    @NonNull
    public String getName() {
        return mName == null ? "" : mName;
    }

    public int getOrderIndex() {
        return mOrderIndex;
    }

    @NonNull
    public String getUrl() {
        return mUrl == null ? "" : mUrl;
    }

}
