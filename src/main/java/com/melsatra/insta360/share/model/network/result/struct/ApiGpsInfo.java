/*
 * Holds one GPS fix (altitude, longitude, latitude) and writes it as a JSON object for share
 * uploads.
 */
package com.melsatra.insta360.share.model.network.result.struct;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class ApiGpsInfo {

    public double altitude;
    public double longitude;
    public double latitude;

    /**
     * Argument order is altitude, longitude, latitude, not the common latitude-first order.
     */
    public ApiGpsInfo(double altitude, double lng, double lat) {
        this.altitude = altitude;
        this.longitude = lng;
        this.latitude = lat;
    }

    /**
     * Returns null for a null input, and callers that add the result to an array or object pass
     * that null along. Otherwise all three keys are present.
     */
    public static JSONObject toJson(ApiGpsInfo apiGpsInfo) {
        if (apiGpsInfo != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("altitude", apiGpsInfo.altitude);
                json.put("longitude", apiGpsInfo.longitude);
                json.put("latitude", apiGpsInfo.latitude);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        } else {
            return null;
        }

    }

    @Override
    public String toString() {
        return "ApiGpsInfo{" +
                "altitude=" + altitude +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                '}';
    }
}
