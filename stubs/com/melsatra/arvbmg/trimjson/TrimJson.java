/* Stand-in for the render SDK's analysis-JSON trimmer: in every array of the JSON, entries carrying
 * a "timestamp" or "time" outside the kept span are dropped and the rest are shifted to start at 0. */
package com.melsatra.arvbmg.trimjson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TrimJson {
    public interface ITrimJsonCallback {
        void onTrimResult(TrimResult result);
    }

    private final List<JsonTrimInfo> infos = new ArrayList<>();
    private ITrimJsonCallback callback;

    /** 0 when every request holds parsable JSON, -1 otherwise. */
    public int readJsonList(List<JsonTrimInfo> list) {
        infos.clear();
        for (JsonTrimInfo info : list) {
            if (info.jsonStr == null) return -1;
            try {
                new JSONTokener(info.jsonStr).nextValue();
            } catch (JSONException e) {
                return -1;
            }
            infos.add(info);
        }
        return 0;
    }

    public void setTrimJsonCallback(ITrimJsonCallback callback) {
        this.callback = callback;
    }

    public void startTrim() {
        TrimResult result = new TrimResult();
        for (JsonTrimInfo info : infos) {
            TrimResult.VideoResultInfo r = new TrimResult.VideoResultInfo();
            r.name = info.name;
            r.type = info.jsonTrimType;
            try {
                Object v = trim(new JSONTokener(info.jsonStr).nextValue(), info.trimStartTime, info.trimEndTime);
                r.jsonStr = v.toString();
            } catch (JSONException e) {
                r.jsonStr = null;
            }
            result.videoResultInfos.add(r);
        }
        if (callback != null) callback.onTrimResult(result);
    }

    private static Object trim(Object v, long start, long end) throws JSONException {
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v, out = new JSONArray();
            for (int i = 0; i < a.length(); i++) {
                Object e = a.get(i);
                if (e instanceof JSONObject) {
                    String key = ((JSONObject) e).has("timestamp") ? "timestamp" : ((JSONObject) e).has("time") ? "time" : null;
                    if (key != null) {
                        long t = ((JSONObject) e).getLong(key);
                        if (t < start || t > end) continue;
                        ((JSONObject) e).put(key, t - start);
                    }
                }
                out.put(trim(e, start, end));
            }
            return out;
        }
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                o.put(k, trim(o.get(k), start, end));
            }
            return o;
        }
        return v;
    }
}
