/*
 * Extends the general export listener with a callback that receives a FrameExporterSample for each
 * frame of a batch frame export.
 */
package com.melsatra.insta360.frameworks.export.task.batch.frame;

import com.melsatra.arvbmg.exporter.FrameExporterSample;
import com.melsatra.insta360.frameworks.export.IExportListener;

public interface IBatchFrameListener extends IExportListener {

    /**
     * 每导出一帧就会回调一次 onNext()
     */
    void onNext(FrameExporterSample frameExporterSample);

}
