/*
 * Turns the data object of a badge-info response into a list of ApiBadgeCategory, one per entry of
 * its categories array, after logging the raw JSON at info level.
 */
package com.melsatra.insta360.community.model.network.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.community.model.network.result.struct.ApiBadgeCategory;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

import java.util.ArrayList;
import java.util.List;

public class BadgeInfosResultData extends BaseApiResultData {

    /**
     * Null until parseData runs; afterwards a list in response order, empty when the data has no
     * categories key.
     */
    public List<ApiBadgeCategory> apiBadgeCategories;

    public BadgeInfosResultData(JSONObject resultData) {
        super(resultData);
    }

    @Override
    protected void parseData(JSONObject data) {
        Logger.getLogger(getClass()).i("getBadgeInfos:" + data.toJSONString());
        // A fresh list on every parse, so categories from an earlier parse never carry over.
        apiBadgeCategories = new ArrayList<>();
        if (data.containsKey("categories")) {
            JSONArray categoriesJSONArray = data.getJSONArray("categories");
            for (int i = 0; i < categoriesJSONArray.size(); i++) {
                // Each array element is converted by ApiBadgeCategory's factory and appended in
                // index order.
                ApiBadgeCategory apiBadgeCategory = ApiBadgeCategory.getApiBadgeCategory(categoriesJSONArray.getJSONObject(i));
                apiBadgeCategories.add(apiBadgeCategory);
            }
        }
    }

    @Override
    public String toString() {
        return "BadgeInfosResultData{" +
                "apiBadgeCategories=" + apiBadgeCategories +
                '}';
    }
}
