/*
 * Answers the community module's calls to the app with fixed values: no camera, not mainland,
 * English analytics, and no account data. Only the signed-in user id and whether the new-post
 * button shows are taken from public fields that tests set. Each call that would leave the module
 * appends a short string to calls, so a test can assert which actions were asked for and in what
 * order. Those calls are login, register, capture, chat, share, opening a web link, mini-program
 * share and posting a work.
 */
package com.melsatra.insta360.community;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;

import java.util.ArrayList;
import java.util.List;

/** The app's side of the community module in tests: signed out (or in as loginUserId), no camera, the pages asked for. */
public class TestCommunityDependency implements ICommunityDependency {

    /**
     * Each entry is an action word, then a space and its main argument, e.g. "share " followed by
     * the URL. Tests compare the whole list, so any extra recorded call makes them fail.
     */
    public final List<String> calls = new ArrayList<>();
    /** The signed-in user's id; 0: nobody is signed in. */
    public int loginUserId;
    /** Whether the explore tab shows its new-post button (the app hides it). */
    public boolean showPostShareFab;
    /**
     * Holds the listeners the module registers. Unregistering removes the first entry equal to the
     * one given.
     */
    private final List<ILoginUserStatusChangeListener> mLoginListeners = new ArrayList<>();

    public boolean isMainLand() { return false; }
    public String getAnalyticsLocal() { return "en"; }
    public int getPostShareCameraIconResId() { return 0; }
    public boolean needPostShareCaptureEntry() { return false; }
    public boolean isCameraReady() { return false; }
    public void registerCameraStatusChangeListener(ICameraStatusChangeListener listener) { }
    public void unregisterCameraStatusChangeListener(ICameraStatusChangeListener listener) { }
    public boolean isForceWiFiMode() { return false; }
    public boolean isConnectCameraAp() { return false; }
    public boolean isShowPostShareFab() { return showPostShareFab; }
    public int getMessageCount() { return 0; }
    public String getMessageCountBroadcastAction() { return "test.message.count"; }
    public int getWelcomeCameraIconResId() { return 0; }
    public String getCameraSerial() { return ""; }
    public int getWaitingCameraResourceId() { return 0; }
    public Fragment getMessageFragment() { return new Fragment(); }
    public PostShareAlbumInfo[] getPostShareAlbumInfos(FrameworksActivity activity, String postId) { return new PostShareAlbumInfo[0]; }
    public String getUID() { return "uid"; }
    public String getLoginUserAccount() { return null; }
    public String getLoginUserAvatarUrl() { return null; }
    public void setLoginUserAvatarUrl(String url) { }
    public int getLoginUserId() { return loginUserId; }
    public void messageLogin() { }
    public void messageLogout() { }
    /**
     * Fails at once on the caller's thread, so code waiting for chat user info gets the "signed
     * out" failure instead of waiting.
     */
    public void getIMUserInfo(int type, IGetIMUserInfoCallBack callBack) { callBack.getIMUserFailed("signed out"); }
    public void launchCapture(Context context) { calls.add("capture"); }
    /**
     * Derived from loginUserId, so setting that field is enough to count as signed in here. 0
     * means nobody is signed in.
     */
    public boolean isLoginUserNull() { return loginUserId == 0; }
    public void startUserLogin(FrameworksActivity activity) { calls.add("login"); }
    public void startUserRegister(FrameworksActivity activity) { calls.add("register"); }
    public void registerLoginUserStatusChangeListener(ILoginUserStatusChangeListener listener) { mLoginListeners.add(listener); }
    public void unregisterLoginUserStatusChangeListener(ILoginUserStatusChangeListener listener) { mLoginListeners.remove(listener); }
    public void logoutLoginUser() { }
    public void performToChat(Context context, String user_id, String nickname) { calls.add("chat " + user_id); }
    public void shareLink(FrameworksActivity activity, String url) { calls.add("share " + url); }
    public void openWebLink(FrameworksActivity activity, String url, String activityTitle) { calls.add("web " + url); }
    public void shareMiniProgram(FrameworksActivity activity, ShareParamsMiniProgram params, IOnShareListener listener) { calls.add("mini " + params.mPostId); }
    /**
     * Records only the first URL of the work, so the work must have at least one URL or this line
     * throws.
     */
    public void shareToCommunity(boolean showAddTagButton, FrameworksActivity activity, IWork work, String entry, onShareLaunchCallback callback) { calls.add("post " + work.getUrls()[0]); }
}
