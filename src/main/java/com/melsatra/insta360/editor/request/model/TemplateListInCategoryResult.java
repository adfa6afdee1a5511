package com.melsatra.insta360.editor.request.model;

import java.util.List;

/**
 * One page of templates in a category. The paging values are boxed: a value the response omits
 * stays null.
 */
public class TemplateListInCategoryResult {

    private Integer page_number;
    private Integer total_page;
    private List<TemplateBaseInfoResult> list;

    public Integer getPage_number() {
        return page_number;
    }

    public Integer getTotal_page() {
        return total_page;
    }

    public List<TemplateBaseInfoResult> getList() {
        return list;
    }
}
