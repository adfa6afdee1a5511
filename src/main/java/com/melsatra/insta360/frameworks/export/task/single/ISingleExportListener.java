/*
 * Callbacks that report a single export task's progress and its output file size, keyed by task
 * id.
 */
package com.melsatra.insta360.frameworks.export.task.single;

import com.melsatra.insta360.frameworks.export.IExportListener;

public interface ISingleExportListener extends IExportListener {

    void onProgress(int taskId, float progress);

    void onFileSizeChanged(int taskId, String path, long fileSize);

}
