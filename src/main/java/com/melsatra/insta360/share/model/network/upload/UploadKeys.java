/*
 * Factory that reads six string keys from the reply's "keys" object; each missing key stays null.
 */
package com.melsatra.insta360.share.model.network.upload;

import com.alibaba.fastjson.JSONObject;

/**
 * Object keys under which each exported file of a work is uploaded.
 */
public class UploadKeys {

    public String origin_image;
    public String origin_video;
    public String video_preview;
    public String thumb2d_image;
    public String ball_image;
    public String star_image;

    /**
     * Returns null for a null object, so UploadItem.uploadKeys is null when an item has no "keys".
     */
    public static UploadKeys getUploadKeys(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        UploadKeys keys = new UploadKeys();
        keys.origin_image = obj.getString("origin_image");
        keys.origin_video = obj.getString("origin_video");
        keys.video_preview = obj.getString("video_preview");
        keys.thumb2d_image = obj.getString("thumb2d_image");
        keys.ball_image = obj.getString("ball_image");
        keys.star_image = obj.getString("star_image");
        return keys;
    }
}
