package com.melsatra.insta360.frameworks.model.manager.params;

import android.net.Uri;

import com.melsatra.insta360.frameworks.util.FrameworksPathUtils;

/**
 * What DownloadManager fetches: the source, where the file goes, the folder for the partial file
 * and whether to wait for Wi-Fi.
 */
public class DownloadParams {

    public Uri mUri;

    public String mFilePath;

    /**
     * Folder of the partial files (ends with "/"): the app's download cache unless a caller sets one.
     */
    public String mCachePath = FrameworksPathUtils.getDownloadFolderPath();

    public boolean mOnlyDownloadWithWifi;

    /**
     * Params of a download that fetches nothing (a completion reported without one): empty source and paths.
     */
    public static DownloadParams getNullDownloadParams() {
        DownloadParams params = new DownloadParams();
        params.mUri = Uri.EMPTY;
        params.mFilePath = "";
        params.mCachePath = "";
        return params;
    }
}
