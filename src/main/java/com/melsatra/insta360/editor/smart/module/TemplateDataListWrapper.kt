/*
 * Holds one page of templates with a response code and an end flag, and turns that page into rows
 * for the template list adapter.
 */
package com.melsatra.insta360.editor.smart.module

import com.melsatra.insta360.editor.smart.templatelist.ITemplateAdapterItemData
import com.melsatra.insta360.editor.smart.templatelist.TemplateAdapterItemData
import com.melsatra.insta360.editor.smart.templatelist.TemplateAdapterItemNoMoreData

class TemplateDataListWrapper (val code: Int, private val isEnd: Boolean , val templateDataList: List<TemplateData>) {


    val isSuccess: Boolean
        get() = code == 0

    fun getAdapterData() : List<ITemplateAdapterItemData> {
        val list = ArrayList<ITemplateAdapterItemData>()
        templateDataList.forEachIndexed { i, templateData ->
            list.add(TemplateAdapterItemData(templateData))
        }

        // On the final page a no-more-data row is added after the template rows, so three
        // templates give four rows.
        if (isEnd) {
            list.add(TemplateAdapterItemNoMoreData())
        }

        return list
    }



}
