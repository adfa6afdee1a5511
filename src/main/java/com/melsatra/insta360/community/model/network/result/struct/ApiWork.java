/*
 * Parses one media file of a post, including a nested app_urls object, from JSON.
 */
package com.melsatra.insta360.community.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

/** One media file of a post: its size, resolution ("1920x960") and the app's urls. */
public class ApiWork {

    public long size;
    public String resolution;
    public AppUrls app_urls;

    /**
     * The file's two addresses taken from the reply's app_urls object.
     */
    public static class AppUrls {
        public String source;
        public String video_preview;
    }

    public static ApiWork getApiWork(JSONObject data) {
        if (data == null) {
            return null;
        }
        ApiWork apiWork = new ApiWork();
        apiWork.size = data.getLongValue("size");
        apiWork.resolution = data.getString("resolution");
        // app_urls is always created, so callers may read its fields without a null check; both
        // fields stay null when the reply has no app_urls, and a missing size reads as 0.
        apiWork.app_urls = new AppUrls();
        JSONObject urls = data.getJSONObject("app_urls");
        if (urls != null) {
            apiWork.app_urls.source = urls.getString("source");
            apiWork.app_urls.video_preview = urls.getString("video_preview");
        }
        return apiWork;
    }
}
