/*
 * Defines the options for a batch frame export: an int frame type, whether to prefer LRV sources
 * when they are available, and whether to decode in software.
 */
package com.melsatra.insta360.frameworks.export.task.batch.frame;

public interface IExportBatchFrameParams {

    int getFrameType();

    void setFrameType(int frameType);

    boolean isUseLrvUrlsIfAvailable();

    void setUseLrvUrlsIfAvailable(boolean useLrvUrlsIfAvailable);

    boolean isUseSoftwareDecoder();

    void setUseSoftwareDecoder(boolean useSoftwareDecoder);

}
