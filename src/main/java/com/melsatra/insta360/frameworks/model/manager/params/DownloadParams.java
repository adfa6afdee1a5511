package com.melsatra.insta360.frameworks.model.manager.params;

import android.net.Uri;

/**
 * What DownloadManager fetches: the source, where the file goes, the folder for the partial file
 * and whether to wait for Wi-Fi.
 */
public class DownloadParams {

    public Uri mUri;

    public String mFilePath;

    public String mCachePath;

    public boolean mOnlyDownloadWithWifi;
}
