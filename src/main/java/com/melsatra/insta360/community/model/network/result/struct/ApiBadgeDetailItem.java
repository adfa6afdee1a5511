/*
 * Holds one badge record with ownership data (own, own_time) plus times, top and display fields,
 * built from JSON by getApiBadgeDetailItem. Each field is copied only when its key is present, and
 * otherwise keeps its Java default. Unlike ApiBadgeItem, it has no category, type, description or
 * campaign_url.
 */
package com.melsatra.insta360.community.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

public class ApiBadgeDetailItem {
    public boolean enabled;
    public String icon;
    public int id;
    public String language;
    public String name;
    /**
     * Copied as given; nothing in this class sorts by it.
     */
    public int order_index;
    public boolean own;
    /**
     * Stays 0 when the key is absent, so a zero here cannot be told apart from a missing value.
     */
    public long own_time;
    public int times;
    public boolean top;

    /**
     * Returns null for null input. Otherwise every key is optional and no field depends on
     * another, so the order of the checks does not affect the result.
     */
    public static ApiBadgeDetailItem getApiBadgeDetailItem(JSONObject jsonObject){
        if (jsonObject != null) {
            ApiBadgeDetailItem apiBadgeDetailItem = new ApiBadgeDetailItem();

            if(jsonObject.containsKey("enabled")){
                apiBadgeDetailItem.enabled = jsonObject.getBoolean("enabled");
            }
            if(jsonObject.containsKey("icon")){
                apiBadgeDetailItem.icon = jsonObject.getString("icon");
            }
            if(jsonObject.containsKey("id")){
                apiBadgeDetailItem.id = jsonObject.getInteger("id");
            }
            if(jsonObject.containsKey("language")){
                apiBadgeDetailItem.language = jsonObject.getString("language");
            }
            if(jsonObject.containsKey("name")){
                apiBadgeDetailItem.name = jsonObject.getString("name");
            }
            if(jsonObject.containsKey("order_index")){
                apiBadgeDetailItem.order_index = jsonObject.getInteger("order_index");
            }
            if(jsonObject.containsKey("own")){
                apiBadgeDetailItem.own = jsonObject.getBoolean("own");
            }
            if(jsonObject.containsKey("own_time")){
                apiBadgeDetailItem.own_time = jsonObject.getLong("own_time");
            }
            if(jsonObject.containsKey("times")){
                apiBadgeDetailItem.times = jsonObject.getInteger("times");
            }
            if(jsonObject.containsKey("top")){
                apiBadgeDetailItem.top = jsonObject.getBoolean("top");
            }

            return apiBadgeDetailItem;
        }
        return null;
    }

    @Override
    public String toString() {
        return "ApiBadgeDetailItem{" +
                "enabled=" + enabled +
                ", icon='" + icon + '\'' +
                ", id=" + id +
                ", language='" + language + '\'' +
                ", name='" + name + '\'' +
                ", order_index=" + order_index +
                ", own=" + own +
                ", own_time=" + own_time +
                ", times=" + times +
                ", top=" + top +
                '}';
    }
}
