package com.melsatra.insta360.share.model.sharePlatform;

/** Test support: the platforms keep their installed-app check for the process, so a test that installs an app forgets it. */
public class PlatformInstallChecks {

    public static void forget(SharePlatform platform) {
        platform.mIsInstalled = null;
    }
}
