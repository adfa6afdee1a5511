/* Stand-in for the render SDK's frame-sequence video exporter: asks for frames until told there are
 * no more, then writes the output as a copy of the first clip's source. */
package com.melsatra.arvbmg.exporter;

import com.melsatra.arvbmg.previewer.ClipRenderInfo;

public class BMGSequentialExporter extends OneExport {
    public interface SequentialExportCallback {
        ClipRenderInfo onGetFrameRenderModel(int index);

        SequentialFrameInfo onFrameRender(int index);
    }

    private final ExporterClip[] clips;
    private final BMGExportInfo exportInfo;
    private final long durationMs;
    private final SequentialExportCallback frameCallback;

    public BMGSequentialExporter(ExporterClip[] clips, BMGExportInfo exportInfo, long durationMs, SequentialExportCallback callback) {
        this.clips = clips;
        this.exportInfo = exportInfo;
        this.durationMs = durationMs;
        this.frameCallback = callback;
    }

    @Override
    protected void doExport() throws Exception {
        int frames = (int) Math.max(1, durationMs * 30 / 1000);
        for (int i = 0; i < frames && !cancelled; i++) {
            frameCallback.onGetFrameRenderModel(i);
            SequentialFrameInfo f = frameCallback.onFrameRender(i);
            if (f == null || f.code == 2) break;
            progress((i + 1.0) / frames);
        }
        if (!cancelled && clips != null && clips.length > 0) copy(clips[0].srcPaths[0], exportInfo.outputPath);
    }
}
