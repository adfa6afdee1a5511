/*
 * Holds one badge entry as listed inside a badge category. It is built from JSON by
 * getApiBadgeItem, which ApiBadgeCategory calls for each element of its item_list. Every key is
 * optional and copied straight into the field of the same name, so a missing key leaves 0, false
 * or null. The fields are all primitives or Strings, which Java serialization handles with no
 * further classes.
 */
package com.melsatra.insta360.community.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class ApiBadgeItem implements Serializable {

    public String campaign_url;
    public String category;
    public boolean enabled;
    public String icon;
    public int id;
    public String language;
    public String name;
    public int order_index;
    /**
     * False both when the key is absent and when it is false, so an absent key reads the same as
     * not owned.
     */
    public boolean own;
    public String type;
    public String description;
    public String incomplete_desc;

    /**
     * Returns null for null input. id is read first, but no field depends on another, so the
     * checks can be reordered freely.
     */
    public static ApiBadgeItem getApiBadgeItem(JSONObject jsonObject) {
        if (jsonObject != null) {
            ApiBadgeItem apiBadgeItem = new ApiBadgeItem();
            if(jsonObject.containsKey("id")){
                apiBadgeItem.id = jsonObject.getInteger("id");
            }
            if(jsonObject.containsKey("campaign_url")){
                apiBadgeItem.campaign_url = jsonObject.getString("campaign_url");
            }
            if(jsonObject.containsKey("category")){
                apiBadgeItem.category = jsonObject.getString("category");
            }
            if(jsonObject.containsKey("enabled")){
                apiBadgeItem.enabled = jsonObject.getBoolean("enabled");
            }
            if(jsonObject.containsKey("icon")){
                apiBadgeItem.icon = jsonObject.getString("icon");
            }
            if(jsonObject.containsKey("language")){
                apiBadgeItem.language = jsonObject.getString("language");
            }
            if(jsonObject.containsKey("name")){
                apiBadgeItem.name = jsonObject.getString("name");
            }
            if(jsonObject.containsKey("order_index")){
                apiBadgeItem.order_index = jsonObject.getInteger("order_index");
            }
            if(jsonObject.containsKey("own")){
                apiBadgeItem.own = jsonObject.getBoolean("own");
            }
            if(jsonObject.containsKey("type")){
                apiBadgeItem.type = jsonObject.getString("type");
            }
            if(jsonObject.containsKey("description")){
                apiBadgeItem.description = jsonObject.getString("description");
            }
            if(jsonObject.containsKey("incomplete_desc")){
                apiBadgeItem.incomplete_desc = jsonObject.getString("incomplete_desc");
            }
            return apiBadgeItem;
        }
        return null;

    }


    @Override
    public String toString() {
        // incomplete_desc is not part of the printed form, so log output will not show it.
        return "ApiBadgeItem{" +
                "campaign_url='" + campaign_url + '\'' +
                ", category='" + category + '\'' +
                ", enabled=" + enabled +
                ", icon='" + icon + '\'' +
                ", id=" + id +
                ", language='" + language + '\'' +
                ", name='" + name + '\'' +
                ", order_index=" + order_index +
                ", own=" + own +
                ", type='" + type + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
