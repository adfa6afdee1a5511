/*
 * Adapts the message module's dependency interface to the Go app: follow, report, user-page,
 * post-page and Facebook-page requests go to the community API from ApiFactory, browser requests
 * open WebviewActivity, and login questions are answered from the LoginUser singleton. Report,
 * user-page and post-page calls carry the same entry string.
 */
package com.melsatra.insta360go.app.dependency;

import android.content.Context;

import com.melsatra.insta360.account.model.LoginUser;
import com.melsatra.insta360.community.ICommunityApi;
import com.melsatra.insta360.message.IMessageDependency;
import com.melsatra.insta360.message.callback.FollowCallback;
import com.melsatra.insta360go.app.ApiFactory;
import com.melsatra.insta360go.app.GoApplication;
import com.melsatra.insta360go.app.WebviewActivity;

public class MessageDependencyImpl implements IMessageDependency {
    /**
     * Passed as the entry argument to every community screen opened from here.
     */
    private static String entry = "message";

    @Override
    public void doFollow(int userId, FollowCallback callback) {
        ApiFactory.getInstance().getCommunityApi().doFollow(userId);
        // Success is reported as soon as doFollow has been called, without waiting on any result
        // from the community API.
        callback.doFollowSuccess();
    }

    @Override
    public void report(Context context, String targetId, String type) {
        ApiFactory.getInstance().getCommunityApi().showReportDialog(context, targetId, type, entry);
    }

    @Override
    public void openUserHomePage(Context context, int targetId, String nickname) {
        ApiFactory.getInstance().getCommunityApi().launchUserHomeActivity(context, targetId,nickname, entry);
    }


    @Override
    public void openSinglePostPage(Context context, String targetId) {
        ApiFactory.getInstance().getCommunityApi().launchSinglePostListActivity(context, targetId, false, true, entry);
    }

    @Override
    public void openUriByWebview(Context context, String webUri, String title) {
    }

    @Override
    public boolean hasLogin() {
        // Logged in means LoginUser has an instance; getLoginId and getLoginName fall back to 0
        // and an empty string when it does not.
        return LoginUser.getInstance() != null;
    }

    @Override
    public void launchBrowser(Context context, String webUri, String title) {
        WebviewActivity.launch(context, webUri, title);
    }

    @Override
    public int getLoginId() {
        if(LoginUser.getInstance() != null){
            return LoginUser.getInstance().getUid();
        }
        return 0;
    }

    @Override
    public String getLoginName() {
        if(LoginUser.getInstance() != null){
            return LoginUser.getInstance().getAccount();
        }
        return "";
    }

    @Override
    public String getAnalyticsLocal() {
        // Null until the application's mFetchLocationResultData has been set, then its country,
        // the same rule the editor dependency uses.
        if(GoApplication.getInstance().mFetchLocationResultData == null){
            return null;
        }
        return GoApplication.getInstance().mFetchLocationResultData.country;
    }

    @Override
    public void getFbPage(int userId, IOnGetUserFbPageCallback onGetUserFbPageCallback) {
        ApiFactory.getInstance().getCommunityApi().getUserFbPage(userId, new ICommunityApi.IOnGetUserFbPageCallback() {
            @Override
            public void onComplete(String uri) {
                // A null callback drops the page address the community API returns.
                if(onGetUserFbPageCallback != null){
                    onGetUserFbPageCallback.onComplete(uri);
                }
            }
        });
    }
}
