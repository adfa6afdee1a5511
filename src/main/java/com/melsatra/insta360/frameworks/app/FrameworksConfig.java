package com.melsatra.insta360.frameworks.app;

import android.app.Activity;

import com.melsatra.insta360.frameworks.camera.check.ICameraCheck;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What the frameworks module asks of the app that hosts it: names, folders, the signed-in user,
 * the last camera, the themes of shared views and the keys of the social platforms. The
 * application returns its implementation from FrameworksApplication.getFrameworksConfig().
 */
public abstract class FrameworksConfig {

    public enum DialogTheme {
        SimpleDialog,
        AnimationDialog
    }

    public abstract String getAppName();

    public abstract String getAppNameForRequest();

    /**
     * Ends with a separator; callers append names directly.
     */
    public abstract String getAppDirectory();

    public abstract String getAppGalleryDirectory();

    /**
     * Gallery folder for one work's files; the same folder for every work unless the app says otherwise.
     */
    public String getAppGalleryDirectory(IWork work) {
        return getAppGalleryDirectory();
    }

    public abstract String getAppLocalId();

    public abstract String getUserToken();

    public abstract long getUserAccount();

    public abstract String getCameraLastConnectSerial();

    public abstract String getCameraLastConnectedFirmwareVersion();

    /**
     * The app's camera checks, new ones for each camera sync; the frameworks run them in order
     * before the camera becomes READY. None unless the app says otherwise.
     */
    public List<ICameraCheck> getCameraChecks() {
        return new ArrayList<>();
    }

    public abstract Map<String, String> getCustomizedHttpRequestHeader();

    public abstract DialogTheme getDialogTheme();

    public abstract HeaderBar.HeaderTheme getHeaderTheme();

    public abstract String getFacebookAppId();

    public abstract String getGoogleApiKey();

    public abstract String getQQAndQzoneAppId();

    public abstract String getQQAndQzoneAppSecret();

    public abstract String getWechatAppId();

    public abstract String getWechatAppSecret();

    public abstract String getWeiboAppId();

    public abstract String getWeiboRedirectUrl();

    public abstract String getWeiboScope();

    /**
     * Called when the last launched activity finishes.
     */
    public abstract void onAllActivityDestroyed(Activity activity);
}
