package com.melsatra.insta360.share;

import android.app.Activity;
import android.content.Context;

import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;

import java.util.ArrayList;
import java.util.List;

/** The app's side of the share module in tests: a signed-in user (unless signedOut), a camera serial, the calls it gets recorded. */
public class TestShareDependency implements IShareDependency {

    /**
     * Filled in call order, one entry per recorded call, such as "auth wechat" or "login". Tests
     * compare it whole, so any extra recorded call fails them.
     */
    public final List<String> calls = new ArrayList<>();
    public ShareMiniProgramParams miniProgram;
    public String openedUrl;

    /**
     * Calls the listener's onSuccess synchronously inside the call, so the caller's success path
     * runs before auth returns.
     */
    public void auth(String platform, Activity activity, IAuthResultListener listener) { calls.add("auth " + platform); listener.onSuccess(); }
    /**
     * Only records the call; the listener is not called.
     */
    public void cancelAuth(String platform, Activity activity, ICancelAuthResultListener listener) { calls.add("cancelAuth " + platform); }
    public void shareAsLink(String platform, Activity activity, ShareLinkParams params, IShareResultListener listener) { calls.add("shareAsLink " + platform); }
    public void shareAsResources(String platform, Activity activity, ShareResourcesParams params, IShareResultListener listener) { calls.add("shareAsResources " + platform); }

    /**
     * Records the call and keeps the params so a test can read what the mini-program share was
     * given.
     */
    public void shareAsMiniProgram(String platform, Activity activity, ShareMiniProgramParams params, IShareResultListener listener) {
        calls.add("shareAsMiniProgram " + platform);
        miniProgram = params;
    }

    /**
     * Holds whatever setExportWithDenoise last stored, false until then.
     */
    private boolean mDenoise;
    public void setExportWithDenoise(boolean isSelected) { mDenoise = isSelected; }
    public boolean isExportWithDenoise() { return mDenoise; }
    public String getLocalCameraSerial() { return "IAXKB2000123"; }
    public int getLoginUserId() { return 0; }
    /** No user signed in. */
    public boolean signedOut;
    /**
     * False by default, so screens see a signed-in user unless a test sets signedOut.
     */
    public boolean isLoginUserNull() { return signedOut; }
    public void launchUserHomeActivity(Context context, String uid) { calls.add("userHome " + uid); }
    public void startUserLogin(FrameworksActivity activity) { calls.add("login"); }

    /**
     * Records the title and keeps the URL in openedUrl; no page is opened.
     */
    public void openWebLink(FrameworksActivity activity, String title, String url, boolean showShareBtn) {
        calls.add("openWebLink " + title);
        openedUrl = url;
    }

    /**
     * Listeners are neither stored nor called, so no work-validity change ever reaches them.
     */
    public void registerWorkValidChangeListener(IWorkValidChangeListener listener) { }
    public void unregisterWorkValidChangeListener(IWorkValidChangeListener listener) { }

    public String getModelPrefix() { return "GO"; }
    public String getMake() { return "test"; }
    public String getAnalyticsLocal() { return "test"; }
}
