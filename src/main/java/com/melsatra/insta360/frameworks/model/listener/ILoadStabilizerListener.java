/*
 * Callback reporting byte progress while stabilizer data loads.
 */
package com.melsatra.insta360.frameworks.model.listener;

public interface ILoadStabilizerListener {
    void onStabilizerLoadProgress(long uploadedBytes, long totalBytes);
}
