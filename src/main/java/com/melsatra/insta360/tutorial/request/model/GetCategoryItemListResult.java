package com.melsatra.insta360.tutorial.request.model;

import java.util.List;

/**
 * data of getTutorialItems: one page of a category's items.
 */
public class GetCategoryItemListResult {

    public int total_page;

    public List<ItemDto> list;

    public int getTotal_page() {
        return total_page;
    }

    public List<ItemDto> getList() {
        return list;
    }
}
