/*
 * Fills public fields from the "activation" object of an activation response, copying each key
 * only when it is present, so absent keys keep Java defaults (0 for longs, null for strings).
 * toString prints every field for logging or debugging.
 */
package com.melsatra.insta360go.camera.request.data;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;

public class ActivateResultData extends BaseApiResultData {

    public long create_time;
    public long create_timestamp;
    public String serial;
    public String equipment_code;
    public String ip;
    public String device_type;
    public String location;

    public ActivateResultData(JSONObject data) {
        super(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        // Without an "activation" key no field is touched and the object stays at its defaults.
        if (data.containsKey("activation")) {
            JSONObject activation = data.getJSONObject("activation");

            // The key can exist with a JSON null value, in which case getJSONObject returns null
            // and parsing stops here.
            if (activation != null) {
                // Each key is checked on its own, so a partial object such as {"serial":"X"} sets
                // only serial and leaves create_time at 0.
                if (activation.containsKey("create_time")) {
                    create_time = activation.getLongValue("create_time");
                }

                if (activation.containsKey("create_timestamp")) {
                    create_timestamp = activation.getLongValue("create_timestamp");
                }

                if (activation.containsKey("serial")) {
                    serial = activation.getString("serial");
                }

                if (activation.containsKey("equipment_code")) {
                    equipment_code = activation.getString("equipment_code");
                }

                if (activation.containsKey("ip")) {
                    ip = activation.getString("ip");
                }

                if (activation.containsKey("device_type")) {
                    device_type = activation.getString("device_type");
                }

                if (activation.containsKey("location")) {
                    location = activation.getString("location");
                }
            }
        }
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and numbers are not, so a missing serial
        // prints as serial='null'.
        return "ActivateResultData{" +
                "create_time=" + create_time +
                ", create_timestamp=" + create_timestamp +
                ", serial='" + serial + '\'' +
                ", equipment_code='" + equipment_code + '\'' +
                ", ip='" + ip + '\'' +
                ", device_type='" + device_type + '\'' +
                ", location='" + location + '\'' +
                '}';
    }
}
