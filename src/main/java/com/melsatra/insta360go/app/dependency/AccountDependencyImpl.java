/*
 * Implements the account module's dependency interface for this app by forwarding each request to
 * the services obtained through ApiFactory or to the camera and language managers. Login, logout,
 * profile and name requests go to the third-party platform API after getPlatform maps the account
 * platform enum. Their callbacks are relayed to the caller's listener, which may be null. Other
 * methods copy account data into the community store, report how the primary camera is connected
 * and choose tutorial links by language. Web links are opened through WebviewActivity.
 */
package com.melsatra.insta360go.app.dependency;

import android.app.Activity;

import com.melsatra.insta360.account.IAccountDependency;
import com.melsatra.insta360.account.model.ApiAccount;
import com.melsatra.insta360.account.model.InstaAccountBindProfile;
import com.melsatra.insta360.community.ICommunityApi;
import com.melsatra.insta360.frameworks.camera.BaseCamera;
import com.melsatra.insta360.frameworks.camera.CameraManager;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.base.account.IThirdPlatformAccount;
import com.melsatra.insta360.frameworks.thirdplatform.base.account.model.ThirdPlatformAuthProfile;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360go.app.ApiFactory;
import com.melsatra.insta360go.app.WebviewActivity;
import com.melsatra.insta360go.camera.GoCameraUtils;

/**
 * 账号系统依赖实现-Go
 */
public class AccountDependencyImpl implements IAccountDependency {

    @Override
    public void communityAddUserInfoToDB(int index, ApiAccount info) {
        ICommunityApi.AccountInfo communityInfo = new ICommunityApi.AccountInfo();
        communityInfo.is_official = info.is_official;
        communityInfo.create_time = info.create_time;
        communityInfo.gender = info.gender;
        communityInfo.nickname = info.nickname;
        communityInfo.description = info.description;
        communityInfo.id = info.id;
        communityInfo.avatar = info.avatar;
        communityInfo.source = info.source;
        communityInfo.username = info.username;
        communityInfo.password_tag = info.password_tag;
        communityInfo.followed = info.followed;
        communityInfo.email = info.email;
        communityInfo.follow_state = info.follow_state;
        communityInfo.follower = info.follower;
        communityInfo.post = info.post;
        communityInfo.public_post = info.public_post;

        ApiFactory.getInstance().getCommunityApi().addUserInfoToDB(index, communityInfo);
    }

    @Override
    public void login(Activity activity, final AccountPlatform platform, final ILoginListener listener) {
        IThirdPlatformApi api = ApiFactory.getInstance().getThirdPlatformApi();
        api.authWithPermission(activity, getPlatform(platform), IThirdPlatformApi.AuthType.Account, new IThirdPlatformApi.IAuthResultListener() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onFail(int errorCode, int statusCode, String errorMsg) {
                if (listener != null) {
                    listener.onError(errorCode, errorMsg);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    @Override
    public void loginOut(Activity activity, AccountPlatform platform, final ILogoutListener listener) {
        IThirdPlatformApi api = ApiFactory.getInstance().getThirdPlatformApi();
        api.cancelAuth(activity, getPlatform(platform), new IThirdPlatformApi.ICancelAuthResultListener() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onFail(int errorCode, int statusCode, String errorMsg) {
                if (listener != null) {
                    listener.onError(errorCode);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    @Override
    public boolean isPlatformLogin(AccountPlatform platform) {
        IThirdPlatformApi api = ApiFactory.getInstance().getThirdPlatformApi();
        return api.isAuth(getPlatform(platform));
    }

    @Override
    public void getProfileInfo(AccountPlatform platform, final IGetProfileResultListener listener) {
        IThirdPlatformApi api = ApiFactory.getInstance().getThirdPlatformApi();
        // On success the platform profile's avatar, name, token and user data are copied into an
        // account bind profile before the listener gets it.
        api.getProfileInfo(getPlatform(platform), new IThirdPlatformApi.IGetProfileResultListener() {
            @Override
            public void onSuccess(ThirdPlatformAuthProfile profile) {
                InstaAccountBindProfile info = new InstaAccountBindProfile();
                info.mAvatarUrl = profile.mAvatarUrl;
                info.mName = profile.mName;
                info.mToken = profile.mToken;
                info.mUserData = profile.mUserData;
                if (listener != null) {
                    listener.onSuccess(info);
                }
            }

            @Override
            public void onFail(int errorCode, int statusCode, String errorMsg) {
                if (listener != null) {
                    listener.onError(errorCode);
                }
            }
        });
    }

    @Override
    public void getAccountName(AccountPlatform platform, final IGetAccountNameResultListener listener) {
        IThirdPlatformApi api = ApiFactory.getInstance().getThirdPlatformApi();
        api.getName(getPlatform(platform), new IThirdPlatformAccount.IGetNameResultListener() {
            @Override
            public void onSuccess(String name) {
                if (listener != null) {
                    listener.onSuccess(name);
                }
            }

            @Override
            public void onFail(int errorCode, int statusCode, String errorMsg) {
                if (listener != null) {
                    listener.onError(errorCode);
                }
            }
        });
    }

    @Override
    public ConnectMethod getConnectMethod() {
        BaseCamera camera = CameraManager.getInstance().getPrimaryActiveCamera(false);
        if (camera == null) {
            return ConnectMethod.NONE;
        }

        switch (camera.getConnectType()) {
            case USB:
                return ConnectMethod.ADAPTER;
            case WIFI:
                return ConnectMethod.WIFI_AP;
        }
        return null;
    }

    @Override
    public String getCameraLastConnectedSerial() {
        return GoCameraUtils.getCameraLastConnectedSerial();
    }

    @Override
    public boolean isNeedSerialAsSignup() {
        // 需要序列号进行注册
        return true;
    }

    @Override
    public String getSerialTutorialUrl() {
        switch (LanguageManager.getInstance().getCurrentLanguage()){
            case SIMPLIFIED_CHINESE:
                // 中文
                return "https://www.vendor.example/support/supportcourse?post_id=12835";
            case JAPANESE:
                // 日文
                return "https://www.vendor.example/support/supportcourse?post_id=12839";
            default:
                // 除开中、日文的其他语言
                return "https://www.vendor.example/support/supportcourse?post_id=12837";
        }
    }

    @Override
    public void openWebLink(FrameworksActivity activity, String title, String url, boolean isMoreBottomBar) {
        WebviewActivity.launch(activity, url, title, isMoreBottomBar);
    }

    /**
     * Maps the account module's platform enum to the third-party API's enum; values without a case
     * map to Platform.DEFAULT.
     */
    private IThirdPlatformApi.Platform getPlatform(AccountPlatform platform) {
        switch (platform) {
            case Facebook:
                return IThirdPlatformApi.Platform.FACEBOOK;
            case Wechat:
                return IThirdPlatformApi.Platform.WECHAT;
            case Weibo:
                return IThirdPlatformApi.Platform.WEIBO;

            default:
                break;
        }

        return IThirdPlatformApi.Platform.DEFAULT;
    }
}
