/*
 * Carries, as an EventBus event with BaseEvent's id and error code, how many bytes of the download
 * described by its DownloadParams have arrived so far and the total expected.
 */
package com.melsatra.insta360.frameworks.event;

import com.melsatra.insta360.frameworks.model.manager.params.DownloadParams;
/**
 * Progress of a file download in bytes.
 */
public class DownloadProgressEvent extends BaseEvent {

    private DownloadParams mDownloadParams;
    /**
     * Both byte counts are set without any check. A reader computing a fraction must handle a
     * total of 0; for example, 512 of 2048 bytes is 25%.
     */
    private long mSoFarBytes;
    private long mTotalBytes;

    public DownloadProgressEvent(int eventId) {
        super(eventId);
    }

    public DownloadParams getDownloadParams() {
        return mDownloadParams;
    }

    public void setDownloadParams(DownloadParams downloadParams) {
        mDownloadParams = downloadParams;
    }

    public long getSoFarBytes() {
        return mSoFarBytes;
    }

    public void setSoFarBytes(long soFarBytes) {
        mSoFarBytes = soFarBytes;
    }

    public long getTotalBytes() {
        return mTotalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        mTotalBytes = totalBytes;
    }
}
