/*
 * Adds one flag, read and set through IExportProgressThumbParams, to the shared simple export
 * fields; it stays false until it is set.
 */
package com.melsatra.insta360.frameworks.export.task.batch.progress;

import com.melsatra.insta360.frameworks.export.task.SimpleExportParams;

public class SimpleExportProgressThumbParams extends SimpleExportParams implements IExportProgressThumbParams {

    private boolean mUseLrvUrlsIfAvailable;

    @Override
    public boolean isUseLrvUrlsIfAvailable() {
        return mUseLrvUrlsIfAvailable;
    }

    @Override
    public void setUseLrvUrlsIfAvailable(boolean useLrvUrlsIfAvailable) {
        mUseLrvUrlsIfAvailable = useLrvUrlsIfAvailable;
    }
}
