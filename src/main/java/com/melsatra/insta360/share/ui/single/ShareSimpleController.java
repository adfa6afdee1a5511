/*
 * Runs the sharing of one work as a chain of asynchronous steps: request an upload key, check the
 * storage server, upload each share item in chunks, then create a post. Each step is started by
 * goOn and finished by an EventBus handler on the main thread, which ignores events for other ids,
 * stores results in the shared ShareSimpleParams and calls goOn with the next step. Any nonzero
 * error code ends the chain with a result event. A progress runnable posted on mHandler receives
 * the real progress, computed as bytes uploaded over mTotalSize. Callers construct the controller,
 * which registers it on EventBus, call start, and later call destroy to unregister.
 */
package com.melsatra.insta360.share.ui.single;

import android.os.Handler;
import android.os.Message;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.asset.Gps;
import com.melsatra.insta360.frameworks.event.UploadAppendResultEvent;
import com.melsatra.insta360.frameworks.event.UploadProgressEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.manager.UploadManager;
import com.melsatra.insta360.frameworks.model.manager.params.UploadParams;
import com.melsatra.insta360.frameworks.util.OverAllFakeProgressRunnable;
import com.melsatra.insta360.share.event.ShareCheckAliyunResultEvent;
import com.melsatra.insta360.share.event.ShareCreatePostEvent;
import com.melsatra.insta360.share.event.ShareRequestUploadKeyResultEvent;
import com.melsatra.insta360.share.event.ShareSingleOverAllProgressEvent;
import com.melsatra.insta360.share.event.ShareSingleOverAllResultEvent;
import com.melsatra.insta360.share.model.GpsInfo;
import com.melsatra.insta360.share.model.ShareItem;
import com.melsatra.insta360.share.model.ShareManager;
import com.melsatra.insta360.share.model.network.result.struct.ApiSharePost;
import com.melsatra.insta360.share.model.network.result.struct.ApiShareWork;
import com.melsatra.insta360.share.model.single.ShareSimpleParams;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareSimpleController {

    private static Logger sLogger = Logger.getLogger(ShareSimpleController.class);

    /**
     * Id of the current run; every handler drops events with a different id. stop() sets it to -2,
     * so results that still carry the old id no longer match.
     */
    private int mEventId;
    private ShareSimpleParams mShareSimpleParams;

    /**
     * Bytes left to upload when the run starts, counting only items flagged mNeedUpload from the
     * current index on; it is the denominator of mRealProgress.
     */
    private long mTotalSize;
    /**
     * Index the run resumed from, so getCurSize counts finished items only from here and progress
     * restarts near 0 after a resume.
     */
    private int mStartUploadIndex;

    /**
     * Fraction of mTotalSize uploaded, normally 0 to 1; passed to the progress runnable.
     */
    private float mRealProgress;
    private OverAllFakeProgressRunnable mOverAllFakeProgressRunnable;

    /**
     * Handler(Callback) binds to the looper of the constructing thread, so the controller must be
     * built on a thread that has one, such as the main thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // overall progress message
                case 65281: {
                    // msg.obj must hold a Float; the cast unboxes it. The case needs no break
                    // because it is the last one.
                    sendAirShareSingleOverAllProgressEvent(mEventId, (float) msg.obj);
                }
            }
            // Returning true marks every message as handled, including codes with no case.
            return true;
        }
    });

    /**
     * The params object is kept and mutated in place (step, index, upload item, cover), so its
     * state survives stop() and lets a later start() resume.
     */
    public ShareSimpleController(ShareSimpleParams shareSimpleParams) {
        mShareSimpleParams = shareSimpleParams;
        EventBus.getDefault().register(this);
    }

    /**
     * Passing null removes every pending callback and message, including the posted progress
     * runnable.
     */
    public void destroy() {
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacksAndMessages(null);
    }

    private String getLogPrefix() {
        return "Status: " + mShareSimpleParams.mShareStep.toString() + ", " +
                "mUploadIndex: " + mShareSimpleParams.mUploadIndex + ". ";
    }

    /**
     * Resumes from whatever step and upload index the params already hold; the total is recomputed
     * from that index, so already finished items are left out.
     */
    public void start(int eventId) {
        mEventId = eventId;
        mRealProgress = 0;
        if (mOverAllFakeProgressRunnable != null) {
            mOverAllFakeProgressRunnable.setRealProgress(mRealProgress);
        }
        mStartUploadIndex = mShareSimpleParams.mUploadIndex;
        mTotalSize = getTotalSize(mShareSimpleParams);
        startOverAllFakeProgressRunnable();
        // The stored step is used rather than the first one, so a run stopped during upload
        // continues uploading instead of requesting a new key.
        goOn(mShareSimpleParams.mShareStep);
    }

    /**
     * Records the step before dispatching, so handlers and log lines see it. Each case except
     * TO_UPLOAD sends one network request whose result arrives in a matching handler; TO_UPLOAD
     * calls startUpload directly. Steps with no case do nothing.
     */
    private void goOn(ShareSimpleParams.ShareStep shareStep) {
        mShareSimpleParams.mShareStep = shareStep;
        switch (mShareSimpleParams.mShareStep) {
            case TO_REQUEST_UPLOAD_KEY: {
                sLogger.d(getLogPrefix() + "goOn(): requestUploadKey");
                // Only the first item's file name is sent; the exist flag in the reply then
                // decides the upload plan for all items.
                ShareManager.getInstance().requestUploadKey(mEventId,
                        new String[]{mShareSimpleParams.mShareItemSingles[0].getFileMd5Name()});
                break;
            }
            case TO_CHECK_ALIYUN_SERVER: {
                sLogger.d(getLogPrefix() + "goOn(): checkAliyunServer");
                ShareManager.getInstance().checkAliyunServer(mEventId, mShareSimpleParams.mUploadStorage);
                break;
            }
            case TO_UPLOAD: {
                sLogger.d(getLogPrefix() + "goOn(): startUpload");
                startUpload();
                break;
            }
            case TO_CREATE_POST: {
                sLogger.d(getLogPrefix() + "goOn(): buildCreatePostParams");
                ApiSharePost requestParams = buildCreatePostParams(mShareSimpleParams);
                sLogger.d("create post share params: " + requestParams.toString());
                ShareManager.getInstance().createPost(mEventId, requestParams);
                break;
            }
            default:
                break;
        }
    }

    public void stop() {
        stopUpload();
        stopOverAllFakeProgressRunnable();
        mEventId = -2;
    }

    // REQUEST UPLOAD KEY
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareRequestUploadKeyResultEvent(ShareRequestUploadKeyResultEvent event) {
        // Events from other controllers or from a stopped run are ignored.
        if (mEventId != event.getEventId()) {
            return;
        }
        if (event.getErrorCode() != 0) {
            sLogger.d(getLogPrefix() + "request upload key fail");
            sendAirShareSingleOverAllResultEvent(event.getEventId(),
                    event.getErrorCode(), event.getError(), "");
        } else {
            sLogger.d(getLogPrefix() + "request upload key success, UploadItem.exist " + event.getUploadItem().exist);
            mShareSimpleParams.mUploadStorage = event.getUploadStorage();
            mShareSimpleParams.mUploadItem = event.getUploadItem();
            // If the server already has the file, only Cover items are uploaded. With items
            // Original and Cover and exist true, Original gets mNeedUpload false and Cover true;
            // with exist false both are true.
            if (mShareSimpleParams.mUploadItem.exist) {
                for (ShareItem i : mShareSimpleParams.mShareItemSingles) {
                    i.getShareItemParams().mNeedUpload = (i.getType() == ShareItem.Type.Cover) ? true : false;
                }
            } else {
                for (ShareItem i : mShareSimpleParams.mShareItemSingles) {
                    i.getShareItemParams().mNeedUpload = true;
                }
            }

            mShareSimpleParams.mCover = event.getApiCover();
            // Recomputed because the mNeedUpload flags set above change which items count toward
            // the total.
            mTotalSize = getTotalSize(mShareSimpleParams);
            goOn(ShareSimpleParams.ShareStep.TO_CHECK_ALIYUN_SERVER);
        }
    }

    // CHECK ALIYUN
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareCheckAliyunResultEvent(ShareCheckAliyunResultEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }
        if (event.getErrorCode() != 0) {
            sLogger.d(getLogPrefix() + "check aliyun fail");
            sendAirShareSingleOverAllResultEvent(event.getEventId(),
                    event.getErrorCode(), event.getError(), "");
        } else {
            sLogger.d(getLogPrefix() + "check aliyun success");
            goOn(ShareSimpleParams.ShareStep.TO_UPLOAD);
        }
    }

    // UPLOAD
    private void startUpload() {
        // While the index is inside the array, items not needing upload are skipped by advancing
        // the index and re-entering goOn, which calls back here because the step is still
        // TO_UPLOAD. Past the last item, the chain moves to creating the post.
        if (mShareSimpleParams.mUploadIndex < mShareSimpleParams.mShareItemSingles.length) {
            ShareItem shareItem = mShareSimpleParams.mShareItemSingles[mShareSimpleParams.mUploadIndex];
            if (!shareItem.getShareItemParams().mNeedUpload) {
                mShareSimpleParams.mUploadIndex++;
                goOn(mShareSimpleParams.mShareStep);
            } else {
                UploadParams uploadParams = shareItem.buildUploadParams(mShareSimpleParams.mUploadStorage,
                        mShareSimpleParams.getUploadUrl(shareItem.getType()),
                        new File(shareItem.getShareItemParams().mTargetPath).length());
                File uploadFile = new File(uploadParams.mFilePath);
                // 4 * 1024 * 1024 is 4,194,304 bytes per chunk.
                uploadParams.mUploadSizePerTime = 4 * 1024 * 1024; // 单次最大上传量
                sLogger.d(getLogPrefix() + "really start upload, current file size is "
                        + (uploadFile.exists() ? uploadFile.length() : 0));
                // The chunk's result arrives in onUploadResultEvent, and its progress in
                // onUploadProgressEvent.
                UploadManager.getInstance().appendUpload(mEventId, uploadParams);
            }
        } else {
            sLogger.d(getLogPrefix() + "upload finish, ShareStep to TO_CREATE_POST");
            goOn(ShareSimpleParams.ShareStep.TO_CREATE_POST);
        }
    }

    /**
     * The bounds check skips the reset once every item is uploaded and the index equals the array
     * length.
     */
    private void stopUpload() {
        sLogger.d(getLogPrefix() + "stop upload");
        UploadManager.getInstance().stopUpload(mEventId);
        // 将当前项的UploadNextPosition重置为0，下次从头完整上传
        if (mShareSimpleParams.mUploadIndex < mShareSimpleParams.mShareItemSingles.length) {
            mShareSimpleParams.mShareItemSingles[mShareSimpleParams.mUploadIndex].setUploadNextPosition(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadResultEvent(UploadAppendResultEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }
        ShareItem shareItem = mShareSimpleParams.mShareItemSingles[mShareSimpleParams.mUploadIndex];
        if (event.getErrorCode() != 0) {
            sLogger.d(getLogPrefix() + "upload fail or cancel");
            sendAirShareSingleOverAllResultEvent(event.getEventId(),
                    event.getErrorCode(), event.getError(), "");
        } else {
            // The step stays TO_UPLOAD, so goOn re-enters startUpload for the same item until the
            // reported position reaches the file size. For a 10 MiB file, positions of 4 MiB and 8
            // MiB leave the index unchanged; a position of 10 MiB or more advances to the next
            // item.
            shareItem.setUploadNextPosition(event.getNextPosition());
            long uploadSize = shareItem.getUploadNextPosition();
            long fileSize = new File(shareItem.getShareItemParams().mTargetPath).length();
            sLogger.d(getLogPrefix() + "fileSize " + fileSize + ", uploadSize " + uploadSize);
            if (uploadSize >= fileSize) {
                sLogger.d(getLogPrefix() + "upload success (all uploaded)");
                mShareSimpleParams.mUploadIndex++;
            }
            goOn(mShareSimpleParams.mShareStep);
        }
    }

    // CREATE POST
    private ApiSharePost buildCreatePostParams(ShareSimpleParams shareSimpleParams) {

        ShareItem mShareOriginal = mShareSimpleParams.getShareItemSingle(ShareItem.Type.Original);

        GpsInfo gpsInfo = null;
        // GPS of the first work becomes both the item's gps and the post's share_gps; mWorkList
        // must hold at least one work.
        Gps gps = mShareSimpleParams.mWorkList.get(0).getGps();
        if (gps != null) {
            gpsInfo = new GpsInfo(gps.getAltitude(), gps.getLongitude(), gps.getLatitude());
        }

        ApiShareWork apiShareWork = new ApiShareWork();
        // Pano and photo gives "photo", pano and video "video", non-pano photo "photo2d", non-pano
        // video "video2d".
        if (mShareSimpleParams.mIsOutputAsPano) {
            apiShareWork.type = shareSimpleParams.mIsOutputAsPhoto ? "photo" : "video";
        } else {
            apiShareWork.type = shareSimpleParams.mIsOutputAsPhoto ? "photo2d" : "video2d";
        }
        apiShareWork.identifier = shareSimpleParams.mUploadItem.identifier;
        apiShareWork.md5 = shareSimpleParams.mUploadItem.md5;
        apiShareWork.device_type = FrameworksApplication.getInstance().getFrameworksConfig()
                .getAppNameForRequest();
        apiShareWork.device_serial = shareSimpleParams.mWorkList.get(0).getSerial();
        apiShareWork.gps = gpsInfo;
        // Collects GPS from every work, skipping works with none, so all_gps can be an empty list.
        List<GpsInfo> gpsInfos = new ArrayList<>();
        for (IWork work : shareSimpleParams.mWorkList) {
            Gps workGps = work.getGps();
            if (workGps != null) {
                GpsInfo workGpsInfo = new GpsInfo(
                        workGps.getAltitude(),
                        workGps.getLongitude(),
                        workGps.getLatitude()
                );
                gpsInfos.add(workGpsInfo);
            }
        }
        apiShareWork.all_gps = gpsInfos;
        apiShareWork.storage = shareSimpleParams.mUploadStorage.storageName;
        apiShareWork.capture_time = shareSimpleParams.mWorkList.get(0).getCreationTime();
        // Size and duration come from the Original item's local file and params, even when only
        // the cover was uploaded.
        apiShareWork.size = (int) new File(mShareOriginal.getShareItemParams().mTargetPath).length();
        apiShareWork.duration = (int) mShareOriginal.getShareItemParams().mDuration;

        ApiSharePost postParams = new ApiSharePost();
        postParams.share_source = FrameworksApplication.getInstance().getFrameworksConfig()
                .getAppNameForRequest();
        postParams.isPublic = true;
        postParams.title = shareSimpleParams.mTitle;
        // mCover was set from the upload-key result, so the key step must have completed earlier
        // for these params.
        postParams.cover = shareSimpleParams.mCover.url;
        // The first array element is passed as height and the second as width.
        postParams.cover_shape = getCoverShape(shareSimpleParams.mCoverShape[0],
                shareSimpleParams.mCoverShape[1]);
        postParams.platform = "community";
        postParams.bgm = -1;
        postParams.activity = -1;
        postParams.share_gps = gpsInfo;
        postParams.items = Collections.singletonList(apiShareWork);
        postParams.cover_flag = shareSimpleParams.mIsCustomizeCover ? 1 : 0;
        return postParams;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareCreatePostEvent(ShareCreatePostEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }
        if (event.getErrorCode() != 0) {
            sLogger.d(getLogPrefix() + "create post fail");
            sendAirShareSingleOverAllResultEvent(event.getEventId(),
                    event.getErrorCode(), event.getError(), "");
        } else {
            sLogger.d(getLogPrefix() + "create post success");
            // Success is reported with errorCode 0 and an error value of -1.
            sendAirShareSingleOverAllResultEvent(mEventId, 0, -1, "");
        }
    }

    // Over-All-Progress
    private void startOverAllFakeProgressRunnable() {
        // A new runnable is created on each start and posted at once; the field then refers to it
        // for setRealProgress and removal.
        mOverAllFakeProgressRunnable = new OverAllFakeProgressRunnable(mHandler);
        mHandler.post(mOverAllFakeProgressRunnable);
    }

    private void stopOverAllFakeProgressRunnable() {
        // Removes only pending posts of the current runnable; other handler messages stay queued.
        mHandler.removeCallbacks(mOverAllFakeProgressRunnable);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadProgressEvent(UploadProgressEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }
        int uploadProgress = event.getProgress();
        // The cast to float before dividing keeps the fraction: 35 MB done of a 40 MB total gives
        // 0.875.
        mRealProgress = (float) getCurSize(mShareSimpleParams, uploadProgress) / mTotalSize;
        if (mOverAllFakeProgressRunnable != null) {
            mOverAllFakeProgressRunnable.setRealProgress(mRealProgress);
        }
    }

    /**
     * Bytes of earlier items since start() that needed upload, plus the current item scaled by progress as a
     * percent 0–100. With items of 30 MB and 10 MB, index 1 and progress 50: 30 + 5 = 35 MB.
     * Multiplying before dividing keeps the remainder. Returns 0 once the index is past the last
     * item.
     */
    private long getCurSize(ShareSimpleParams shareSimpleParams, int progress) {
        long curSize = 0;
        if (shareSimpleParams.mUploadIndex < shareSimpleParams.mShareItemSingles.length) {
            for (int i = mStartUploadIndex; i < shareSimpleParams.mUploadIndex; i++) {
                if (shareSimpleParams.mShareItemSingles[i].getShareItemParams().mNeedUpload) {
                    curSize += new File(shareSimpleParams.mShareItemSingles[i].getShareItemParams().mTargetPath).length();
                }
            }
            curSize += new File(shareSimpleParams.mShareItemSingles[shareSimpleParams.mUploadIndex]
                    .getShareItemParams().mTargetPath).length() * progress / 100;
        }
        return curSize;
    }

    /**
     * Sums the files from the current index that need upload. With items of 30 MB (needs upload),
     * 5 MB (does not) and 10 MB (needs upload) at index 0, the total is 40 MB.
     */
    private long getTotalSize(ShareSimpleParams shareSimpleParams) {
        long totalSize = 0;
        for (int i = shareSimpleParams.mUploadIndex; i < shareSimpleParams.mShareItemSingles.length; i++) {
            if (shareSimpleParams.mShareItemSingles[i].getShareItemParams().mNeedUpload) {
                totalSize += new File(shareSimpleParams.mShareItemSingles[i].getShareItemParams().mTargetPath).length();
            }
        }
        return totalSize;
    }

    /**
     * Progress events always carry errorCode 0; failures are reported only through result events.
     */
    private void sendAirShareSingleOverAllProgressEvent(int eventId, float progress) {
        ShareSingleOverAllProgressEvent airShareSingleOverAllProgressEvent = new ShareSingleOverAllProgressEvent(eventId);
        airShareSingleOverAllProgressEvent.setErrorCode(0);
        airShareSingleOverAllProgressEvent.setProgress(progress);
        EventBus.getDefault().post(airShareSingleOverAllProgressEvent);
    }

    /**
     * On success only the progress runnable stops, since uploading is done. On failure stop() also
     * cancels the upload, resets the current item's position and sets mEventId to -2. The event
     * still carries the id passed in, which callers read before stop() runs.
     */
    private void sendAirShareSingleOverAllResultEvent(int eventId, int errorCode, int error, String errorMsg) {
        if (errorCode == 0) {
            stopOverAllFakeProgressRunnable();
        } else {
            stop();
        }
        ShareSingleOverAllResultEvent airShareSingleOverAllResultEvent = new ShareSingleOverAllResultEvent(eventId);
        airShareSingleOverAllResultEvent.setErrorCode(errorCode);
        airShareSingleOverAllResultEvent.setError(error);
        airShareSingleOverAllResultEvent.setErrorMsg(errorMsg);
        EventBus.getDefault().post(airShareSingleOverAllResultEvent);
    }

    /**
     * Only the listed height and width pairs map to their own shape; any other pair, for example
     * 16 and 16, falls back to SHAPE_1_1.
     */
    private String getCoverShape(int height, int width) {
        if (height == 1 && width == 1) {
            return "SHAPE_1_1";
        } else if (height == 3 && width == 1) {
            return "SHAPE_3_1";
        } else if (height == 4 && width == 3) {
            return "SHAPE_4_3";
        } else if (height == 16 && width == 9) {
            return "SHAPE_16_9";
        } else if (height == 9 && width == 16) {
            return "SHAPE_9_16";
        } else if (height == 47 && width == 20) {
            return "SHAPE_47_20";
        } else {
            return "SHAPE_1_1";
        }
    }

}
