/*
 * Reads the view of a 360 cover from a JSON object into five doubles; Post also fills the same
 * fields from stored values.
 */
package com.melsatra.insta360.community.model.network.result.struct;

import com.alibaba.fastjson.JSONObject;

/** The view of a 360 cover: field of view, distance and the euler angles. */
public class ApiCoverData {

    public double distance;
    public double yfov;
    public double eulerx;
    public double eulery;
    public double eulerz;

    /**
     * Null input gives null; a missing key reads as 0, since fastjson's getDoubleValue returns 0
     * for absent values.
     */
    public static ApiCoverData getApiCoverData(JSONObject data) {
        if (data == null) {
            return null;
        }
        ApiCoverData coverData = new ApiCoverData();
        coverData.distance = data.getDoubleValue("distance");
        coverData.yfov = data.getDoubleValue("yfov");
        coverData.eulerx = data.getDoubleValue("eulerx");
        coverData.eulery = data.getDoubleValue("eulery");
        coverData.eulerz = data.getDoubleValue("eulerz");
        return coverData;
    }
}
