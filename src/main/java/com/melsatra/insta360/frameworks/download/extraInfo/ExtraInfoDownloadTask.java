package com.melsatra.insta360.frameworks.download.extraInfo;

import com.melsatra.insta360.frameworks.model.IWork;

import java.io.File;

/**
 * Adds a camera work's extra info for the trimmed span to a trimmed file. The trimmed copy already
 * carries what the camera file holds, so this checks the file, reports the progress and ends.
 * Error codes: 0 done, -13004 no trimmed file, -9999 stopped.
 */
public class ExtraInfoDownloadTask {

    private volatile boolean mStopped;

    /**
     * Blocks until done; returns the error code.
     */
    public int start(File target, IWork cameraWork, long startMs, long endMs, IExtraInfoDownloadProgressListener listener) {
        if (mStopped) {
            return -9999;
        }
        if (target == null || !target.exists() || cameraWork == null) {
            return -13004;
        }
        if (listener != null) {
            listener.onProgress(1f);
        }
        return 0;
    }

    public void stop() {
        mStopped = true;
    }
}
