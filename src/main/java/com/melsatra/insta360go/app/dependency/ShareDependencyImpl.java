/*
 * Connects the share module's IShareDependency calls to the Go app's own services: account state,
 * community profile pages, web pages, the camera serial, a denoise export preference and
 * third-party sharing. Each share or auth call first turns the caller's platform string into an
 * IThirdPlatformApi.Platform. It then copies the caller's parameter object into the third-party
 * API's own parameter type. It passes an anonymous listener that relays every callback to the
 * caller's listener. The instance also subscribes to the default EventBus when it is built and
 * passes valid-work events on to the listeners registered with it.
 */
package com.melsatra.insta360go.app.dependency;

import android.app.Activity;
import android.content.Context;

import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.frameworks.event.WorkValidChangeEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.model.ISelectParamsItem;
import com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.model.SelectParamsItemCache;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360go.app.ApiFactory;
import com.melsatra.insta360go.app.GoApplication;
import com.melsatra.insta360go.app.WebviewActivity;
import com.melsatra.insta360go.camera.GoCameraUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareDependencyImpl implements IShareDependency {

    private static Logger sLogger = Logger.getLogger(ShareDependencyImpl.class);

    /**
     * Listeners are kept in registration order, and nothing stops duplicates: a listener added
     * twice is called twice per event, and each unregister call removes only one occurrence.
     */
    private List<IWorkValidChangeListener> mWorkValidChangeListenerList = new ArrayList<>();

    public ShareDependencyImpl() {
        // Registering here is what lets onWorkValidChangeEvent receive posted
        // WorkValidChangeEvents; without it, registered listeners would never be called.
        EventBus.getDefault().register(this);
    }

    @Override
    public String getMake() {
        return "Insta360";
    }

    @Override
    public String getModelPrefix() {
        return "Go";
    }

    @Override
    public void launchUserHomeActivity(Context context, String uid) {
        // The logged-in id comes from the community dependency, not from the account API that
        // getLoginUserId uses; uid is the profile to open, and the third argument is passed as
        // null.
        ApiFactory.getInstance().getCommunityApi().launchUserHomeActivity(context,
                Community.getInstance().getCommunityDependency().getLoginUserId(), null, uid);
    }

    @Override
    public void shareAsMiniProgram(String platform, Activity activity, ShareMiniProgramParams params, IShareResultListener listener) {
        // The platform is resolved before the call, so an unknown name reaches the third-party API
        // as Platform.DEFAULT, and a null name throws NullPointerException from the String switch
        // in getThirdPlatform.
        ApiFactory.getInstance().getThirdPlatformApi().shareAsMiniProgram(activity, getThirdPlatform(platform), getShareMiniProgramParams(params), new IThirdPlatformApi.IShareResultListener() {
            @Override
            public void onSuccess() {
                // Every relayed callback checks the caller's listener for null, so a caller may
                // pass null and still start the share; the results are then dropped.
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onFail(int errCode, int subCode, String errMsg) {
                if (listener != null) {
                    listener.onFail(errCode, subCode, errMsg);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }

            @Override
            public void onProgress(float progress) {
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }
        });
    }

    @Override
    public void auth(String platform, Activity activity, IAuthResultListener listener) {
        // Authorisation is always requested with AuthType.Share; this wrapper relays success,
        // failure codes and cancel, but it has no progress callback, unlike the share wrappers.
        ApiFactory.getInstance().getThirdPlatformApi().authWithPermission(activity, getThirdPlatform(platform), IThirdPlatformApi.AuthType.Share, new IThirdPlatformApi.IAuthResultListener() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onFail(int errCode, int subCode, String errMsg) {
                if (listener != null) {
                    listener.onFail(errCode, subCode, errMsg);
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
    public void cancelAuth(String platform, Activity activity, ICancelAuthResultListener listener) {
        // Failure codes and the message are passed to the caller unchanged, so their meaning is
        // defined by the third-party API, not here.
        ApiFactory.getInstance().getThirdPlatformApi().cancelAuth(activity, getThirdPlatform(platform), new IThirdPlatformApi.ICancelAuthResultListener() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onFail(int errCode, int subCode, String errMsg) {
                if (listener != null) {
                    listener.onFail(errCode, subCode, errMsg);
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
    public void shareAsResources(String platform, Activity activity, ShareResourcesParams params, IShareResultListener listener) {
        IThirdPlatformApi.Platform thirdPlatform = getThirdPlatform(platform);
        // The selection cached for this platform under the Share type is read just before sharing
        // and handed to the API as is, without being checked here.
        ISelectParamsItem selectParamsItem = SelectParamsItemCache.loadSelectParamsItemCache(thirdPlatform, IThirdPlatformApi.Type.Share);
        ApiFactory.getInstance().getThirdPlatformApi().shareAsResources(activity,
                thirdPlatform,
                getShareResourcesParams(params, selectParamsItem),
                new IThirdPlatformApi.IShareResultListener() {
                    @Override
                    public void onSuccess() {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }

                    @Override
                    public void onFail(int errCode, int subCode, String errMsg) {
                        if (listener != null) {
                            listener.onFail(errCode, subCode, errMsg);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }

                    @Override
                    public void onProgress(float progress) {
                        if (listener != null) {
                            listener.onProgress(progress);
                        }
                    }
                });
    }

    @Override
    public void shareAsLink(String platform, Activity activity, ShareLinkParams params, IShareResultListener listener) {
        // Unlike shareAsResources, link sharing reads no cached selection; only the fields copied
        // by getShareLinkParams reach the API.
        ApiFactory.getInstance().getThirdPlatformApi().shareAsLink(activity, getThirdPlatform(platform), getShareLinkParams(params), new IThirdPlatformApi.IShareResultListener() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onFail(int errCode, int subCode, String errMsg) {
                if (listener != null) {
                    listener.onFail(errCode, subCode, errMsg);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }

            @Override
            public void onProgress(float progress) {
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }
        });
    }

    /**
     * Matching is exact and case-sensitive, so "Facebook" or any unlisted name falls through to
     * DEFAULT. Both "wechat" and "moments" map to WECHAT, so the resulting platform value does not
     * say which of the two was chosen.
     */
    private IThirdPlatformApi.Platform getThirdPlatform(String strPlatform) {
        IThirdPlatformApi.Platform platform = IThirdPlatformApi.Platform.DEFAULT;
        switch (strPlatform) {
            case "facebook":
                platform = IThirdPlatformApi.Platform.FACEBOOK;
                break;
            case "wechat":
            case "moments":
                platform = IThirdPlatformApi.Platform.WECHAT;
                break;
            case "qq":
                platform = IThirdPlatformApi.Platform.QQ;
                break;
            case "qzone":
                platform = IThirdPlatformApi.Platform.QZONE;
                break;
            case "weibo":
                platform = IThirdPlatformApi.Platform.WEIBO;
                break;
            case "youtube":
                platform = IThirdPlatformApi.Platform.YOUTUBE;
                break;
            case "google_street_view":
                platform = IThirdPlatformApi.Platform.GOOGLE_STREET_VIEW;
                break;
            case "twitter":
                platform = IThirdPlatformApi.Platform.TWITTER;
                break;
            case "veer":
                platform = IThirdPlatformApi.Platform.VEER;
                break;
            case "kakaotalk":
                platform = IThirdPlatformApi.Platform.KAKAOTALK;
                break;
        }
        return platform;
    }

    /**
     * Builds a new third-party parameter object field by field. The cached selection item is
     * attached alongside the caller's file, location, capture and size fields.
     */
    private IThirdPlatformApi.ShareResourcesParams getShareResourcesParams(IShareDependency.ShareResourcesParams params, ISelectParamsItem selectParamsItem) {
        IThirdPlatformApi.ShareResourcesParams shareResourcesParams = new IThirdPlatformApi.ShareResourcesParams();
        shareResourcesParams.mFilePath = params.mFilePath;
        shareResourcesParams.mFileUri = params.mFileUri;
        shareResourcesParams.mTitle = params.mTitle;
        shareResourcesParams.mLatitude = params.mLatitude;
        shareResourcesParams.mLongitude = params.mLongitude;
        shareResourcesParams.mCaptureTime = params.mCaptureTime;
        shareResourcesParams.mIsPanorama = params.mIsPanorama;
        shareResourcesParams.mIsPhoto = params.mIsPhoto;
        shareResourcesParams.mAllowUseAsRecommended = params.mAllowUseAsRecommended;
        shareResourcesParams.mBaseSelectParamsItem = selectParamsItem;
        shareResourcesParams.mWidth = params.mWidth;
        shareResourcesParams.mHeight = params.mHeight;
        // The GPS list set on the result is never null: it stays empty when params.mGPSData is
        // null.
        ArrayList<IThirdPlatformApi.GPSData> gpsDataList = new ArrayList<>();
        if (params.mGPSData != null) {
            // For example, three street-view points give three GPSData entries in the same order,
            // each with its UTC time, latitude, longitude, ground speed, course and geoid
            // undulation copied.
            for (int i = 0; i < params.mGPSData.size(); i++) {
                IThirdPlatformApi.GPSData gpsData = new IThirdPlatformApi.GPSData();
                IShareDependency.ShareResourcesParams.GoogleStreetViewGpsData data = params.mGPSData.get(i);
                gpsData.mUTCTime = data.mUTCTime;
                gpsData.mLatitude = data.mLatitude;
                gpsData.mLongitude = data.mLongitude;
                gpsData.mGroundSpeed = data.mGroundSpeed;
                gpsData.mGroundCrouse = data.mGroundCrouse;
                gpsData.mGeoidUndulation = data.mGeoidUndulation;
                gpsDataList.add(gpsData);
            }
        }
        shareResourcesParams.mGpsList = gpsDataList;
        return shareResourcesParams;
    }

    private IThirdPlatformApi.ShareLinkParams getShareLinkParams(ShareLinkParams params) {
        IThirdPlatformApi.ShareLinkParams shareLinkParams = new IThirdPlatformApi.ShareLinkParams();
        shareLinkParams.mUrl = params.mUrl;
        shareLinkParams.mTitle = params.mTitle;
        shareLinkParams.mText = params.mText;
        shareLinkParams.mThumbnailUrl = params.mThumbnailUrl;
        shareLinkParams.mThumbnailPath = params.mThumbnailPath;
        // Only the known targets (0 and 1) are copied; other values keep the default
        switch (params.mShareTo) {
            case 0:
                shareLinkParams.mShareTo = 0;
                break;
            case 1:
                shareLinkParams.mShareTo = 1;
                break;
        }
        return shareLinkParams;
    }

    private IThirdPlatformApi.ShareMiniProgramParams getShareMiniProgramParams(ShareMiniProgramParams params) {
        IThirdPlatformApi.ShareMiniProgramParams shareMiniProgramParams = new IThirdPlatformApi.ShareMiniProgramParams();
        shareMiniProgramParams.mDes = params.mDes;
        shareMiniProgramParams.mPostId = params.mPostId;
        // Unlike getShareLinkParams, mShareTo is copied here as is, with no check of its value.
        shareMiniProgramParams.mShareTo = params.mShareTo;
        shareMiniProgramParams.mThumbnailPath = params.mThumbnailPath;
        shareMiniProgramParams.mThumbnailUrl = params.mThumbnailUrl;
        shareMiniProgramParams.mTitle = params.mTitle;
        return shareMiniProgramParams;
    }

    @Override
    public boolean isLoginUserNull() {
        // True when no account is logged in; it is the negation of the account API's login state.
        return !ApiFactory.getInstance().getAccountApi().isLogined();
    }

    @Override
    public int getLoginUserId() {
        // Read from the account API, whereas launchUserHomeActivity takes the logged-in id from
        // the community dependency.
        return ApiFactory.getInstance().getAccountApi().getUid();
    }

    @Override
    public void startUserLogin(FrameworksActivity activity) {
        ApiFactory.getInstance().getAccountApi().launchLoginV2Activity(activity);
    }

    @Override
    public boolean isExportWithDenoise() {
        // Reads the same preference key that setExportWithDenoise writes, and gives false until a
        // value has been stored under that key.
        return SharedPreferenceUtils.getBoolean("setting_export_with_denoise", false);
    }

    @Override
    public void setExportWithDenoise(boolean on) {
        SharedPreferenceUtils.setBoolean("setting_export_with_denoise", on);
    }

    @Override
    public String getAnalyticsLocal() {
        // Null while the application has no location result data; otherwise that data's country
        // field.
        return GoApplication.getInstance().mFetchLocationResultData == null ? null : GoApplication.getInstance().mFetchLocationResultData.country;
    }

    @Override
    public String getLocalCameraSerial() {
        return GoCameraUtils.getCameraLastConnectedSerial();
    }

    @Override
    public void openWebLink(FrameworksActivity activity, String title, String url, boolean isWebViewFullScreenEnable) {
        // The launcher takes the url before the title, the reverse of this method's parameter
        // order.
        WebviewActivity.launch(activity, url, title, isWebViewFullScreenEnable);
    }

    @Override
    public void registerWorkValidChangeListener(IWorkValidChangeListener listener) {
        // Registered listeners are called only from onWorkValidChangeEvent.
        mWorkValidChangeListenerList.add(listener);
    }

    @Override
    public void unregisterWorkValidChangeListener(IWorkValidChangeListener listener) {
        mWorkValidChangeListenerList.remove(listener);
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread. Only events with error code 0 reach
     * the listeners, in registration order and with the event's work; other events are dropped
     * without notice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkValidChangeEvent(WorkValidChangeEvent event) {
        if (event.getErrorCode() == 0) {
            for (IWorkValidChangeListener workValidChangeListener : mWorkValidChangeListenerList) {
                workValidChangeListener.onWorkValidChange(event.getWork());
            }
        }
    }
}
