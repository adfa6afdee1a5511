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

    public void setPage_number(Integer page_number) {
        this.page_number = page_number;
    }

    public void setTotal_page(Integer total_page) {
        this.total_page = total_page;
    }

    public void setList(List<TemplateBaseInfoResult> list) {
        this.list = list;
    }
}
