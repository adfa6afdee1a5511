package com.melsatra.insta360.frameworks.event;

import com.melsatra.insta360.frameworks.model.manager.params.DownloadParams;
/**
 * End of a file download (error code 0 on success), with the parameters it was started with.
 */
public class DownloadResultEvent extends BaseEvent {

    private DownloadParams mDownloadParams;

    public DownloadResultEvent(int eventId) {
        super(eventId);
    }

    public DownloadParams getDownloadParams() {
        return mDownloadParams;
    }

    public void setDownloadParams(DownloadParams downloadParams) {
        mDownloadParams = downloadParams;
    }
}
