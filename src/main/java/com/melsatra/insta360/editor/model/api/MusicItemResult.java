/*
 * Gson-mapped record for one music entry, each field bound to a snake_case JSON key by
 * @SerializedName; the cover, name and url getters turn a missing key into an empty string, while
 * the other getters return the field as parsed.
 */
package com.melsatra.insta360.editor.model.api;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class MusicItemResult {

    @SerializedName("id")
    private long mId;

    @SerializedName("author")
    private String mAuthor;

    @SerializedName("category_id")
    private long mCategoryId;

    @SerializedName("cover")
    private String mCover;

    @SerializedName("duration")
    private long duration;

    @SerializedName("name")
    private String mName;

    @SerializedName("order_index")
    private int mOrderIndex;

    @SerializedName("url")
    private String mUrl;

    public long getId() {
        return mId;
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
