/*
 * Holds the fields of a new share post and serializes them into the body that ShareApi.createPost
 * sends. toJson always puts the basic fields. It omits bgm and activity when they equal -1, and
 * omits GPS, items and cover data when they are null. Nested values are serialized through
 * ApiGpsInfo, ApiShareWork and ApiCoverData.
 */
package com.melsatra.insta360.share.model.network.result.struct;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class ApiSharePost {
    public String share_source;
    public boolean isPublic;
    public String title;
    public String cover;
    public String cover_shape;
    public String platform;
    /**
     * bgm and activity use -1 to mean not set. A new instance starts at 0, which toJson does send,
     * so callers must set -1 to leave these keys out.
     */
    public int bgm;
    public int activity;
    public ApiGpsInfo share_gps;
    public List<ApiShareWork> items;
    public int cover_flag;
    public ApiCoverData cover_data;

    public static JSONObject toJson(ApiSharePost apiSharePost) {
        if (apiSharePost != null) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("share_source", apiSharePost.share_source);
            // The Java field isPublic goes out under the key "public".
            jsonObject.put("public", apiSharePost.isPublic);
            jsonObject.put("title", apiSharePost.title);
            jsonObject.put("cover", apiSharePost.cover);
            jsonObject.put("cover_shape", apiSharePost.cover_shape);
            jsonObject.put("platform", apiSharePost.platform);
            jsonObject.put("cover_flag", apiSharePost.cover_flag);
            // Example: bgm = 3 adds "bgm":3, bgm = -1 adds no bgm key, and bgm = 0 adds "bgm":0.
            if (apiSharePost.bgm != -1) {
                jsonObject.put("bgm", apiSharePost.bgm);
            }
            if (apiSharePost.activity != -1) {
                jsonObject.put("activity", apiSharePost.activity);
            }

            if (apiSharePost.share_gps != null) {
                jsonObject.put("share_gps", ApiGpsInfo.toJson(apiSharePost.share_gps));
            }
            if (apiSharePost.items != null) {
                JSONArray itemsArray = new JSONArray();
                // Each work keeps its list position. A null entry becomes a null element, because
                // ApiShareWork.toJson returns null for null.
                for (ApiShareWork work : apiSharePost.items) {
                    JSONObject workObj = ApiShareWork.toJson(work);
                    itemsArray.add(workObj);
                }
                jsonObject.put("items", itemsArray);
            }
            if (apiSharePost.cover_data != null) {
                jsonObject.put("cover_data", ApiCoverData.toJson(apiSharePost.cover_data));
            }
            return jsonObject;
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        return "ApiSharePost{" +
                "share_source='" + share_source + '\'' +
                ", isPublic=" + isPublic +
                ", title='" + title + '\'' +
                ", cover='" + cover + '\'' +
                ", cover_shape='" + cover_shape + '\'' +
                ", platform='" + platform + '\'' +
                ", bgm=" + bgm +
                ", activity=" + activity +
                ", share_gps=" + share_gps +
                ", items=" + items +
                ", cover_flag=" + cover_flag +
                ", cover_data=" + cover_data +
                '}';
    }
}
