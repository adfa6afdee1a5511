/*
 * Holds the template category list; getCategories returns the stored list itself, and null until
 * one is set.
 */
package com.melsatra.insta360.editor.request.model;

import java.util.List;

public class TemplateCategoryListResult {

    private List<TemplateCategoryResult> categories;

    public List<TemplateCategoryResult> getCategories() {
        return categories;
    }

    public void setCategories(List<TemplateCategoryResult> categories) {
        this.categories = categories;
    }

}
