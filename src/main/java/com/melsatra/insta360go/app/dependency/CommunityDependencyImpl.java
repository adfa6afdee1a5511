/*
 * Adapts the app's account, message, share, album and camera services to the community module's
 * dependency interface, so community code can reach them through one object. Most methods look up
 * a service through ApiFactory on every call and pass arguments and results straight through,
 * wrapping callbacks where the two sides define different listener types. The instance holds two
 * pieces of state: a map that pairs each community login listener with the account-side wrapper
 * made for it, and a list of camera listeners. That list is fed by an EventBus subscription that
 * the constructor sets up.
 */
package com.melsatra.insta360go.app.dependency;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.melsatra.insta360.account.IAccountApi;
import com.melsatra.insta360.album.IAlbumApi;
import com.melsatra.insta360.community.ICommunityDependency;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.camera.BaseCamera;
import com.melsatra.insta360.frameworks.camera.CameraManager;
import com.melsatra.insta360.frameworks.event.CameraStatusChangedEvent;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.repository.IWorkRepository;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.message.bean.IMUserData;
import com.melsatra.insta360.message.callback.GetIMUserCallback;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360go.R;
import com.melsatra.insta360go.app.ApiFactory;
import com.melsatra.insta360go.app.GoApplication;
import com.melsatra.insta360go.app.WebviewActivity;
import com.melsatra.insta360go.camera.GoCameraDetector;
import com.melsatra.insta360go.camera.ui.GoCaptureTutorialActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommunityDependencyImpl implements ICommunityDependency {

    public CommunityDependencyImpl() {
        // Registering here makes the object an EventBus subscriber as soon as it exists. Without
        // this, onCameraStatusChangedEvent would never run and registered camera listeners would
        // never be notified.
        EventBus.getDefault().register(this);
    }

    @Override
    public Fragment getMessageFragment() {
        return ApiFactory.getInstance().getMessageApi().getSessionListFragment();
    }

    @Override
    public int getMessageCount() {
        return ApiFactory.getInstance().getMessageApi().getTotalUnReadCount();
    }

    @Override
    public void messageLogin() {
        ApiFactory.getInstance().getMessageApi().login();
    }

    @Override
    public void messageLogout() {
        ApiFactory.getInstance().getMessageApi().logout();
    }

    @Override
    public void getIMUserInfo(int ownerId, IGetIMUserInfoCallBack callBack) {
        // Converts the message module's callback into the community callback. On success, only the
        // account id taken from the returned user data is passed on. On failure, the message
        // string is forwarded unchanged.
        ApiFactory.getInstance().getMessageApi().getIMUserInfo(ownerId, new GetIMUserCallback() {
            @Override
            public void getIMUserSuccess(IMUserData imUserData) {
                callBack.getIMUserSuccess(imUserData.getAccid());
            }

            @Override
            public void getIMUserFailed(String msg) {
                callBack.getIMUserFailed(msg);
            }
        });
    }

    @Override
    public void performToChat(Context context, String imAccid, String imClientId) {
        ApiFactory.getInstance().getMessageApi().startP2PMessageActivity(context, imAccid, imClientId);
    }

    /**
     * The account API only ever sees the wrapper objects, so this map is how unregister finds the
     * exact wrapper registered for a community listener. Registering the same community listener
     * twice replaces the stored wrapper, so a later unregister removes only the newer one from the
     * account API.
     */
    private HashMap<ICommunityDependency.ILoginUserStatusChangeListener, IAccountApi.ILoginUserStatusChangeListener> mLoginUserStatusChangeListenerMap = new HashMap<>();

    @Override
    public boolean isLoginUserNull() {
        // Inverts the account API's logged-in flag, so this returns true exactly when no user is
        // logged in.
        return !ApiFactory.getInstance().getAccountApi().isLogined();
    }

    @Override
    public int getLoginUserId() {
        return ApiFactory.getInstance().getAccountApi().getUid();
    }

    @Override
    public String getLoginUserAccount() {
        return ApiFactory.getInstance().getAccountApi().getAccount();
    }

    @Override
    public String getLoginUserAvatarUrl() {
        return ApiFactory.getInstance().getAccountApi().getUserAvatarUrl();
    }

    @Override
    public void setLoginUserAvatarUrl(String url) {
        ApiFactory.getInstance().getAccountApi().setUserAvatarUrl(url);
    }

    @Override
    public void logoutLoginUser() {
        ApiFactory.getInstance().getAccountApi().logout();
    }

    @Override
    public void startUserRegister(FrameworksActivity activity) {
        ApiFactory.getInstance().getAccountApi().launchRegisterV2Activity(activity);
    }

    @Override
    public void startUserLogin(FrameworksActivity activity) {
        ApiFactory.getInstance().getAccountApi().launchLoginV2Activity(activity);
    }

    @Override
    public void registerLoginUserStatusChangeListener(final ICommunityDependency.ILoginUserStatusChangeListener communityListener) {
        // The wrapper checks for null, so a null community listener can be registered without
        // throwing when the status changes later. HashMap also accepts null as a key.
        IAccountApi.ILoginUserStatusChangeListener listener = new IAccountApi.ILoginUserStatusChangeListener() {
            @Override
            public void onLoginUserStatusChange() {
                if (communityListener != null) {
                    communityListener.onLoginUserStatusChange();
                }
            }
        };
        mLoginUserStatusChangeListenerMap.put(communityListener, listener);
        ApiFactory.getInstance().getAccountApi().registerLoginUserStatusChangeListener(listener);
    }

    @Override
    public void unregisterLoginUserStatusChangeListener(ICommunityDependency.ILoginUserStatusChangeListener communityListener) {
        // The wrapper is looked up before the entry is removed, because after removal the lookup
        // would fail. For a listener that was never registered, get returns null and that null is
        // what reaches the account API.
        IAccountApi.ILoginUserStatusChangeListener listener = mLoginUserStatusChangeListenerMap.get(communityListener);
        ApiFactory.getInstance().getAccountApi().unregisterLoginUserStatusChangeListener(listener);
        mLoginUserStatusChangeListenerMap.remove(communityListener);
    }

    @Override
    public boolean isMainLand() {
        return ApiFactory.getInstance().getAccountApi().getMainlandInfo();
    }

    @Override
    public void shareToCommunity(boolean needTipsForWifiMode, FrameworksActivity activity, IWork work, String shareTag, onShareLaunchCallback callback) {

    }

    @Override
    public void shareLink(FrameworksActivity activity, String url) {
        ApiFactory.getInstance().getShareApi().shareSimpleLink(activity, url);
    }

    @Override
    public void shareMiniProgram(FrameworksActivity activity, ShareParamsMiniProgram params, IOnShareListener listener) {
        // The community and share modules each define their own params class. The five fields are
        // therefore copied one by one, and any field added later must be copied here as well.
        IShareApi.ShareParamsMiniProgram paramsNew = new IShareApi.ShareParamsMiniProgram();
        paramsNew.mDes = params.mDes;
        paramsNew.mPostId = params.mPostId;
        paramsNew.mThumbnailPath = params.mThumbnailPath;
        paramsNew.mThumbnailUrl = params.mThumbnailUrl;
        paramsNew.mTitle = params.mTitle;
        
        // The anonymous listener forwards each of the three share callbacks, with error code,
        // reason, platform id and json, unchanged to the community listener.
        ApiFactory.getInstance().getShareApi().shareMiniProgram(activity, paramsNew, new IShareApi.IOnShareListener() {

            @Override
            public void onLoginResult(int errorCode, String reason, String platformId) {
                listener.onLoginResult(errorCode, reason, platformId);
            }

            @Override
            public void onCheckSupportShareResult(int errorCode, String reason, String platformId) {
                listener.onCheckSupportShareResult(errorCode, reason, platformId);
            }

            @Override
            public void onShareResult(int errorCode, String reason, String platformId, String json) {
                listener.onShareResult(errorCode, reason, platformId, json);
            }
        });
    }

    @Override
    public String getMessageCountBroadcastAction() {
        return "session_unread_update_action";
    }

    @Override
    public PostShareAlbumInfo[] getPostShareAlbumInfos(final FrameworksActivity activity, final String shareTag) {
        // Builds the only album entry offered for post sharing, labelled from a string resource
        // with a fixed icon. The callback runs only when the community side asks for a work, and
        // it then opens the album picker.
        PostShareAlbumInfo shareAlbumInfo = new PostShareAlbumInfo(FrameworksStringUtils.getInstance().getString(R.string.gallery_go), R.drawable.ic_share_album_360, new PostShareAlbumInfo.IGetPostShareWorkCallback() {
            @Override
            public void getPostShareWork(IGetPostShareWorkResultCallback callback) {

                // Restricts the picker to works stored on the phone whose type is REMAIN or STAR.
                // No other location is put into the filter.
                HashMap<IWorkRepository.Location, List<IWorkRepository.Type>> filter = new HashMap<>();
                List<IWorkRepository.Type> list = new ArrayList<>();
                list.add(IWorkRepository.Type.REMAIN);
                list.add(IWorkRepository.Type.STAR);
                filter.put(IWorkRepository.Location.PHONE, list);

                // Starts the picker with an empty initial selection and a predicate that returns
                // false for every work. The outcome arrives asynchronously through the
                // IAlbumSelectedCallback below, not as a return value.
                ApiFactory.getInstance().getAlbumApi().launchAlbumSelectActivityGo(activity,
                        new ArrayList<IWork>(),
                        1,
                        1,
                        false,
                        true,
                        filter,
                        work -> false,
                        new IAlbumApi.IAlbumSelectedCallback() {
                            @Override
                            public void onAlbumFinishSelected(List<IWork> list) {
                                if (callback != null) {
                                    // Only the first selected work is reported, with result code
                                    // 0. An empty list would throw IndexOutOfBoundsException here,
                                    // so this relies on the picker returning at least one work on
                                    // finish.
                                    callback.onGetPostShareWorkResult(0, list.get(0));
                                }
                            }

                            @Override
                            public void onAlbumCancelSelect() {
                                if (callback != null) {
                                    // result code reported when the selection is cancelled
                                    callback.onGetPostShareWorkResult(-16031, null);
                                }
                            }

                            @Override
                            public String getShareTag() {
                                // Returns the shareTag captured from the enclosing
                                // getPostShareAlbumInfos call, so the picker sees the same tag the
                                // community side passed in.
                                return shareTag;
                            }

                            @Override
                            public boolean isSupportTrim() {
                                return false;
                            }

                            @Override
                            public boolean needAutoShare() {
                                return true;
                            }
                        });
            }
        });
        // Always returns a one-element array, so callers see exactly one album source.
        return new PostShareAlbumInfo[]{shareAlbumInfo};
    }

    @Override
    public int getPostShareCameraIconResId() {
        return R.drawable.ic_post_share_camera;
    }

    /**
     * This is a plain ArrayList, so duplicates are allowed. A listener added twice is called twice
     * per event, and a single unregister removes only one occurrence.
     */
    private List<ICameraStatusChangeListener> mCameraStatusChangeListenerList = new ArrayList<>();

    /**
     * ThreadMode.MAIN makes EventBus deliver this on the Android main thread. Only events whose id
     * is -1000 and whose error code is 0 reach the listeners; every other event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangedEvent(CameraStatusChangedEvent event) {
        if (event.getEventId() == -1000 && event.getErrorCode() == 0) {
            // A listener must not unregister itself from inside onCameraStatusChange. Removing
            // from the list during this for-each loop throws ConcurrentModificationException.
            for (ICameraStatusChangeListener listener : mCameraStatusChangeListenerList) {
                listener.onCameraStatusChange();
            }
        }
    }

    @Override
    public boolean needPostShareCaptureEntry() {
        return false;
    }

    @Override
    public void openWebLink(FrameworksActivity activity, String title, String link) {
        WebviewActivity.launch(activity, link, title, false);
    }

    @Override
    public void launchCapture(Context context) {
        GoCaptureTutorialActivity.launch(context);
    }

    @Override
    public boolean isCameraReady() {
        // Returns false both when there is no active camera and when there is one that is not
        // ready.
        BaseCamera camera =  CameraManager.getInstance().getPrimaryActiveCamera(false);
        return camera != null && camera.isReady();
    }


    @Override
    public String getCameraSerial() {
        // Falls back to an empty string rather than null when no camera is active, so callers need
        // no null check.
        BaseCamera camera =  CameraManager.getInstance().getPrimaryActiveCamera(false);
        if (camera != null) {
            return camera.getSerial();
        }
        return "";
    }

    @Override
    public boolean isShowPostShareFab() {
        return false;
    }

    @Override
    public int getWelcomeCameraIconResId() {
        return 0;
    }

    @Override
    public int getWaitingCameraResourceId() {
        return R.drawable.ic_active_image;
    }

    @Override
    public void registerCameraStatusChangeListener(ICameraStatusChangeListener listener) {
        mCameraStatusChangeListenerList.add(listener);
    }

    @Override
    public void unregisterCameraStatusChangeListener(ICameraStatusChangeListener listener) {
        mCameraStatusChangeListenerList.remove(listener);
    }

    @Override
    public String getAnalyticsLocal() {
        // Returns null until the application holds location result data. After that it returns
        // that data's country field.
        if (GoApplication.getInstance().mFetchLocationResultData == null) {
            return null;
        }
        return GoApplication.getInstance().mFetchLocationResultData.country;
    }

    @Override
    public String getUID() {
        return FrameworksApplication.getInstance().getFrameworksConfig().getAppLocalId();
    }

    @Override
    public boolean isConnectCameraAp() {
        return GoCameraDetector.isConnectCameraWithWifiAP();
    }

    @Override
    public boolean isForceWiFiMode() {
        // Reads a stored boolean setting, which defaults to false when it has never been written.
        return SharedPreferenceUtils.getBoolean("setting_force_wifi_mode", false);
    }
}
