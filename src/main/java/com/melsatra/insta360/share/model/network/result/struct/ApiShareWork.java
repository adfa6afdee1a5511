/*
 * Describes one photo or video item of a share post and converts it to the JSON object placed in
 * the post's items array. The type is one of four string constants for panorama or normal photo
 * and video, and toJson checks it to decide whether duration is sent.
 */
package com.melsatra.insta360.share.model.network.result.struct;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class ApiShareWork {
    /**
     * Wire values for type; only the two video values make toJson include duration.
     */
    public static final String TYPE_PANORAMA_PHOTO = "photo";
    public static final String TYPE_PANORAMA_VIDEO = "video";
    public static final String TYPE_NORMAL_PHOTO = "photo2d";
    public static final String TYPE_NORMAL_VIDEO = "video2d";

    public String type;
    public String identifier;
    public String md5;
    public String device_type;
    public String device_serial;
    public ApiGpsInfo gps;
    /**
     * gps is a single fix, while all_gps holds a list of fixes serialized one by one through
     * ApiGpsInfo.toJson.
     */
    public List<ApiGpsInfo> all_gps;
    public String storage;
    public long capture_time;
    public int size;
    public int duration;
    public int rotate_x;
    public int rotate_y;
    public String description;

    /**
     * Returns null for a null work. type must be non-null, because it is compared with equals with
     * no null check first, and a null type throws NullPointerException.
     */
    public static JSONObject toJson(ApiShareWork apiShareWork) {
        if (apiShareWork != null) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", apiShareWork.type);
            jsonObject.put("identifier", apiShareWork.identifier);
            jsonObject.put("md5", apiShareWork.md5);
            jsonObject.put("device_type", apiShareWork.device_type);
            jsonObject.put("device_serial", apiShareWork.device_serial);
            jsonObject.put("gps", apiShareWork.gps);
            jsonObject.put("storage", apiShareWork.storage);
            jsonObject.put("capture_time", apiShareWork.capture_time);
            jsonObject.put("size", apiShareWork.size);
            // Example: type "video2d" or "video" sends duration, while "photo" or "photo2d" leave
            // the key out even if duration is nonzero.
            if (apiShareWork.type.equals(ApiShareWork.TYPE_NORMAL_VIDEO) || apiShareWork.type.equals(ApiShareWork.TYPE_PANORAMA_VIDEO)) {
                jsonObject.put("duration", apiShareWork.duration);
            }
            jsonObject.put("rotate_x", apiShareWork.rotate_x);
            jsonObject.put("rotate_y", apiShareWork.rotate_y);
            // A null or empty description is left out, so the body carries no key rather than an
            // empty string.
            if (apiShareWork.description != null && !apiShareWork.description.equals("")) {
                jsonObject.put("description", apiShareWork.description);
            }
            // A null all_gps omits the key, an empty list sends an empty array, and null entries
            // become null elements.
            if (apiShareWork.all_gps != null) {
                JSONArray gpsArray = new JSONArray();
                for (ApiGpsInfo gps : apiShareWork.all_gps) {
                    JSONObject gpsObj = ApiGpsInfo.toJson(gps);
                    gpsArray.add(gpsObj);
                }
                jsonObject.put("all_gps", gpsArray);
            }
            return jsonObject;
        } else {
            return null;
        }
    }


    @Override
    public String toString() {
        return "ApiShareWork{" +
                "type='" + type + '\'' +
                ", identifier='" + identifier + '\'' +
                ", md5='" + md5 + '\'' +
                ", device_type='" + device_type + '\'' +
                ", device_serial='" + device_serial + '\'' +
                ", gps=" + gps +
                ", all_gps=" + all_gps +
                ", storage='" + storage + '\'' +
                ", capture_time=" + capture_time +
                ", size=" + size +
                ", duration=" + duration +
                ", rotate_x=" + rotate_x +
                ", rotate_y=" + rotate_y +
                ", description='" + description + '\'' +
                '}';
    }
}
