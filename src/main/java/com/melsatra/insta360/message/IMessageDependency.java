package com.melsatra.insta360.message;

import android.content.Context;

import com.melsatra.insta360.message.callback.FollowCallback;

/**
 * What the message module asks of the app: follow, report, the community pages, the browser and the signed-in
 * user.
 */
public interface IMessageDependency {

    void doFollow(int userId, FollowCallback callback);

    void report(Context context, String targetId, String type);

    void openUserHomePage(Context context, int targetId, String nickname);

    void openSinglePostPage(Context context, String targetId);

    void openUriByWebview(Context context, String webUri, String title);

    boolean hasLogin();

    void launchBrowser(Context context, String webUri, String title);

    int getLoginId();

    String getLoginName();

    String getAnalyticsLocal();

    void getFbPage(int userId, IOnGetUserFbPageCallback onGetUserFbPageCallback);

    interface IOnGetUserFbPageCallback {
        void onComplete(String fbPageUrl);
    }
}
