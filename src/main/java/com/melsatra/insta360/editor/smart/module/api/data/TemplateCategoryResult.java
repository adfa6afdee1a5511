/*
 * Gson model of one template category, with its id, icon, name and ordering index, plus a toString
 * for logging.
 */
package com.melsatra.insta360.editor.smart.module.api.data;

import com.google.gson.annotations.SerializedName;

public class TemplateCategoryResult {

    /**
     * Boxed Long, so a missing id reads as null and unboxing getId() to a long would throw.
     */
    @SerializedName("id")
    private Long mId;
    @SerializedName("icon")
    private String mCategoryIcon;
    @SerializedName("name")
    private String mCategoryName;
    @SerializedName("order_index")
    private int mOrderIndex;

    public String getCategoryIcon() {
        return mCategoryIcon;
    }

    public Long getId() {
        return mId;
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public int getOrderIndex() {
        return mOrderIndex;
    }

    @Override
    public String toString() {
        // Labels itself TemplateCategoryData and quotes the id, e.g. id 5 prints as mId='5'.
        return "TemplateCategoryData{" +
                "mCategoryIcon='" + mCategoryIcon + '\'' +
                ", mId='" + mId + '\'' +
                ", mCategoryName='" + mCategoryName + '\'' +
                ", mOrderIndex=" + mOrderIndex +
                '}';
    }
}
