/*
 * Handles the actions of the one-to-one chat screen by calling the IM SDK services for the block
 * list and history, MessageRepository for the profile, and the host app's IMessageDependency for
 * follow, report, home page and Facebook page. Results go back through the View callbacks.
 * getUserProfile caches the profile in mProfileData, and doFollowUser, getFromUserID and
 * getFromUserName depend on it. Until the profile arrives they do nothing, return -1 and return
 * null. Profile subscriptions are held in a CompositeDisposable that release disposes. The
 * constructor casts the view to Activity, so the view must be an Activity.
 */
package com.melsatra.insta360.message.p2p;

import android.app.Activity;
import android.text.TextUtils;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.message.IMessageDependency;
import com.melsatra.insta360.message.MessageManager;
import com.melsatra.insta360.message.bean.ProfileData;
import com.melsatra.insta360.message.bean.ResponseResult;
import com.melsatra.insta360.message.callback.FollowCallback;
import com.melsatra.insta360.message.data.MessageRepository;
import com.melsatra.insta360.message.utils.Constants;
import com.melsatra.message.R;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class P2PMessagePresenter implements P2PMessageContract.Presenter {

    private P2PMessageContract.View mView;
    private CompositeDisposable mCompositeDisposable;
    private IMessageDependency mDependency;
    private Activity mActivity;
    private MessageRepository mRepository;
    private ProfileData mProfileData;

    public P2PMessagePresenter(P2PMessageContract.View view) {
        this.mView = view;
        mActivity = (Activity) mView;
        mDependency = MessageManager.getInstance().getDependency();
        mRepository = MessageRepository.getInstance();
    }


    @Override
    public void addBackList(String accId) {
        NIMClient.getService(FriendService.class).addToBlackList(accId).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                mView.addBackListSuccess();
            }

            @Override
            public void onFailed(int code) {
                // The numeric SDK failure code is passed as text; an exception passes its message,
                // which may be null.
                mView.addBackListFailed(String.valueOf(code));
            }

            @Override
            public void onException(Throwable exception) {
                exception.printStackTrace();
                mView.addBackListFailed(exception.getMessage());
            }
        });
    }

    @Override
    public void removeBackList(String accId) {
        NIMClient.getService(FriendService.class).removeFromBlackList(accId).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                mView.removeBackListSuccess();
            }

            @Override
            public void onFailed(int code) {
                mView.removeBackListFailed(String.valueOf(code));
            }

            @Override
            public void onException(Throwable exception) {
                exception.printStackTrace();
                mView.removeBackListFailed(exception.getMessage());
            }
        });
    }

    @Override
    public boolean isInBackList(String accId) {
        // A synchronous local query, which is why onPrepareOptionsMenu can call it on every menu
        // display.
        return NIMClient.getService(FriendService.class).isInBlackList(accId);
    }

    @Override
    public void report(String reportId) {
        // An id with the ACCID_PREFIX has it stripped before the report is filed under "chat";
        // other ids are passed unchanged.
        if (reportId.startsWith(Constants.ACCID_PREFIX)) {
            reportId = reportId.substring(Constants.ACCID_PREFIX.length());
        }
        mDependency.report(mActivity, "chat", reportId);
    }

    @Override
    public void openUserHomePage(int userId, String userName) {
        // Non-positive ids are ignored, which covers the -1 that getFromUserID returns before the
        // profile loads.
        if (userId > 0) {
            mDependency.openUserHomePage(mActivity, userId, userName);
        }
    }

    @Override
    public void getUserProfile(String accId) {
        mRepository.getProfile(accId).subscribe(new Observer<ResponseResult<ProfileData>>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Each call adds a new subscription to the shared container, so release cancels
                // any request still in flight.
                addDisposable(d);
            }

            @Override
            public void onNext(ResponseResult<ProfileData> profileDataResponseResult) {
                // A null result or null data is ignored, and so are errors, so the previous
                // profile and view state remain.
                if (profileDataResponseResult != null && profileDataResponseResult.getData() != null) {
                    mProfileData = profileDataResponseResult.getData();
                    if (profileDataResponseResult.getData().isFollowed()) {
                        mView.followedUser();
                    } else {
                        mView.unFollowedUser();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void clearChattingHistory(String sessionId) {
        // Success is reported right after the clear call without waiting for a result, and this
        // method never calls clearHistoryFailed.
        NIMClient.getService(MsgService.class).clearChattingHistory(sessionId, SessionTypeEnum.P2P);
        mView.clearHistorySuccess();
    }

    @Override
    public void doFollowUser(String accId) {
        if (mProfileData != null && mProfileData.getAccount() != null) {
            // Follows the account id from the cached profile, so nothing happens until
            // getUserProfile has delivered one; a failure calls unFollowedUser so the follow hint
            // shows again.
            mDependency.doFollow(mProfileData.getAccount().getId(), new FollowCallback() {
                @Override
                public void doFollowSuccess() {
                    mView.followedUser();
                }

                @Override
                public void doFollowFailed(String errorMsg) {
                    mView.unFollowedUser();
                }
            });
        }

    }

    @Override
    public void release() {
        releaseDisposable();

    }

    @Override
    public int getFromUserID() {
        if (mProfileData != null && mProfileData.getAccount() != null) {
            return mProfileData.getAccount().getId();
        }
        return -1;
    }

    @Override
    public String getFromUserName() {
        if (mProfileData != null && mProfileData.getAccount() != null) {
            return mProfileData.getAccount().getNickname();
        }
        return null;
    }

    @Override
    public void openFbPage(int userId) {
        // The loading indicator is hidden in the callback, and an empty or null URL shows a toast
        // instead of opening the browser.
        mView.showLoading();
        MessageManager.getInstance().getDependency().getFbPage(userId, new IMessageDependency.IOnGetUserFbPageCallback() {
            @Override
            public void onComplete(String fbPageUrl) {
                mView.hideLoading();
                if (TextUtils.isEmpty(fbPageUrl)) {
                    mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.messenger_no_fb_page_title));
                } else {
                    mView.openBrowser(fbPageUrl);
                }
            }
        });
    }

    private void addDisposable(Disposable disposable) {
        // Created lazily so a container disposed by releaseDisposable is replaced; adding to a
        // disposed CompositeDisposable would dispose the new subscription straight away.
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);

    }

    private void releaseDisposable() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
            // Cleared so the next addDisposable starts a fresh container.
            mCompositeDisposable = null;
        }

    }


}
