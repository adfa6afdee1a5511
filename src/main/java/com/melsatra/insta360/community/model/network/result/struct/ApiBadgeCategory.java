/*
 * Groups badges under one category name and a mine flag, parsed from JSON. The "item_list" array
 * is turned, element by element, into ApiBadgeItem instances through ApiBadgeItem.getApiBadgeItem.
 */
package com.melsatra.insta360.community.model.network.result.struct;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ApiBadgeCategory {
    public String category;
    /**
     * On any object returned by getApiBadgeCategory this list is non-null: it is an empty list
     * when item_list is absent, so callers can iterate it without a null check.
     */
    public List<ApiBadgeItem> apiBadgeItems;
    public boolean mine;

    public static ApiBadgeCategory getApiBadgeCategory(JSONObject jsonObject){
        if (jsonObject != null) {
            ApiBadgeCategory apiBadgeCategory = new ApiBadgeCategory();
            if(jsonObject.containsKey("category")){
                apiBadgeCategory.category = jsonObject.getString("category");
            }
            if(jsonObject.containsKey("mine")){
                apiBadgeCategory.mine = jsonObject.getBoolean("mine");
            }
            if (jsonObject.containsKey("item_list")){
                apiBadgeCategory.apiBadgeItems = new ArrayList<>();
                JSONArray item_list = jsonObject.getJSONArray("item_list");
                // Items keep the array order, so index j in item_list becomes index j in
                // apiBadgeItems; each parsed result is added as returned.
                for(int j = 0; j < item_list.size(); j++){
                    JSONObject item_list_one = item_list.getJSONObject(j);
                    ApiBadgeItem apiBadgeItem = ApiBadgeItem.getApiBadgeItem(item_list_one);
                    apiBadgeCategory.apiBadgeItems.add(apiBadgeItem);
                }
            }else {
                apiBadgeCategory.apiBadgeItems = new ArrayList<>();
            }

            return apiBadgeCategory;
        }
        return null;
    }

    @Override
    public String toString() {
        return "ApiBadgeCategory{" +
                "category='" + category + '\'' +
                ", apiBadgeItems=" + apiBadgeItems +
                ", mine=" + mine +
                '}';
    }
}
