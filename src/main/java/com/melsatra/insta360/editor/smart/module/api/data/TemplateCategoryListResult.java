/*
 * Gson wrapper around a response's categories array. getCategories returns null when the key is
 * absent, as its Nullable mark says.
 */
package com.melsatra.insta360.editor.smart.module.api.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import javax.annotation.Nullable;

public class TemplateCategoryListResult {
    @SerializedName("categories")
    private List<TemplateCategoryResult> categories;

    @Nullable
    public List<TemplateCategoryResult> getCategories() {
        return categories;
    }
}
