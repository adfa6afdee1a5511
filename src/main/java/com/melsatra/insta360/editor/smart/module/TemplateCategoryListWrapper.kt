/*
 * Wraps a response code and a category list, treating code zero as success.
 */
package com.melsatra.insta360.editor.smart.module

class TemplateCategoryListWrapper (val code: Int, val templateCategoryList: List<TemplateCategoryData>) {

    val isSuccess: Boolean
        get() = code == 0

}
