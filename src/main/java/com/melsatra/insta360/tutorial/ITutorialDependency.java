package com.melsatra.insta360.tutorial;

import android.content.Context;

import com.melsatra.insta360.frameworks.IDependency;

/**
 * What the tutorial module needs from the app that hosts it.
 */
public interface ITutorialDependency extends IDependency {

    /**
     * Opens an item's page.
     */
    void launchWebViewActivity(Context context, String url);

    boolean hasLogin();

    boolean isConnectCameraAp();

    /**
     * Country of the user for analytics, or null when unknown.
     */
    String getAnalyticsLocal();

    int getLoginUserId();
}
