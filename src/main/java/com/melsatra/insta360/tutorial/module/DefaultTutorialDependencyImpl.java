package com.melsatra.insta360.tutorial.module;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melsatra.insta360.tutorial.ITutorialDependency;

/**
 * Defaults for a host that overrides only some hooks: pages open in the system browser, the user is
 * logged out, no camera access point, no location.
 */
public class DefaultTutorialDependencyImpl implements ITutorialDependency {

    @Override
    public void launchWebViewActivity(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public boolean hasLogin() {
        return false;
    }

    @Override
    public boolean isConnectCameraAp() {
        return false;
    }

    @Override
    public String getAnalyticsLocal() {
        return null;
    }

    @Override
    public int getLoginUserId() {
        return 0;
    }
}
