/*
 * Gives the tutorial module the Go app's login state, user id, camera Wi-Fi AP connection check,
 * analytics country and web page launching, overriding those calls of the default tutorial
 * dependency.
 */
package com.melsatra.insta360go.app.dependency;

import android.content.Context;

import com.melsatra.insta360.tutorial.module.DefaultTutorialDependencyImpl;
import com.melsatra.insta360go.app.ApiFactory;
import com.melsatra.insta360go.app.GoApplication;
import com.melsatra.insta360go.app.WebviewActivity;
import com.melsatra.insta360go.camera.GoCameraDetector;

public class TutorialDependencyImpl extends DefaultTutorialDependencyImpl {

    @Override
    public void launchWebViewActivity(Context context, String url) {
        // Tutorial pages always open with an empty title.
        WebviewActivity.launch(context, url, "");
    }

    @Override
    public boolean hasLogin() {
        return ApiFactory.getInstance().getAccountApi().isLogined();
    }

    @Override
    public boolean isConnectCameraAp() {
        return GoCameraDetector.isConnectCameraWithWifiAP();
    }

    @Override
    public String getAnalyticsLocal() {
        // Same lookup as in ShareDependencyImpl: null while the application has no location result
        // data.
        return GoApplication.getInstance().mFetchLocationResultData == null ? null : GoApplication.getInstance().mFetchLocationResultData.country;
    }

    @Override
    public int getLoginUserId() {
        return ApiFactory.getInstance().getAccountApi().getUid();
    }

}
