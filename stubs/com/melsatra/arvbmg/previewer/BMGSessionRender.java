/* Stand-in for the render SDK's session render: callback types and cut-scene setup data. */
package com.melsatra.arvbmg.previewer;

import com.melsatra.arvbmg.render.lottie.transform.LottieUpdateInfo;

public class BMGSessionRender {
    public interface Callbacks {
        void onPrepared();
        void onStartLoading();
        void onStopLoading();
        void onComplete(int eventId);
        void onFail(int errorCode, String domain, String desc);
        void onSeek(int eventId, int seekId, String tag2, String tag3);
        void onReBuffer(int code, int reason);
        void onDecodeReport(int reportId, int failedFrameCount);
        void onFpsNotify(double fps);
        void onLifecycleResume();
        void onLifecyclePause();
        void onLifecycleDestroy();
        void onSubStreamPrepared();
        void onSubStreamFail(int errorCode, String domain, String desc);
        void onSubStreamSeek(int eventId, int seekId, String tag2, String tag3);
        void onSubStreamReBuffer(int code, int reason);
        void onSubStreamDecodeReport(int reportId, int failedFrameCount);
    }

    public interface PreviewerRenderCallback {
        ClipRenderInfo onGetClipRenderInfo(int clipIndex);
        LottieSetupInfo onLottieSetup(int curClipIndex, int nextClipIndex, double time);
        LottieUpdateInfo onLottieUpdate(int clipIndex, int layerIndex, double clipMediaTime);
        void onRenderBefore();
        void onFrameRender(int clipIndex, double outMediaTime, double sourceSrcTime, double opaque);
        void onSubStreamFrameRender(int clipIndex, double outMediaTime, double sourceSrcTime, double opaque);
        void onCutSceneFrameRender(int clipIndex, double outMediaTime, double sourceSrcTime, double opaque, int cutsceneIndex,
                                   double cutsceneMediaTime, double cutsceneDelayedTime, double cutsceneId);
        void onRenderNotify(int code, int arg1, int arg2);
        void onTrackStart(String key, boolean success);
        void onTrackUpdate(int trackState, float confidence, float[] trackRect, float[] trackPosition);
        void onStopTrack(long trackId);
    }

    public static class LottieSetupInfo {
        public static class RenderRect {
            public int renderWidth, renderHeight;
            public float contentOutMinX, contentOutMaxX, contentOutMinY, contentOutMaxY;
            public float contentInMinX, contentInMaxX, contentInMinY, contentInMaxY;
        }

        public ClipRenderInfo[] mClipRenderInfos;
        public ClipRenderInfo.FilterInfo[] mFilterInfos;
        public RenderRect mRenderRect;
    }
}
