/*
 * Records every page or action the message module asks the app for as a short string in calls, in
 * call order. It answers follow requests with an immediate success and getFbPage with null. It
 * reports a user as signed in whenever loginId is positive.
 */
package com.melsatra.insta360.message;

import android.content.Context;

import com.melsatra.insta360.message.callback.FollowCallback;

import java.util.ArrayList;
import java.util.List;

/** The app's side of the message module in tests: a signed-in user id, and the pages asked for. */
public class RecordingDependency implements IMessageDependency {

    /**
     * Public and mutable, so a test can switch accounts mid-test and log in again. Zero or a
     * negative value makes hasLogin false.
     */
    public int loginId;
    /**
     * Entries look like "post 42" or "browser <uri> <title>". openUriByWebview and the analytics
     * lookup add nothing.
     */
    public final List<String> calls = new ArrayList<>();

    public RecordingDependency(int loginId) {
        this.loginId = loginId;
    }

    public void doFollow(int userId, FollowCallback callback) { calls.add("follow " + userId); callback.doFollowSuccess(); }
    public void report(Context context, String targetId, String type) { calls.add("report " + targetId + " " + type); }
    public void openUserHomePage(Context context, int targetId, String nickname) { calls.add("home " + targetId); }
    public void openSinglePostPage(Context context, String targetId) { calls.add("post " + targetId); }
    public void openUriByWebview(Context context, String webUri, String title) { }
    public boolean hasLogin() { return loginId > 0; }
    public void launchBrowser(Context context, String webUri, String title) { calls.add("browser " + webUri + " " + title); }
    public int getLoginId() { return loginId; }
    public String getLoginName() { return "user" + loginId; }
    public String getAnalyticsLocal() { return null; }
    public void getFbPage(int userId, IOnGetUserFbPageCallback callback) { callback.onComplete(null); }
}
