/* Stand-in for the render SDK's project video exporter: goes through the clip and frame callbacks of
 * each clip once, then writes the output as a copy of the first clip's source. */
package com.melsatra.arvbmg.exporter;

import com.melsatra.arvbmg.previewer.BMGSessionRender;
import com.melsatra.arvbmg.previewer.ClipRenderInfo;
import com.melsatra.arvbmg.render.lottie.transform.LottieUpdateInfo;

public class OneRenderExport extends OneExport {
    public interface RenderExportCallback {
        ClipRenderInfo onGetClipRenderInfo(int clipIndex);

        DashBoardImage onGetDashboard(int clipIndex, double clipTime, double lottieTime, double timeRight);

        BMGSessionRender.LottieSetupInfo onLottieSetup(int clipIndexPrev, int clipIndex, double lottieTime);

        LottieUpdateInfo onLottieUpdate(int clipIndexPrev, int clipIndex, double lottieTime, double clipTimeLeft, double clipTimeRight);

        void onFrameRender(int clipIndex, double pts, double deltaPts, double time, boolean canInterpolated);

        void onCutSceneFrameRender(int clipIndexLeft, double ptsLeft, double deltaPtsLeft, double timeLeft,
                                   int clipIndexRight, double ptsRight, double deltaPtsRight, double timeRight);
    }

    private final ExporterClip[] clips;
    private final BMGExportInfo exportInfo;
    private final RenderExportCallback renderCallback;

    public OneRenderExport(ExporterClip[] clips, ExporterClip bgm, double bgmWeight, BMGExportInfo exportInfo, RenderExportCallback callback) {
        this.clips = clips;
        this.exportInfo = exportInfo;
        this.renderCallback = callback;
    }

    @Override
    protected void doExport() throws Exception {
        for (int i = 0; clips != null && i < clips.length && !cancelled; i++) {
            renderCallback.onGetClipRenderInfo(i);
            renderCallback.onGetDashboard(i, 0, 0, 0);
            renderCallback.onFrameRender(i, clips[i].trimInMs / 1000.0, 0, 0, false);
            progress((i + 1.0) / clips.length);
        }
        if (!cancelled && clips != null && clips.length > 0) copy(clips[0].srcPaths[0], exportInfo.outputPath);
    }
}
