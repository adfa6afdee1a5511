/* Stand-in for the render SDK's picture-sequence video exporter: asks for each picture, then writes
 * the output as a copy of the first picture given. */
package com.melsatra.arvbmg.exporter;

import com.melsatra.arvbmg.previewer.ClipRenderInfo;

public class BMGSequenceExport extends OneExport {
    public interface SequenceExportCallback {
        ClipRenderInfo onGetFrameRenderModel(int index);

        /** Path of the picture at index. */
        String onFrameRender(int index, int defaultMode);
    }

    private final int count;
    private final BMGExportInfo exportInfo;
    private final SequenceExportCallback frameCallback;

    public BMGSequenceExport(int count, Object clips, BMGExportInfo exportInfo, SequenceExportCallback callback) {
        this.count = count;
        this.exportInfo = exportInfo;
        this.frameCallback = callback;
    }

    @Override
    protected void doExport() throws Exception {
        String first = null;
        for (int i = 0; i < count && !cancelled; i++) {
            frameCallback.onGetFrameRenderModel(i);
            String p = frameCallback.onFrameRender(i, 0);
            if (first == null) first = p;
            progress((i + 1.0) / count);
        }
        if (!cancelled && first != null) copy(first, exportInfo.outputPath);
    }
}
