/*
 * Reads a post's three preview image addresses from a JSON object.
 */
package com.melsatra.insta360.community.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

/** The preview images of a post. */
public class ApiThumb {

    public String star_image;
    public String ball_image;
    public String thumb2d_image;

    /**
     * Null input gives null; each missing key leaves its field null, since fastjson's getString
     * returns null then.
     */
    public static ApiThumb getApiThumb(JSONObject data) {
        if (data == null) {
            return null;
        }
        ApiThumb apiThumb = new ApiThumb();
        apiThumb.star_image = data.getString("star_image");
        apiThumb.ball_image = data.getString("ball_image");
        apiThumb.thumb2d_image = data.getString("thumb2d_image");
        return apiThumb;
    }
}
