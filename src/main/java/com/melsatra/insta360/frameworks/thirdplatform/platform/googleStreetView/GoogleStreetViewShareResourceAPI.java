/*
 * Shares a local photo or video to Google Street View through the Street View Publish REST
 * endpoints, in two background stages. start() stores the activity, parameters and listener, and
 * the auth token is refreshed before each stage. The first task requests an upload URL, opens a
 * resumable session and sends the file in chunks. The second task posts location and time JSON
 * that points at that upload URL. Each task reports back through a small listener interface to the
 * setShare*Result methods, which forward to the caller's listener and then clear the stored state.
 * stop() sets a shared cancel flag that each stage checks, and cancels whichever task object is
 * held.
 */
package com.melsatra.insta360.frameworks.thirdplatform.platform.googleStreetView;

import android.app.Activity;
import android.os.AsyncTask;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.ThirdPlatformUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleStreetViewShareResourceAPI {

    /**
     * The two photo URLs append the API key from the framework config, read once when the class is
     * initialized. The two video URLs carry no key parameter. All four requests also send a bearer
     * token header.
     */
    private static final String URL_GOOGLE_STREET_VIEW_REQUEST_UPLOAD_URL_FOR_PHOTO
            = "https://streetviewpublish.googleapis.com/v1/photo:startUpload?key="
            + FrameworksApplication.getInstance().getFrameworksConfig().getGoogleApiKey();
    private static final String URL_GOOGLE_STREET_VIEW_UPLOAD_METADATA_FOR_PHOTO
            = "https://streetviewpublish.googleapis.com/v1/photo?key="
            + FrameworksApplication.getInstance().getFrameworksConfig().getGoogleApiKey();
    private static final String URL_GOOGLE_STREET_VIEW_REQUEST_UPLOAD_URL_FOR_VIDEO
            = "https://streetviewpublish.googleapis.com/v1/photoSequence:startUpload";
    private static final String URL_GOOGLE_STREET_VIEW_UPLOAD_METADATA_FOR_VIDEO
            = "https://streetviewpublish.googleapis.com/v1/photoSequence?inputType=VIDEO";
    private static Logger sLogger = Logger.getLogger(GoogleStreetViewShareResourceAPI.class);
    private static GoogleStreetViewShareResourceAPI sInstance;
    /**
     * Passed to the auth manager on every token refresh, so it must stay set until both stages
     * have started.
     */
    private Activity mActivity;
    private AsyncTask<String, Float, Integer> mUploadResourceTask;
    private AsyncTask<String, Float, Integer> mUploadMetaDataTask;
    private IThirdPlatformApi.ShareResourcesParams mShareResourcesParams;
    private IThirdPlatformApi.IShareResultListener mShareResultListener;
    /**
     * Filled when the resource stage succeeds and handed to the metadata task. It is the link
     * between the two stages.
     */
    private String mUploadUrl;
    /**
     * Checked at each stage boundary, so a stop() issued while a token refresh is pending becomes
     * a cancel result instead of a new task.
     */
    private boolean mIsCancel;

    private GoogleStreetViewShareResourceAPI() {
    }

    /**
     * Created lazily on the first call and reused afterwards, so every share goes through the same
     * fields; a new start() overwrites the previous share's state.
     */
    public static GoogleStreetViewShareResourceAPI getInstance() {
        if (sInstance == null) {
            sInstance = new GoogleStreetViewShareResourceAPI();
        }
        return sInstance;
    }

    /**
     * Resets the cancel flag and begins the chain with a token refresh. The caller's listener then
     * gets progress calls, followed by a success, fail or cancel result.
     */
    public void start(Activity activity, IThirdPlatformApi.ShareResourcesParams shareResourcesParams, IThirdPlatformApi.IShareResultListener shareResultListener) {
        mActivity = activity;
        mShareResourcesParams = shareResourcesParams;
        mShareResultListener = shareResultListener;

        mIsCancel = false;

        updateToken(ToShareStep.ToUploadResource);
    }

    /**
     * cancel(false) does not interrupt a running thread, so an HTTP call already in progress
     * finishes first. AsyncTask then calls onCancelled instead of onPostExecute, and the task's
     * own listener reports the cancel even though the field has already been set to null here.
     */
    public void stop() {
        mIsCancel = true;

        if (mUploadResourceTask != null) {
            mUploadResourceTask.cancel(false);
            mUploadResourceTask = null;
        }

        if (mUploadMetaDataTask != null) {
            mUploadMetaDataTask.cancel(false);
            mUploadMetaDataTask = null;
        }
    }

    /**
     * Drops the references once a result has been delivered, so the activity and params are not
     * held by the singleton. The cancel flag and the task fields are left as they are.
     */
    private void clearData() {
        mActivity = null;
        mShareResultListener = null;
        mShareResourcesParams = null;
        mUploadUrl = null;
    }

    /**
     * The flag check comes first so that a stop() during the preceding token refresh ends the
     * share instead of launching an upload.
     */
    private void startUploadResource() {
        if (mIsCancel) {
            setShareCancelResult();
            return;
        }

        // On success the upload URL is stored and the token is refreshed again before the metadata
        // stage runs. Failure, cancel and progress are passed straight through to the caller.
        mUploadResourceTask = new GoogleStreetViewUploadResourcesAsyncTask(mShareResourcesParams, new IUploadResourceListener() {
            @Override
            public void onSuccess(String uploadUrl) {
                sLogger.d("upload resource success");
                mUploadUrl = uploadUrl;
                updateToken(ToShareStep.ToUploadMetaData);
            }

            @Override
            public void onFail(int errorCode, int subErrorCode, String msg) {
                sLogger.d("upload resource errorCode: " + errorCode + ", subErrorCode: " + subErrorCode + ", errorMsg: " + msg);
                setShareFailResult(errorCode, subErrorCode, msg);
            }

            @Override
            public void onCancel() {
                setShareCancelResult();
            }

            @Override
            public void onProgress(float progress) {
                sLogger.d("upload resource progress: " + progress);
                setShareProgressResult(progress);
            }
        }).execute();
    }

    /**
     * No stage runs until authWithPermission reports success, and toShareStep chooses which stage
     * follows. Auth failure or cancel ends the whole share through the matching result method.
     */
    private void updateToken(ToShareStep toShareStep) {
        if (mIsCancel) {
            setShareCancelResult();
            return;
        }

        GoogleStreetViewManager.getInstance().authWithPermission(mActivity, IThirdPlatformApi.AuthType.Share, new IThirdPlatformApi.IAuthResultListener() {
            @Override
            public void onSuccess() {
                sLogger.d("update token success");
                switch (toShareStep) {
                    case ToUploadResource:
                        startUploadResource();
                        break;
                    case ToUploadMetaData:
                        startUploadMetaData();
                        break;
                    // Cannot be reached with the two enum values. If it were, nothing would be
                    // sent to the caller's listener.
                    default:
                        sLogger.e("toShareStep does not math any one!");
                        break;

                }
            }

            @Override
            public void onFail(int errorCode, int subErrorCode, String msg) {
                sLogger.d("update token fail errorCode: " + errorCode + ", subErrorCode: " + subErrorCode + ", errorMsg: " + msg);
                setShareFailResult(errorCode, subErrorCode, msg);
            }

            @Override
            public void onCancel() {
                sLogger.d("update token cancel");
                setShareCancelResult();
            }
        });
    }

    /**
     * Depends on mUploadUrl from the resource stage, so it must only run after that stage's
     * onSuccess.
     */
    private void startUploadMetaData() {
        if (mIsCancel) {
            setShareCancelResult();
            return;
        }

        mUploadMetaDataTask = new GoogleStreetViewUploadMetaDataAsyncTask(mShareResourcesParams, mUploadUrl, new IUploadMetaDataListener() {
            @Override
            public void onSuccess() {
                sLogger.d("upload meta data success");
                setShareSuccessResult();
            }

            @Override
            public void onFail(int errorCode, int subErrorCode, String msg) {
                sLogger.d("upload meta data fail errorCode: " + errorCode + ", subErrorCode: " + subErrorCode + ", errorMsg: " + msg);
                setShareFailResult(errorCode, subErrorCode, msg);
            }

            @Override
            public void onCancel() {
                setShareCancelResult();
            }

            @Override
            public void onProgress(float progress) {
                sLogger.d("upload meta data progress: " + progress);
                setShareProgressResult(progress);
            }
        }).execute();
    }

    /**
     * After a final result, clearData has set the listener to null, so any late progress updates
     * are dropped here.
     */
    private void setShareProgressResult(float progress) {
        if (mShareResultListener != null) {
            mShareResultListener.onProgress(progress);
        }
    }

    /**
     * Each final result notifies the caller and then clears the data. Because the listener is then
     * null, a second final result for the same share reaches nobody.
     */
    private void setShareCancelResult() {
        sLogger.d("set share result cancel");
        if (mShareResultListener != null) {
            mShareResultListener.onCancel();
        }

        clearData();
    }

    private void setShareFailResult(int errorCode, int subErrorCode, String msg) {
        sLogger.d("set share result fail");
        if (mShareResultListener != null) {
            mShareResultListener.onFail(errorCode, subErrorCode, msg);
        }

        clearData();
    }

    private void setShareSuccessResult() {
        sLogger.d("set share result success");
        if (mShareResultListener != null) {
            mShareResultListener.onSuccess();
        }

        clearData();
    }

    /**
     * Formats epoch milliseconds as UTC ISO-8601 with milliseconds and a literal Z. For example, 0
     * becomes "1970-01-01T00:00:00.000Z". A new formatter is built on each call, so no formatter
     * state is shared between calls.
     */
    private String getFormatTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(time) + "Z";
    }

    /**
     * Tells updateToken which stage to start once the token has been refreshed.
     */
    private enum ToShareStep {
        ToUploadResource,
        ToUploadMetaData
    }

    /**
     * Channel from the upload task back to the outer class; onSuccess carries the upload URL that
     * the metadata request must reference.
     */
    interface IUploadResourceListener {
        void onSuccess(String uploadUrl);

        void onFail(int errorCode, int subErrorCode, String msg);

        void onCancel();

        void onProgress(float progress);
    }

    /**
     * Same contract as the upload listener, but success carries no value because this is the final
     * stage.
     */
    interface IUploadMetaDataListener {
        void onSuccess();

        void onFail(int errorCode, int subErrorCode, String msg);

        void onCancel();

        void onProgress(float progress);
    }

    /**
     * Runs three HTTP steps in sequence on a background thread and returns 0 on success or a
     * negative error code. For failures caused by a non-200 response, mSubErrorCode holds the HTTP
     * status; otherwise it stays -1. The callbacks run on the main thread.
     */
    private class GoogleStreetViewUploadResourcesAsyncTask extends AsyncTask<String, Float, Integer> {

        private IThirdPlatformApi.ShareResourcesParams mShareResourcesParams;
        private int mSubErrorCode = -1;
        /**
         * Read from the X-Goog-Upload-URL response header. Every chunk is posted to this address.
         */
        private String mResumableSessionUrl;
        /**
         * Separate from the outer class's field of the same name. It is filled from the
         * startUpload JSON and handed out through onSuccess.
         */
        private String mUploadUrl;
        private IUploadResourceListener mUploadResourceListener;

        public GoogleStreetViewUploadResourcesAsyncTask(IThirdPlatformApi.ShareResourcesParams shareResourcesParams, IUploadResourceListener uploadResourceListener) {
            mUploadResourceListener = uploadResourceListener;
            mShareResourcesParams = shareResourcesParams;
        }

        @Override
        protected void onPostExecute(Integer result) {
            sLogger.i("onPostExecute");

            // Zero means every step succeeded. Any other value is passed on unchanged as the error
            // code, together with the stored sub code and an empty message.
            if (result == 0) {
                if (mUploadResourceListener != null) {
                    mUploadResourceListener.onSuccess(mUploadUrl);
                }
            } else {
                if (mUploadResourceListener != null) {
                    mUploadResourceListener.onFail(result, mSubErrorCode, "");
                }
            }
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            if (mUploadResourceListener != null) {
                mUploadResourceListener.onProgress(values[0]);
            }
        }

        /**
         * AsyncTask calls this instead of onPostExecute once cancel() has been called, whatever
         * doInBackground returned.
         */
        @Override
        protected void onCancelled(Integer integer) {
            if (mUploadResourceListener != null) {
                mUploadResourceListener.onCancel();
            }

            super.onCancelled(integer);
        }

        /**
         * Progress runs 0–0.1 while getting the URL, 0.1–0.2 while opening the session, 0.2–0.3
         * before the chunks, and the chunks fill 0.3–0.99; the metadata stage later publishes 1.
         * Before each request isCancelled is checked, and -21105 is used in place of the request.
         */
        @Override
        protected Integer doInBackground(String... params) {
            publishProgress(ThirdPlatformUtils.getRandromProgress(0f, 0.1f));
            int getUploadPhotoUrlErrorCode = isCancelled() ? -21105 : getUploadPhotoUrl();
            if (getUploadPhotoUrlErrorCode != 0) {
                return getUploadPhotoUrlErrorCode;
            }

            publishProgress(ThirdPlatformUtils.getRandromProgress(0.1f, 0.2f));
            int initResumableUploadSessionErrorCode = isCancelled() ? -21105 : initResumableUploadSession();
            if (initResumableUploadSessionErrorCode != 0) {
                return initResumableUploadSessionErrorCode;
            }

            publishProgress(ThirdPlatformUtils.getRandromProgress(0.2f, 0.3f));

            // the file is uploaded in chunks of 2 MiB
            long uploadSize = 2097152;
            // The chunk count is the file length divided by 2 MiB, rounded up. A 5 MiB file
            // (5242880 bytes) leaves a remainder of 1048576, so it gets 2 + 1 = 3 chunks, at
            // offsets 0, 2097152 and 4194304. A file of exactly 4 MiB gives 2 chunks, and an empty
            // file gives 0, so the loop is skipped.
            int uploadChunks = (((new File(mShareResourcesParams.mFilePath).length() % uploadSize) == 0)
                    ? (int) (new File(mShareResourcesParams.mFilePath).length() / uploadSize)
                    : (int) (new File(mShareResourcesParams.mFilePath).length() / uploadSize + 1));

            // a failed chunk is retried up to 3 times before giving up
            int uploadFileRetryNum = 0;
            // Only the last chunk is flagged, so the finalize command is sent exactly once, at the
            // end.
            for (int i = 0; i < uploadChunks; i++) {
                boolean isLastChunk = (i + 1) == uploadChunks;
                int uploadFileResult = isCancelled() ? -21105 : resumableUploadFile(uploadSize, i * uploadSize, isLastChunk);

                if (uploadFileResult == 0) {
                    sLogger.d("resumableUpload success!");
                    uploadFileRetryNum = 0;
                    // The progress for chunk i is drawn between its own fraction boundaries. With
                    // 3 chunks, chunk 0 reports somewhere between 0.3 and 0.53.
                    publishProgress(ThirdPlatformUtils.getRandromProgress(0.3f + 0.69f * i / uploadChunks, 0.3f + 0.69f * (i + 1) / uploadChunks));
                } else {
                    if (uploadFileRetryNum >= 3) {
                        sLogger.e("resumableUpload error: " + uploadFileResult);
                        return uploadFileResult;
                    }

                    sLogger.e("resumableUpload retry size: " + uploadFileRetryNum);
                    uploadFileRetryNum++;
                    i--;
                }
            }

            return 0;
        }

        /**
         * Posts to the startUpload endpoint for the file type and expects JSON containing
         * uploadUrl. It returns -21102 if that key is missing, -21103 for unparsable JSON, -21107
         * with the status as sub code for a non-200 response, and -21104 on an IOException. The
         * token is read directly from the manager's field.
         */
        private int getUploadPhotoUrl() {
            sLogger.d("getUploadPhotoUrl");
            HttpPost httpPost = new HttpPost(getRequestUploadUrl());
            httpPost.addHeader("Authorization",
                    "Bearer " + GoogleStreetViewManager.getInstance().mToken);

            HttpClient httpClient = new DefaultHttpClient();
            try {
                HttpResponse response = httpClient.execute(httpPost);

                String metaDataResponse = EntityUtils.toString(response.getEntity());
                sLogger.i("response url string: " + metaDataResponse);
                if (response.getStatusLine().getStatusCode() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(metaDataResponse);
                        if (jsonObject.has("uploadUrl")) {
                            mUploadUrl = jsonObject.getString("uploadUrl");
                            return 0;
                        } else {
                            sLogger.e("get upload photo url fail for response not contain url!");
                            return -21102;
                        }
                    } catch (JSONException e) {
                        sLogger.e("get upload photo url fail for response JSONException!");
                        sLogger.e(e.getMessage());
                        return -21103;
                    }
                } else {
                    sLogger.e("get upload photo url fail");
                    mSubErrorCode = response.getStatusLine().getStatusCode();
                    return -21107;
                }
            } catch (IOException e) {
                sLogger.e("get upload photo url fail for IOException!");
                sLogger.e(e.getMessage());
                return -21104;
            }
        }

        /**
         * Starts a resumable upload session by posting the protocol headers, the total file length
         * and the content type to the upload URL. A non-200 response gives -21108 with the status,
         * and an IOException gives -21109.
         */
        private int initResumableUploadSession() {
            sLogger.d("initResumableUploadSession");
            HttpPost httpPost = new HttpPost(mUploadUrl);
            httpPost.addHeader("Authorization", "Bearer " + GoogleStreetViewManager.getInstance().mToken);
            httpPost.addHeader("X-Goog-Upload-Protocol", "resumable");
            httpPost.addHeader("X-Goog-Upload-Header-Content-Length", String.valueOf(new File(mShareResourcesParams.mFilePath).length()));
            httpPost.addHeader("X-Goog-Upload-Header-Content-Type", getResumableUploadContentType());
            httpPost.addHeader("X-Goog-Upload-Command", "start");

            HttpClient httpClient = new DefaultHttpClient();
            try {
                HttpResponse response = httpClient.execute(httpPost);

                if (response.getStatusLine().getStatusCode() != 200) {
                    sLogger.e("init resumable upload session fail!");
                    mSubErrorCode = response.getStatusLine().getStatusCode();
                    return -21108;
                } else {
                    Header[] headers = response.getAllHeaders();
                    // The header name is compared exactly. If several headers match, the last one
                    // is kept.
                    for (int i = 0; i < headers.length; i++) {
                        if (headers[i].getName().equals("X-Goog-Upload-URL")) {
                            mResumableSessionUrl = headers[i].getValue();
                            sLogger.i("Resumable Session Url: " + mResumableSessionUrl);
                        }
                    }
                    return 0;
                }

            } catch (IOException e) {
                sLogger.e("init resumable upload session fail for IOException!");
                sLogger.e(e.getMessage());
                return -21109;
            }
        }

        /**
         * Reads up to uploadSize bytes from offset and posts them to the session URL with the
         * offset header. needReadSize is the smaller of the remaining bytes and uploadSize: for a
         * 5 MiB file at offset 4194304 it is 1048576. The read loop stops at that size or at end
         * of file.
         */
        private int resumableUploadFile(long uploadSize, long offset, boolean isFinish) {
            sLogger.i("resumableUploadFile: upload size:" + uploadSize + ",offset: " + offset + ",isLastChunk " + isFinish);
            HttpPost httpPost = new HttpPost(mResumableSessionUrl);
            // The final chunk sends "upload, finalize", which closes the session; earlier chunks
            // send only "upload".
            String command = isFinish ? "upload, finalize" : "upload";
            httpPost.addHeader("X-Goog-Upload-Command", command);
            httpPost.addHeader("X-Goog-Upload-Offset", String.valueOf(offset));

            ByteArrayOutputStream bos = null;
            RandomAccessFile inputFile = null;
            try {
                inputFile = new RandomAccessFile(new File(mShareResourcesParams.mFilePath), "r");
                inputFile.seek(offset);
                int needReadSize = (int) Math.min(inputFile.length() - offset, uploadSize);
                bos = new ByteArrayOutputStream(needReadSize);
                byte[] data = new byte[1024 * 1024];
                int length;
                while (bos.size() < needReadSize && (length = inputFile.read(data)) != -1) {
                    bos.write(data, 0, length);
                }
            } catch (IOException e) {
                sLogger.e("resumable upload file fail for output file IOException!");
                sLogger.e(e.getMessage());
                closeBos(inputFile, bos, "resumable upload file close stream IOException for output file");
                return -21110;
            }

            // The whole chunk, up to 2 MiB, is held in memory as the request body.
            httpPost.setEntity(new ByteArrayEntity(bos.toByteArray()));

            DefaultHttpClient httpClient = new DefaultHttpClient();
            String uploadCallback = null;
            try {
                HttpResponse response = httpClient.execute(httpPost);

                uploadCallback = EntityUtils.toString(response.getEntity());
                sLogger.i("resumble upload file data result: " + uploadCallback);
                // A non-200 response gives -21112 with the HTTP status, and an IOException gives
                // -21111. The finally block closes the file in every case, success included.
                if (response.getStatusLine().getStatusCode() != 200) {
                    sLogger.e("resumable upload file fail!");
                    mSubErrorCode = response.getStatusLine().getStatusCode();
                    return -21112;
                } else {
                    return 0;
                }
            } catch (IOException e) {
                sLogger.e("resumable upload file fail for http request IOException!");
                sLogger.e(e.getMessage());
                return -21111;
            } finally {
                closeBos(inputFile, bos, "resumable upload file close stream IOException for http request");
            }
        }

        /**
         * Closes the file and the buffer, logging rather than throwing if closing fails; closing a
         * ByteArrayOutputStream has no effect.
         */
        private void closeBos(RandomAccessFile inputFile, ByteArrayOutputStream bos, String msg) {
            try {
                sLogger.d("close stream");
                if (null != inputFile) {
                    inputFile.close();
                }
                if (null != bos) {
                    bos.close();
                }
            } catch (IOException e) {
                sLogger.e(msg);
                sLogger.e(e.getMessage());
            }
        }

        /**
         * Any file that isJpegOrPng accepts goes to the photo endpoint. Every other file goes to
         * the photoSequence endpoint.
         */
        private String getRequestUploadUrl() {
            return FrameworksSystemUtils.isJpegOrPng(mShareResourcesParams.mFilePath) ? URL_GOOGLE_STREET_VIEW_REQUEST_UPLOAD_URL_FOR_PHOTO : URL_GOOGLE_STREET_VIEW_REQUEST_UPLOAD_URL_FOR_VIDEO;
        }

        /**
         * Any file that isJpegOrPng accepts is declared image/jpeg, and every other file
         * video/mp4.
         */
        private String getResumableUploadContentType() {
            return FrameworksSystemUtils.isJpegOrPng(mShareResourcesParams.mFilePath) ? "image/jpeg" : "video/mp4";
        }
    }

    /**
     * Sends a single JSON POST describing the uploaded resource. It uses the same convention as
     * the upload task: the return code, mSubErrorCode set to the HTTP status only on a non-200
     * response, and the same callbacks.
     */
    private class GoogleStreetViewUploadMetaDataAsyncTask extends AsyncTask<String, Float, Integer> {

        private IThirdPlatformApi.ShareResourcesParams mShareResourcesParams;
        private IUploadMetaDataListener mUploadMetaDataListener;
        private int mSubErrorCode = -1;
        private String mUploadUrl;

        public GoogleStreetViewUploadMetaDataAsyncTask(IThirdPlatformApi.ShareResourcesParams shareResourcesParams, String uploadUrl, IUploadMetaDataListener uploadMetaDataListener) {
            mUploadMetaDataListener = uploadMetaDataListener;
            mShareResourcesParams = shareResourcesParams;
            mUploadUrl = uploadUrl;
        }

        @Override
        protected void onPostExecute(Integer result) {
            sLogger.i("onPostExecute");

            if (result == 0) {
                if (mUploadMetaDataListener != null) {
                    mUploadMetaDataListener.onSuccess();
                }
            } else {
                if (mUploadMetaDataListener != null) {
                    mUploadMetaDataListener.onFail(result, mSubErrorCode, "");
                }
            }
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            if (mUploadMetaDataListener != null) {
                mUploadMetaDataListener.onProgress(values[0]);
            }
        }

        @Override
        protected void onCancelled(Integer integer) {
            if (mUploadMetaDataListener != null) {
                mUploadMetaDataListener.onCancel();
            }

            super.onCancelled(integer);
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Progress jumps to 1 before the request is sent, so a failure can still follow a full
            // progress bar.
            publishProgress(1f);
            return isCancelled() ? -21105 : uploadMetadata();
        }

        /**
         * Builds the JSON, posts it with the bearer token, and maps the outcome to a code. It
         * returns 0 for a 200 response, -21113 with the status for any other response, -21114 if
         * building the JSON fails, and -21115 on an IOException.
         */
        private int uploadMetadata() {
            sLogger.d("uploadMetadata");
            try {
                HttpPost httpPost = new HttpPost(getUploadMetaDataUrl());
                httpPost.addHeader("Authorization",
                        "Bearer " + GoogleStreetViewManager.getInstance().mToken);

                JSONObject jsonObject = getMetaDataJSONObject();
                sLogger.i("jsonStr: " + jsonObject.toString());
                StringEntity stringEntity = new StringEntity(jsonObject.toString());
                stringEntity.setContentType("text/json");
                stringEntity.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                httpPost.setEntity(stringEntity);

                HttpClient httpClient = new DefaultHttpClient();
                HttpResponse response = httpClient.execute(httpPost);

                String metaDataResponse = EntityUtils.toString(response.getEntity());
                sLogger.i("response metadata string: " + metaDataResponse);

                if (response.getStatusLine().getStatusCode() == 200) {
                    return 0;
                } else {
                    sLogger.e("upload metadata fail!");
                    mSubErrorCode = response.getStatusLine().getStatusCode();
                    return -21113;
                }
            } catch (JSONException e) {
                sLogger.e("upload metadata fail for JSONException!");
                sLogger.e(e.getMessage());
                return -21114;
            } catch (IOException e) {
                sLogger.e("upload metadata fail for IOException!");
                sLogger.e(e.getMessage());
                return -21115;
            }
        }

        /**
         * Photos get the upload reference, a pose with a fixed heading of 105 and the params'
         * latitude and longitude, and captureTime seconds computed as mCaptureTime / 1000. Videos
         * get the upload reference and a captureTimeOverride taken from the first GPS entry's
         * time, so mGpsList needs at least one entry for get(0). They also get one timeline item
         * per GPS entry, plus face and licence-plate blurring.
         */
        private JSONObject getMetaDataJSONObject() throws JSONException {
            JSONObject metaDataObject = new JSONObject();
            if (FrameworksSystemUtils.isJpegOrPng(mShareResourcesParams.mFilePath)) {
                JSONObject uploadReferenceObject = new JSONObject();
                uploadReferenceObject.put("uploadUrl", mUploadUrl);
                metaDataObject.put("uploadReference", uploadReferenceObject);

                JSONObject poseObject = new JSONObject();
                poseObject.put("heading", 105);

                JSONObject latLngPairObjct = new JSONObject();
                latLngPairObjct.put("latitude", mShareResourcesParams.mLatitude);
                latLngPairObjct.put("longitude", mShareResourcesParams.mLongitude);
                poseObject.put("latLngPair", latLngPairObjct);

                metaDataObject.put("pose", poseObject);

                JSONObject capureTimeObject = new JSONObject();
                capureTimeObject.put("seconds", mShareResourcesParams.mCaptureTime / 1000);
                metaDataObject.put("captureTime", capureTimeObject);
            } else {
                JSONObject uploadReferenceObject = new JSONObject();
                uploadReferenceObject.put("uploadUrl", mUploadUrl);
                metaDataObject.put("uploadReference", uploadReferenceObject);

                metaDataObject.put("captureTimeOverride",
                        getFormatTime(mShareResourcesParams.mGpsList.get(0).mUTCTime));
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < mShareResourcesParams.mGpsList.size(); i++) {
                    IThirdPlatformApi.GPSData gpsData = mShareResourcesParams.mGpsList.get(i);
                    JSONObject timeLineItem = new JSONObject();

                    JSONObject latLngPairObjct = new JSONObject();
                    latLngPairObjct.put("latitude", gpsData.mLatitude);
                    latLngPairObjct.put("longitude", gpsData.mLongitude);
                    timeLineItem.put("latLngPair", latLngPairObjct);

                    // The altitude field is filled from mGeoidUndulation, not from a separate
                    // altitude value.
                    timeLineItem.put("altitude", gpsData.mGeoidUndulation);

                    // Each GPS time goes through getFormatTime, so the timestamp is sent as a UTC
                    // ISO-8601 string, not as a number.
                    timeLineItem.put("gpsRecordTimestampUnixEpoch",
                            getFormatTime(gpsData.mUTCTime));

                    jsonArray.put(timeLineItem);
                }
                metaDataObject.put("rawGpsTimeline", jsonArray);

                JSONObject blurringOptionsObject = new JSONObject();
                blurringOptionsObject.put("blurFaces", true);
                blurringOptionsObject.put("blurLicensePlates", true);
                metaDataObject.put("blurringOptions", blurringOptionsObject);

            }

            return metaDataObject;
        }

        /**
         * Chooses the metadata endpoint with the same isJpegOrPng test used for the upload URL, so
         * both stages always agree on the photo or video path.
         */
        private String getUploadMetaDataUrl() {
            return FrameworksSystemUtils.isJpegOrPng(mShareResourcesParams.mFilePath) ? URL_GOOGLE_STREET_VIEW_UPLOAD_METADATA_FOR_PHOTO : URL_GOOGLE_STREET_VIEW_UPLOAD_METADATA_FOR_VIDEO;
        }
    }

}
