/*
 * Turns the data object of a badge-detail response into a list of ApiBadgeDetailItem, one per
 * entry of its items array, after logging the raw JSON at info level.
 */
package com.melsatra.insta360.community.model.network.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.community.model.network.result.struct.ApiBadgeDetailItem;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

import java.util.ArrayList;
import java.util.List;

public class BadgeDetailsResultData extends BaseApiResultData {

    /**
     * Null until parseData runs; afterwards a list in response order, empty when the data has no
     * items key.
     */
    public List<ApiBadgeDetailItem> apiBadgeDetailItems;

    public BadgeDetailsResultData(JSONObject resultData) {
        super(resultData);
    }

    @Override
    protected void parseData(JSONObject data) {
        Logger.getLogger(getClass()).i("getBadgeDetails:" + data.toJSONString());
        // A fresh list on every parse, so entries from an earlier parse never carry over.
        apiBadgeDetailItems = new ArrayList<>();
        if (data.containsKey("items")) {
            JSONArray itemsJSONArray = data.getJSONArray("items");
            for (int i = 0; i < itemsJSONArray.size(); i++) {
                // Each array element is converted by ApiBadgeDetailItem's factory and appended in
                // index order.
                ApiBadgeDetailItem apiBadgeDetailItem = ApiBadgeDetailItem.getApiBadgeDetailItem(itemsJSONArray.getJSONObject(i));
                apiBadgeDetailItems.add(apiBadgeDetailItem);
            }
        }
    }

    @Override
    public String toString() {
        return "BadgeDetailsResultData{" +
                "apiBadgeDetailItems=" + apiBadgeDetailItems +
                '}';
    }
}
