/*
 * Gson model of one page of templates in a category. It holds the page number, total count, total
 * pages, and that page's list of TemplateBaseInfoResult entries.
 */
package com.melsatra.insta360.editor.smart.module.api.data;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TemplateListInCategoryResult {
    @SerializedName("page_number")
    private int mPageNumber;
    @SerializedName("total_count")
    private int mTotalCount;
    @SerializedName("total_page")
    private int mTotalPage;
    /**
     * Mapped from the JSON key "list"; the field stays null when that key is missing.
     */
    @SerializedName("list")
    private List<TemplateBaseInfoResult> mTemplateBaseInfoData;

    public int getPageNumber() {
        return mPageNumber;
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    public int getTotalPage() {
        return mTotalPage;
    }

    @Nullable
    public List<TemplateBaseInfoResult> getTemplateBaseInfoData() {
        return mTemplateBaseInfoData;
    }

    @Override
    public String toString() {
        return "TemplateListInCategory{" +
                "mPageNumber=" + mPageNumber +
                ", mTotalCount=" + mTotalCount +
                ", mTotalPage=" + mTotalPage +
                ", mTemplateBaseInfoData=" + (mTemplateBaseInfoData == null ? null : mTemplateBaseInfoData.toString()) +
                '}';
    }
}
