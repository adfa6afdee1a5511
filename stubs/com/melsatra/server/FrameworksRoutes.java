/* Stand-in for the app's web server (routes of module frameworks): app launch records, statistics
 * collection (/data_collection/v1/collect) and capture-item records, kept in memory. */
package com.melsatra.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FrameworksRoutes {

    private static final List<JSONObject> sLaunches = new ArrayList<>();
    private static final List<Object> sRecords = new ArrayList<>();
    private static final List<JSONObject> sCaptureItems = new ArrayList<>();

    static void register() {
        WebServer.route("POST", "/app/v1/common/launch/record", request -> {
            JSONObject launch = new JSONObject();
            launch.putAll(request.params);
            synchronized (sLaunches) {
                sLaunches.add(launch);
            }
            return null;
        });
        WebServer.route("POST", "/data_collection/v1/collect", request -> {
            JSONArray records = request.json != null ? request.json.getJSONArray("records") : null;
            if (records == null) {
                throw new WebServer.Refusal(400, "no records", null);
            }
            synchronized (sRecords) {
                sRecords.addAll(records);
            }
            JSONObject data = new JSONObject();
            data.put("count", records.size());
            return data;
        });
        WebServer.route("POST", "/app/v1/common/record/uploadCaptureItems", request -> {
            if (request.json == null) {
                throw new WebServer.Refusal(400, "no capture items", null);
            }
            synchronized (sCaptureItems) {
                sCaptureItems.add(request.json);
            }
            return null;
        });
    }

    /** The statistics records received so far (test support). */
    public static List<Object> collectedRecords() {
        synchronized (sRecords) {
            return new ArrayList<>(sRecords);
        }
    }
}
