/*
 * Mutable output size and a flag choosing LRV sources when available, read when an image export is
 * built.
 */
package com.melsatra.insta360.frameworks.export.task.batch.progress;

public interface IExportProgressThumbParams {
    int getWidth();

    void setWidth(int width);

    int getHeight();

    void setHeight(int height);

    boolean isUseLrvUrlsIfAvailable();

    void setUseLrvUrlsIfAvailable(boolean useLrvUrlsIfAvailable);
}
