/* Stand-in for the render SDK's target tracker (big boom). No vision model runs here: it takes the
 * frames it is fed and, on finish, reports a result with no tracked targets. */
package com.melsatra.arvbmg.bigboom;

import java.io.File;

public class BigBoom {
    public interface IFinishTrackCallback {
        void onFinishTrack(TrackerDatas trackerDatas);
    }

    private IFinishTrackCallback callback;
    private int frames;
    private boolean cancelled;

    public void configModel(String modelPath, String namesPath) {
    }

    public String getVersion() {
        return "1";
    }

    public void setVideoInfo(int width, int height, long durationMs) {
    }

    public void readVideo(BigBoomCfg cfg) {
        frames = 0;
        cancelled = false;
    }

    public void setFinsihCallback(IFinishTrackCallback callback) {
        this.callback = callback;
    }

    public void processBigBoom(String framePath, long frameTime) {
        if (!cancelled && framePath != null && new File(framePath).exists()) frames++;
    }

    /** Targets tracked so far (none here). */
    public TrackerDatas getCurrentBigBoom() {
        return new TrackerDatas();
    }

    public void finish() {
        if (callback != null) callback.onFinishTrack(cancelled ? null : new TrackerDatas());
    }

    public void cancel() {
        cancelled = true;
    }
}
