/* Stand-in for the render SDK's AI editor. No model runs here: identifying a video yields a JSON
 * summary of the frames and faces it was fed; matching turns the identify results it reads back
 * into one segment per video (its trimmed span, scored by the share of frames with faces), sorted
 * as asked, and reports them through the callback. */
package com.melsatra.arvbmg.aieditor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AIEditor {
    public interface IAiEditorCallback {
        void onPrepareFile(int code, String msg);

        void onAiEditor(int code, String msg);

        void onFinishAllEditor(String code, MatchInfo matchInfo);
    }

    private IAiEditorCallback callback;
    private EditorVideoInfo videoInfo;
    private JSONArray frames = new JSONArray();
    private final List<SegmentInfo> segments = new ArrayList<>();
    private final List<Long> shootTimes = new ArrayList<>();
    private String templateStr;
    private SortType sortType = SortType.score;
    private int batch;

    public void configModel(String m1, String m2, String m3, String m4, String m5, String m6, String m7, String m8, String m9) {
    }

    public void loadModel() {
    }

    public String getVersion() {
        return "1";
    }

    public void setAiEditorCallback(IAiEditorCallback callback) {
        this.callback = callback;
    }

    public void prepare(EditorVideoInfo info) {
        videoInfo = info;
        if (callback != null) callback.onPrepareFile(0, info == null ? null : info.videoPath);
    }

    public boolean processFrame(String path, long timestamp) {
        return path != null && new File(path).isFile();
    }

    public void processFace(List<FaceInfo> faces, long timestamp) {
        try {
            frames.put(new JSONObject().put("time", timestamp).put("faces", faces == null ? 0 : faces.size()));
        } catch (JSONException ignored) {
        }
    }

    /** Ends identifying the prepared video: reports its summary JSON through onAiEditor. */
    public void finshVideo() {
        if (callback == null) return;
        if (videoInfo == null) {
            callback.onAiEditor(-1, null);
            return;
        }
        try {
            JSONObject o = new JSONObject();
            o.put("videoName", videoInfo.videoName);
            o.put("captureType", videoInfo.captureType);
            o.put("targetId", videoInfo.targetId);
            o.put("trimStart", videoInfo.trimStart);
            o.put("trimEnd", videoInfo.trimEnd);
            o.put("frames", frames);
            callback.onAiEditor(0, o.toString());
        } catch (JSONException e) {
            callback.onAiEditor(-1, null);
        }
    }

    /** Reads identify results written by finshVideo: one segment per result. */
    public void readJsonStrList(List<String> jsonList) {
        segments.clear();
        shootTimes.clear();
        if (jsonList == null) return;
        for (String json : jsonList) {
            try {
                JSONObject o = new JSONObject(json);
                SegmentInfo s = new SegmentInfo();
                s.startTime = o.optLong("trimStart") / 1000f;
                s.endTime = o.optLong("trimEnd") / 1000f;
                s.duration = s.endTime - s.startTime;
                JSONArray f = o.optJSONArray("frames");
                int withFaces = 0;
                int n = f == null ? 0 : f.length();
                for (int i = 0; i < n; i++) {
                    if (f.getJSONObject(i).optInt("faces") > 0) withFaces++;
                }
                s.avgcore = n == 0 ? 0f : (float) withFaces / n;
                s.videoUniqueId = new VideoUniqueId();
                s.videoUniqueId.key = o.optString("videoName");
                s.videoUniqueId.captureViewType = o.optInt("captureType");
                s.videoUniqueId.targetId = o.optInt("targetId");
                segments.add(s);
                shootTimes.add(n == 0 ? 0L : f.getJSONObject(0).optLong("time"));
            } catch (JSONException ignored) {
            }
        }
    }

    public String getTemplateStr() {
        return templateStr;
    }

    public void setTemplateStr(String templateStr) {
        this.templateStr = templateStr;
    }

    public void setSortType(SortType sortType) {
        if (sortType != null) this.sortType = sortType;
    }

    /** Content match for one template slot: all segments in the chosen order. */
    public void semiAutoEdit(int index) {
        finish(sorted(sortType, 0f));
    }

    /** Quality match: segments at least minSeconds long, best score first. */
    public void qualitySort(float minSeconds) {
        finish(sorted(SortType.score, minSeconds));
    }

    public void fullAutoEditor() {
        batch = 0;
        finish(sorted(sortType, 0f));
    }

    /** Next batch: the same segments rotated by one. */
    public void changeBatch() {
        List<SegmentInfo> list = sorted(sortType, 0f);
        if (!list.isEmpty()) {
            batch = (batch + 1) % list.size();
            Collections.rotate(list, -batch);
        }
        finish(list);
    }

    public void release() {
        frames = new JSONArray();
        segments.clear();
        shootTimes.clear();
        videoInfo = null;
    }

    private List<SegmentInfo> sorted(SortType type, final float minSeconds) {
        final List<SegmentInfo> list = new ArrayList<>();
        for (SegmentInfo s : segments) {
            if (s.duration >= minSeconds) list.add(s);
        }
        if (type == SortType.score) {
            Collections.sort(list, new Comparator<SegmentInfo>() {
                @Override
                public int compare(SegmentInfo a, SegmentInfo b) {
                    return Float.compare(b.avgcore, a.avgcore);
                }
            });
        } else if (type == SortType.duration) {
            Collections.sort(list, new Comparator<SegmentInfo>() {
                @Override
                public int compare(SegmentInfo a, SegmentInfo b) {
                    return Float.compare(b.duration, a.duration);
                }
            });
        } else {
            Collections.sort(list, new Comparator<SegmentInfo>() {
                @Override
                public int compare(SegmentInfo a, SegmentInfo b) {
                    return Long.compare(shootTimes.get(segments.indexOf(a)), shootTimes.get(segments.indexOf(b)));
                }
            });
        }
        return list;
    }

    private void finish(List<SegmentInfo> list) {
        if (callback == null) return;
        MatchInfo info = new MatchInfo();
        info.segmentInfos.addAll(list);
        callback.onFinishAllEditor("ok", info);
    }
}
