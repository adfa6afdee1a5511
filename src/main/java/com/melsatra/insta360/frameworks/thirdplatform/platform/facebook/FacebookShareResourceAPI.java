/*
 * Uploads a local panoramic photo or video to Facebook through the Graph API, reports progress and
 * the outcome to a share listener, and after a successful upload records the post with the app's
 * own backend. startShare picks the route by file type. Photos are read into memory by a
 * background task whose onPostExecute calls startUpload. Videos get a bundle built on the calling
 * thread and go straight to startUpload. startUpload picks an access token by target group, runs
 * the request asynchronously and keeps the task in mTask so stopShare can cancel it; the class is
 * used through one lazily created shared instance.
 */
package com.melsatra.insta360.frameworks.thirdplatform.platform.facebook;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.network.InstaApiError;
import com.melsatra.insta360.frameworks.model.network.InstaApiSubscriber;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.network.api.ThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.network.result.RecordResultData;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookShareResourceAPI {

    private static Logger sLogger = Logger.getLogger(FacebookShareResourceAPI.class);

    /**
     * Task of the most recent startUpload call; each upload overwrites it, so stopShare can only
     * cancel the latest request, and it stays null until the first upload starts.
     */
    private GraphRequestAsyncTask mTask;
    private static FacebookShareResourceAPI sInstance;

    private FacebookShareResourceAPI() {
    }

    /**
     * Creates the shared instance on the first call and returns that same object afterwards, so
     * mTask is shared by every caller.
     */
    public static FacebookShareResourceAPI getInstance() {
        if (sInstance == null) {
            sInstance = new FacebookShareResourceAPI();
        }
        return sInstance;
    }

    /**
     * Entry point; failures before the request is sent are reported through
     * shareResultListener.onFail rather than thrown.
     */
    public void startShare(final IThirdPlatformApi.ShareResourcesParams params,
                           final IThirdPlatformApi.IShareResultListener shareResultListener) {

        String filePath = params.mFilePath;
        // The photo route reads the whole file into a byte array on a background thread, while the
        // video route only opens a file descriptor, so it builds its bundle directly.
        if (FrameworksSystemUtils.isJpegOrInspOrPng(filePath)) {
            new GetPanoPhotoBundleAsynTask(params, shareResultListener).execute();
        } else {
            Bundle bundle = getPanoVideoBundle(params, shareResultListener);
            // A null bundle means getPanoVideoBundle has already reported the failure, so nothing
            // more is done here.
            if (bundle != null) {
                startUpload(params, bundle, shareResultListener);
            }
        }
    }

    /**
     * Cancels the Graph request task with interruption allowed; before any upload has started this
     * does nothing.
     */
    public void stopShare() {
        if (mTask != null) {
            mTask.cancel(true);
        }
    }

    /**
     * Builds the Graph parameters for a 360 video, or returns null after calling onFail with
     * -21419 (title encoding) or -21420 (file not found).
     */
    private Bundle getPanoVideoBundle(final IThirdPlatformApi.ShareResourcesParams params,
                                      final IThirdPlatformApi.IShareResultListener shareResultListener) {
        final Bundle bundle = new Bundle();
        // Flags the uploaded video as spherical so Facebook treats it as a 360 video.
        bundle.putBoolean("spherical", true);
        bundle.putString("title", new File(params.mFilePath).getName());
        if (!TextUtils.isEmpty(params.mTitle)) {
            try {
                // For videos the user title goes into "description"; its default-charset bytes are
                // decoded again as UTF-8.
                bundle.putString("description", new String(params.mTitle.getBytes(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                sLogger.e("Facebook get pano video bundle fail for title UnsupportedEncodingException!");
                e.printStackTrace();
                if (shareResultListener != null) {
                    shareResultListener.onFail(-21419, -1, "");
                }
                return null;
            }
        }
        // Assumes the selected item is an FbParamsItemItem; any other type throws
        // ClassCastException here.
        final FbParamsItemItem fbParamsItemItem = (FbParamsItemItem)params.mBaseSelectParamsItem;
        switch (fbParamsItemItem.getGroupKey()) {
            case TimeLine:
                // Only timeline posts carry a privacy value; page and group uploads get no privacy
                // parameter.
                bundle.putString("privacy", getPrivacy(params));
                break;
            case Page:
            case Group:
            default:
                break;
        }
        try {
            // The read-only descriptor is stored under the file's own name, e.g. "/sdcard/a.mp4"
            // gives the key "a.mp4", the same value sent as the title.
            bundle.putParcelable(new File(params.mFilePath).getName(),
                    ParcelFileDescriptor.open(new File(params.mFilePath),
                            ParcelFileDescriptor.MODE_READ_ONLY));
        } catch (FileNotFoundException e) {
            sLogger.e("Facebook get pano video bundle fail for resource FileNotFoundException");
            e.printStackTrace();
            if (shareResultListener != null) {
                shareResultListener.onFail(-21420, -1, "");
            }
            return null;
        }
        // Initial field of view of 100 degrees, the same value the photo metadata uses for its
        // initial view.
        bundle.putInt("fov", 100);
        return bundle;
    }

    /**
     * Sends the prepared bundle to the path from getUploadPath; both branches share identical
     * callbacks and differ only in the access token used.
     */
    private void startUpload(final IThirdPlatformApi.ShareResourcesParams params,
                             final Bundle bundle,
                             final IThirdPlatformApi.IShareResultListener shareResultListener) {

        final FbParamsItemItem baseSelectParamsItem = (FbParamsItemItem) params.mBaseSelectParamsItem;

        GraphRequest graphRequest = null;
        switch (baseSelectParamsItem.getGroupKey()) {
            case TimeLine:
            case Group:
            default:
                // TimeLine, Group and any other group key post with the logged-in user's current
                // access token.
                graphRequest = new GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        getUploadPath(params),
                        bundle,
                        HttpMethod.POST,
                        new GraphRequest.OnProgressCallback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                // The error check comes first, so a response that carries both an
                                // error and a body is reported as a failure.
                                FacebookRequestError error = response.getError();
                                if (error != null) {
                                    sLogger.e("Facebook fail error: " + error.toString());
                                    if (shareResultListener != null) {
                                        // -21417 marks a Graph API error; the listener also
                                        // receives Facebook's own error code and message.
                                        shareResultListener.onFail(-21417, response.getError().getErrorCode(),
                                                response.getError().getErrorMessage());
                                    }
                                } else if (response.getRawResponse() == null) {
                                    // With no error but no raw response body, failure -21418 is
                                    // reported with no Facebook code.
                                    sLogger.e("Facebook upload fail for response is null");
                                    if (shareResultListener != null) {
                                        shareResultListener.onFail(-21418, -1, "");
                                    }
                                } else {
                                    sLogger.d("Facebook upload success");
                                    // The parsed response supplies the ids that record sends to
                                    // the backend.
                                    JSONObject jsonObject = response.getJSONObject();
                                    if (shareResultListener != null) {
                                        shareResultListener.onSuccess();
                                    }
                                    // Recording runs after the listener has been told of success,
                                    // and its outcome is only logged, so it cannot turn a finished
                                    // upload into a failure.
                                    record(params, jsonObject, getUploadPath(params));
                                }
                            }

                            @Override
                            public void onProgress(long current, long max) {
                                if (shareResultListener != null) {
                                    // Reports progress as a fraction, e.g. 512 of 2048 bytes sent
                                    // gives 0.25.
                                    shareResultListener.onProgress((float)current / max);
                                }
                            }
                        }
                );
                break;
            // Page uploads post as the page: the item's extra is used as the token string, with
            // the configured app id and the current profile's id, and every other AccessToken
            // field left null.
            case Page:
                graphRequest = new GraphRequest(
                        new AccessToken(
                                baseSelectParamsItem.getExtra(),
                                FrameworksApplication.getInstance().getFrameworksConfig().getFacebookAppId(),
                                Profile.getCurrentProfile().getId(),
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null
                        ),
                        getUploadPath(params),
                        bundle,
                        HttpMethod.POST,
                        new GraphRequest.OnProgressCallback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                FacebookRequestError error = response.getError();
                                if (error != null) {
                                    sLogger.e("Facebook fail error: " + error.toString());
                                    if (shareResultListener != null) {
                                        shareResultListener.onFail(-21417, response.getError().getErrorCode(),
                                                response.getError().getErrorMessage());
                                    }
                                } else if (response.getRawResponse() == null) {
                                    sLogger.e("Facebook upload fail for response is null");
                                    if (shareResultListener != null) {
                                        shareResultListener.onFail(-21418, -1, "");
                                    }
                                } else {
                                    sLogger.d("Facebook upload success");
                                    JSONObject jsonObject = response.getJSONObject();
                                    if (shareResultListener != null) {
                                        shareResultListener.onSuccess();
                                    }
                                    record(params, jsonObject, getUploadPath(params));
                                }
                            }

                            @Override
                            public void onProgress(long current, long max) {
                                if (shareResultListener != null) {
                                    shareResultListener.onProgress((float)current / max);
                                }
                            }
                        }
                );
                break;
        }

        // executeAsync starts the request off the calling thread; the returned task is kept for
        // stopShare.
        mTask = graphRequest.executeAsync();
    }

    /**
     * Builds the privacy JSON for timeline posts, e.g. id "friend" gives {"value":"ALL_FRIENDS"};
     * an unrecognised id or a page or group target gives "{}".
     */
    private String getPrivacy(final IThirdPlatformApi.ShareResourcesParams params) {

        JSONObject jsonObject = new JSONObject();

        final FbParamsItemItem fbParamsItemItem = (FbParamsItemItem)params.mBaseSelectParamsItem;
        switch (fbParamsItemItem.getGroupKey()) {
            case TimeLine:
                try {
                    // The selected item's id selects the privacy level; matching is exact and
                    // case-sensitive.
                    if (params.mBaseSelectParamsItem.getId().equals("everyone")) {
                        jsonObject.put("value", PrivacySettings.EVERYONE.name());
                    } else if (params.mBaseSelectParamsItem.getId().equals("self")) {
                        jsonObject.put("value", PrivacySettings.SELF.name());
                    } else if (params.mBaseSelectParamsItem.getId().equals("friend")) {
                        jsonObject.put("value", PrivacySettings.ALL_FRIENDS.name());
                    }
                } catch (JSONException e) {
                    sLogger.e("Privacy JSON parse error!");
                    e.printStackTrace();
                }
                break;
            case Page:
            case Group:
            default:
                break;
        }

        return jsonObject.toString();
    }

    /**
     * Builds the Graph edge to post to, e.g. a timeline photo gives "/me/photos" and a page with
     * id "123" sending a video gives "/123/videos"; an unhandled group key gives an empty path.
     */
    private String getUploadPath(IThirdPlatformApi.ShareResourcesParams params) {
        String path = "";
        final FbParamsItemItem fbParamsItemItem = (FbParamsItemItem)params.mBaseSelectParamsItem;
        boolean isPhoto = FrameworksSystemUtils.isJpegOrInspOrPng(params.mFilePath);
        switch (fbParamsItemItem.getGroupKey()) {
            case TimeLine:
                path = String.format( isPhoto ? "/%s/photos" : "/%s/videos", "me");
                break;
            case Page:
            case Group: {
                // Pages and groups post to the edge named by the selected item's id instead of
                // "me".
                path = String.format(!isPhoto ? "/%s/videos" : "/%s/photos", fbParamsItemItem.getId());
                break;
            }
            default:
                break;
        }
        return path;
    }

    /**
     * Reports a finished upload to the backend under the "facebook" platform name, along with the
     * graph path, user id, recommendation flag and system language; results are only logged.
     */
    private void record(final IThirdPlatformApi.ShareResourcesParams params, JSONObject jsonObject, String path) {
        com.alibaba.fastjson.JSONObject jsonObject1 = new com.alibaba.fastjson.JSONObject();
        String postId = null;
        String id = null;
        try {
            // Both reads share one try, so if "post_id" is absent the exception skips reading "id"
            // too and both are sent as null.
            postId = jsonObject.getString("post_id");
            id = jsonObject.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The user id comes from the current Facebook profile, read at the moment the upload
        // completes.
        String userId = Profile.getCurrentProfile().getId();
        jsonObject1.put("post_id", postId);
        jsonObject1.put("graphPath", path);
        jsonObject1.put("id", id);
        jsonObject1.put("dailyRecommend", params.mAllowUseAsRecommended);
        jsonObject1.put("userID", userId);
        jsonObject1.put("systemLanguage", FrameworksSystemUtils.getSystemLanguage());
        ThirdPlatformApi.record("facebook", jsonObject1).subscribe(new InstaApiSubscriber<RecordResultData>() {

            @Override
            public void onApiSuccess(RecordResultData recordResultData) {
                sLogger.d("Facebook record data success");
            }

            @Override
            public void onApiError(InstaApiError instaApiError) {
                sLogger.e("Facebook record data onApiError code: " + instaApiError);
            }

            @Override
            public void onPlainError(Throwable throwable) {
                sLogger.e("Facebook record data onPlainError");
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Builds the photo bundle on a background thread; doInBackground returns 0 or a negative error
     * code, and onPostExecute acts on it on the main thread.
     */
    class GetPanoPhotoBundleAsynTask extends AsyncTask<Object, Object, Integer> {

        /**
         * Filled in doInBackground and handed to startUpload only when that method returns 0.
         */
        private Bundle mBundle;
        private IThirdPlatformApi.ShareResourcesParams mParams;
        private IThirdPlatformApi.IShareResultListener mShareResultListener;
        private FbParamsItemItem mFbParamsItemItem;

        public GetPanoPhotoBundleAsynTask(IThirdPlatformApi.ShareResourcesParams params,
                                          IThirdPlatformApi.IShareResultListener shareResultListener) {
            mParams = params;
            mFbParamsItemItem = (FbParamsItemItem)mParams.mBaseSelectParamsItem;
            mShareResultListener = shareResultListener;
            mBundle = new Bundle();
        }

        @Override
        protected Integer doInBackground(Object[] params) {
            // allow_spherical_photo together with spherical_metadata lets Facebook show the photo
            // as a 360 panorama.
            mBundle.putBoolean("allow_spherical_photo", true);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ProjectionType", "equirectangular");
                // The cropped area equals the full panorama at offset (0, 0), so the whole image
                // is the panorama; e.g. 6080x3040 is sent for both sizes.
                jsonObject.put("CroppedAreaImageWidthPixels", mParams.mWidth);
                jsonObject.put("CroppedAreaImageHeightPixels", mParams.mHeight);
                jsonObject.put("FullPanoWidthPixels", mParams.mWidth);
                jsonObject.put("FullPanoHeightPixels", mParams.mHeight);
                jsonObject.put("CroppedAreaLeftPixels", 0);
                jsonObject.put("CroppedAreaTopPixels", 0);
                jsonObject.put("InitialViewVerticalFOVDegrees", 100);
                jsonObject.put("InitialHorizontalFOVDegrees", 100);
            } catch (JSONException e) {
                sLogger.e("Facebook get pano photo bundle fail for JSONException!");
                e.printStackTrace();
                // Each failure step returns its own code, passed unchanged to onFail by
                // onPostExecute.
                return -21413;
            }

            mBundle.putString("spherical_metadata", jsonObject.toString());
            switch (mFbParamsItemItem.getGroupKey()) {
                case TimeLine:
                    // getPrivacy only reads the params, so calling it from the background thread
                    // touches no shared state.
                    mBundle.putString("privacy", getPrivacy(mParams));
                    break;
                case Page:
                case Group:
                default:
                    break;
            }

            if (!TextUtils.isEmpty(mParams.mTitle)) {
                try {
                    // For photos the title is sent as "caption", where the video bundle uses
                    // "description".
                    mBundle.putString("caption", new String(mParams.mTitle.getBytes(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    sLogger.e("Facebook get pano photo bundle fail for title get bytes error!");
                    e.printStackTrace();
                    return -21414;
                }
            }

            BufferedInputStream bis;
            try {
                bis = new BufferedInputStream(new FileInputStream(mParams.mFilePath));
            } catch (FileNotFoundException e) {
                sLogger.e("Facebook get pano photo bundle fail for file not found!");
                e.printStackTrace();
                return -21415;
            }
            // Reads the file in 1024-byte chunks into a growing buffer, so the whole photo ends up
            // in memory before it is sent.
            ByteArrayOutputStream buf = new ByteArrayOutputStream(1024);
            byte[] b = new byte[1024];
            int n;
            try {
                while ((n = bis.read(b)) != -1) {
                    buf.write(b, 0, n);
                }
                bis.close();
            } catch (IOException e) {
                sLogger.e("Facebook get pano photo bundle fail for file IOException!");
                e.printStackTrace();
                try {
                    // The stream is also closed on the read-failure path; an error while closing
                    // is only printed.
                    bis.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
                return -21416;
            }

            // Raw image bytes are sent under "source" rather than as a file descriptor as for
            // videos.
            mBundle.putByteArray("source", buf.toByteArray());
            return 0;
        }

        @Override
        protected void onPostExecute(Integer intResult) {
            // Runs on the main thread: 0 starts the upload, any other value is passed to onFail
            // with -1 and an empty message.
            if (intResult == 0) {
                startUpload(mParams, mBundle, mShareResultListener);
            } else {
                if (mShareResultListener != null) {
                    mShareResultListener.onFail(intResult, -1, "");
                }
            }
        }
    }

    /**
     * The constant names are what getPrivacy sends as the Facebook privacy "value".
     */
    public enum PrivacySettings {
        EVERYONE, ALL_FRIENDS, SELF
    }

}
