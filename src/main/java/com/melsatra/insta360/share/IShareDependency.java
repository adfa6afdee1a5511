/*
 * Declares the services the share module needs from its host app: platform auth and its
 * cancellation, sharing as a link, resources or mini program, denoise export preference, logged-in
 * user data, device identity and navigation. The host supplies an implementation to the Share
 * singleton, which hands it to share code. Each outgoing share or auth call takes a platform
 * string and a listener that ends in success, cancel or failure, with a code and subCode on
 * failure. The nested classes are plain parameter holders with public mutable fields.
 */
package com.melsatra.insta360.share;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.melsatra.insta360.frameworks.IDependency;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;

import java.util.List;

public interface IShareDependency extends IDependency {

    /**
     * Besides the final outcome, shares can report progress as a float through onProgress.
     */
    interface IShareResultListener {
        void onSuccess();

        void onProgress(float progress);

        void onCancel();

        void onFail(final int code, final int subCode, final String msg);
    }

    interface IAuthResultListener {
        void onSuccess();

        void onCancel();

        void onFail(final int code, final int subCode, final String reason);
    }

    interface ICancelAuthResultListener {
        void onSuccess();

        void onCancel();

        void onFail(final int code, final int subCode, final String reason);
    }

    /**
     * Listeners added with register should be removed with unregister by the same reference.
     */
    interface IWorkValidChangeListener {

        void onWorkValidChange(IWork work);
    }

    void registerWorkValidChangeListener(IWorkValidChangeListener listener);

    void unregisterWorkValidChangeListener(IWorkValidChangeListener listener);

    /**
     * The result arrives asynchronously through the listener, keyed by the platform string, rather
     * than being returned.
     */
    void auth(final String platform, final Activity activity, final IAuthResultListener listener);

    void cancelAuth(final String platform, final Activity activity, final ICancelAuthResultListener listener);

    class ShareMiniProgramParams {
        public String mTitle;
        public String mDes;
        public String mPostId;
        /**
         * Plain int target with no named values in this class, unlike ShareLinkParams.
         */
        public int mShareTo;
        public String mThumbnailPath;
        public String mThumbnailUrl;
    }

    class ShareLinkParams {
        /**
         * These are the values for mShareTo in this class.
         */
        public static final int SHARE_TO_WECHAT = 0;
        public static final int SHARE_TO_MOMENTS = 1;
        public int mShareTo;
        public String mTitle;
        public String mText;
        public String mUrl;
        public String mThumbnailPath;
        public String mThumbnailUrl;
    }

    /**
     * Carries both a file path and a Uri for the shared file, together with size, location,
     * capture time and panorama flags.
     */
    class ShareResourcesParams {

        public String mTitle;
        public String mFilePath;
        public Uri mFileUri;
        public boolean mIsPhoto;
        public int mWidth;
        public int mHeight;
        public double mLatitude;
        public double mLongitude;
        public boolean mAllowUseAsRecommended;
        public long mCaptureTime;
        public boolean mIsPanorama;
        /**
         * A list of per-sample GPS records, each with its own UTC time.
         */
        public List<GoogleStreetViewGpsData> mGPSData;

        public static class GoogleStreetViewGpsData {
            public double mLatitude;
            public double mLongitude;
            public double mGroundSpeed;
            public double mGroundCrouse;
            public double mGeoidUndulation;
            public long mUTCTime;
        }
    }

    void shareAsLink(final String platform, final Activity activity, final ShareLinkParams params, final IShareResultListener listener);

    void shareAsResources(final String platform, final Activity activity, final ShareResourcesParams params, final IShareResultListener listener);

    void shareAsMiniProgram(final String platform, final Activity activity, final ShareMiniProgramParams params, final IShareResultListener listener);

    /**
     * Paired with isExportWithDenoise, which reads back the value set here.
     */
    void setExportWithDenoise(boolean isSelected);

    boolean isExportWithDenoise();

    String getLocalCameraSerial();

    int getLoginUserId();

    /**
     * Check this before using getLoginUserId, and startUserLogin can be used to prompt for a
     * login.
     */
    boolean isLoginUserNull();

    void launchUserHomeActivity(Context context, String uid);

    void startUserLogin(FrameworksActivity activity);

    void openWebLink(final FrameworksActivity activity, final String title, final String url, boolean showShareBtn);

    String getModelPrefix();

    String getMake();

    String getAnalyticsLocal();
}
