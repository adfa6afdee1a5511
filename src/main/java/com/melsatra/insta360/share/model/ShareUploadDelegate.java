/*
 * Drives one community share as an event-driven state machine over a ShareParams: goOn performs
 * the step stored in mShareStep, and each EventBus result handler checks the event id, records the
 * server reply and calls goOn with the next step. The order is request upload key, check the
 * storage server, upload the items one at a time, then create the post; a nonzero error code at
 * any step stops the chain and posts a failure result. A fake-progress runnable on mHandler turns
 * real byte progress into periodic progress events. The constructor registers with EventBus, so
 * destroy must be called to unregister.
 */
package com.melsatra.insta360.share.model;

import android.os.Handler;
import android.os.Message;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.asset.Gps;
import com.melsatra.insta360.frameworks.event.UploadAppendResultEvent;
import com.melsatra.insta360.frameworks.event.UploadProgressEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.manager.UploadManager;
import com.melsatra.insta360.frameworks.model.manager.params.UploadParams;
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams;
import com.melsatra.insta360.frameworks.ui.player.project.IProjectParams;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.util.OverAllFakeProgressRunnable;
import com.melsatra.insta360.share.event.ShareCheckAliyunResultEvent;
import com.melsatra.insta360.share.event.ShareCreatePostEvent;
import com.melsatra.insta360.share.event.ShareRequestUploadKeyResultEvent;
import com.melsatra.insta360.share.event.ShareSingleOverAllProgressEvent;
import com.melsatra.insta360.share.event.ShareSingleOverAllResultEvent;
import com.melsatra.insta360.share.model.network.result.CreatePostResultData;
import com.melsatra.insta360.share.model.network.result.struct.ApiGpsInfo;
import com.melsatra.insta360.share.model.network.result.struct.ApiSharePost;
import com.melsatra.insta360.share.model.network.result.struct.ApiShareWork;
import com.melsatra.insta360.share.model.shareExportItem.ExportItem;
import com.melsatra.insta360.share.model.shareUploadItem.CommunityUploadItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareUploadDelegate {

    private static Logger sLogger = Logger.getLogger(ShareUploadDelegate.class);

    private ShareParams mShareParams;
    /**
     * Ties incoming events to this share; stop sets it to -2 so replies still arriving for the old
     * id are ignored.
     */
    private int mEventId;
    private OnUploadComplete mOnUploadComplete;
    /**
     * Created without a Looper argument, so it runs on the thread that constructs the delegate;
     * both the fake-progress runnable and its progress messages pass through it.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // overall progress message posted by OverAllFakeProgressRunnable
            if (msg.what == OverAllFakeProgressRunnable.MSG_UPDATE_PROGRESS) {
                sendAirShareSingleOverAllProgressEvent(mEventId, (Float) msg.obj);
            }
            return true;
        }
    });
    /**
     * Byte total of the items flagged mNeedUpload; it is recomputed after the upload-key reply,
     * because that reply rewrites the flags.
     */
    private long mTotalSize;
    private OverAllFakeProgressRunnable mOverAllFakeProgressRunnable;
    /**
     * Fraction of mTotalSize uploaded so far, passed to the fake-progress runnable.
     */
    private float mRealProgress;

    public ShareUploadDelegate(ShareParams shareParams) {
        mShareParams = shareParams;
        EventBus.getDefault().register(this);
    }

    private String getLogPrefix() {
        return "Status: " + mShareParams.mShareStep.toString() + ", " +
                "mUploadIndex: " + mShareParams.mUploadIndex + ". ";
    }

    /**
     * The step is stored before acting, so a later start resumes here. TO_UPLOAD re-enters goOn
     * through startUpload for each skipped item and after each upload result, so the upload queue
     * is a chain of goOn calls rather than a loop.
     */
    private void goOn(ShareParams.ShareStep shareStep) {
        mShareParams.mShareStep = shareStep;

        switch (mShareParams.mShareStep) {
            case TO_REQUEST_UPLOAD_KEY:
                sLogger.d(getLogPrefix() + "goOn(): requestUploadKey");
                // Keys are requested for a single name derived from the first item's export image
                // and video params.
                ShareManager.getInstance().requestUploadKey(mEventId,
                        new String[]{ShareUtils.getFileMd5Name(mShareParams.mCommunityUploadItemSingles[0].getExportItem().mIExportImageParams,
                                mShareParams.mCommunityUploadItemSingles[0].getExportItem().mIExportVideoParams)});
                break;
            case TO_CHECK_ALIYUN_SERVER:
                sLogger.d(getLogPrefix() + "goOn(): checkAliyunServer");
                ShareManager.getInstance().checkAliyunServer(mEventId, mShareParams.mUploadStorage);
                break;
            case TO_UPLOAD:
                sLogger.d(getLogPrefix() + "goOn(): startUpload");
                startUpload();
                break;
            case TO_CREATE_POST:
                sLogger.d(getLogPrefix() + "goOn(): buildCreatePostParams");
                ApiSharePost apiSharePost = buildCreatePostParams(mShareParams);
                sLogger.d("create post share params: " + apiSharePost.toString());
                ShareManager.getInstance().createPost(mEventId, apiSharePost);
                break;
            default:
                break;
        }
    }

    /**
     * Resumes from the stored mShareStep and mUploadIndex rather than from the beginning. The
     * total covers every item flagged mNeedUpload, including those before mUploadIndex.
     */
    public void start(int eventId) {
        mEventId = eventId;
        mRealProgress = 0;
        // Resets the old runnable's progress before startOverAllFakeProgressRunnable replaces it
        // with a new one.
        if (mOverAllFakeProgressRunnable != null) {
            mOverAllFakeProgressRunnable.setRealProgress(mRealProgress);
        }
        // Uses the flags as they stand now; on a fresh share the key reply recomputes this total
        // once it changes the flags.
        mTotalSize = getTotalSize(mShareParams);
        startOverAllFakeProgressRunnable();
        goOn(mShareParams.mShareStep);
    }

    /**
     * Cancels the running upload, makes the current item restart from byte 0, halts fake progress
     * and detaches the event id; the EventBus registration stays, so start can be called again.
     */
    public void stop() {
        stopUpload();
        stopOverAllFakeProgressRunnable();
        mEventId = -2;
    }

    /**
     * After this call no events reach the object and pending handler messages and runnables are
     * dropped.
     */
    public void destroy() {
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacksAndMessages(null);
    }

    public void setOnUploadComplete(OnUploadComplete onUploadComplete) {
        mOnUploadComplete = onUploadComplete;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareRequestUploadKeyResultEvent(ShareRequestUploadKeyResultEvent event) {
        // Drops events belonging to another share or arriving after stop.
        if (mEventId != event.getEventId()) {
            return;
        }

        if (event.getErrorCode() != 0) {
            sLogger.d(getLogPrefix() + "request upload key fail");
            sendAirShareSingleOverAllResultEvent(event.getEventId(), event.getErrorCode(), event.getError(), "");
            return;
        }

        sLogger.d(getLogPrefix() + "request upload key success, UploadItem.exist " + event.getUploadItem().exist);

        mShareParams.mUploadStorage = event.getUploadStorage();
        mShareParams.mUploadItem = event.getUploadItem();

        // 需要上传的文件也许存在
        if (mShareParams.mUploadItem.exist) {
            // 只需要上传封面图
            for (CommunityUploadItem item : mShareParams.mCommunityUploadItemSingles) {
                // When the server already has the media, only the Cover item stays flagged, and
                // startUpload skips every other item.
                item.mNeedUpload = (item.getType() == ExportItem.Type.Cover);
            }
        } else {
            // 其他文件还是需要的
            for (CommunityUploadItem item : mShareParams.mCommunityUploadItemSingles) {
                item.mNeedUpload = true;
            }
        }

        mShareParams.mCover = event.getApiCover();
        // Must follow the flag changes; with an existing upload, only the cover file's size counts
        // toward the total.
        mTotalSize = getTotalSize(mShareParams);

        goOn(ShareParams.ShareStep.TO_CHECK_ALIYUN_SERVER);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareCheckAliyunResultEvent(ShareCheckAliyunResultEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }

        if (event.getErrorCode() != 0) {
            sLogger.d(getLogPrefix() + "check aliyun fail");
            sendAirShareSingleOverAllResultEvent(event.getEventId(), event.getErrorCode(), event.getError(), "");
            return;
        }

        sLogger.d(getLogPrefix() + "check aliyun success");
        goOn(ShareParams.ShareStep.TO_UPLOAD);
    }

    /**
     * Handles one position of the queue per call: an unflagged item advances the index and
     * re-enters goOn, and a flagged item gets one upload queued with UploadManager;
     * onUploadResultEvent decides whether the index moves. Past the last item it switches to
     * TO_CREATE_POST.
     */
    private void startUpload() {
        // 上传队列
        if (mShareParams.mUploadIndex < mShareParams.mCommunityUploadItemSingles.length) {
            // 判断当前任务完成，否则继续当前任务
            CommunityUploadItem item = mShareParams.mCommunityUploadItemSingles[mShareParams.mUploadIndex];

            // 不需要上传当前文件，继续下一个任务
            if (!item.mNeedUpload) {
                mShareParams.mUploadIndex++;
                goOn(mShareParams.mShareStep);
                return;
            }

            UploadParams uploadParams = item.buildUploadParams(mShareParams.mUploadStorage, mShareParams.getUploadUrl(item.getType()),
                    new File(item.getTargetPath()).length());

            File file = new File(uploadParams.mFilePath);

            // 1024 * 1024 * 4 = 4194304 bytes per request.
            uploadParams.mUploadSizePerTime = 1024 * 1024 * 4;

            sLogger.d(getLogPrefix() + "really start upload, current file size is " + (file.exists() ? file.length() : 0));
            UploadManager.getInstance().appendUpload(mEventId, uploadParams);
        }
        // 队列完成
        else {
            sLogger.d(getLogPrefix() + "upload finish, ShareStep to TO_CREATE_POST");
            goOn(ShareParams.ShareStep.TO_CREATE_POST);
        }
    }

    private void stopUpload() {
        sLogger.d(getLogPrefix() + "stop upload");
        UploadManager.getInstance().stopUpload(mEventId);
        // Only the in-progress item is reset, so a restart re-sends it from position 0, while
        // items before mUploadIndex stay done.
        if (mShareParams.mUploadIndex < mShareParams.mCommunityUploadItemSingles.length) {
            mShareParams.mCommunityUploadItemSingles[mShareParams.mUploadIndex].setUploadNextPosition(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadResultEvent(UploadAppendResultEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }
        // Relies on mUploadIndex still pointing at the item that produced this result.
        CommunityUploadItem item = mShareParams.mCommunityUploadItemSingles[mShareParams.mUploadIndex];
        if (event.getErrorCode() != 0) {
            sLogger.d(getLogPrefix() + "upload fail or cancel");
            sendAirShareSingleOverAllResultEvent(event.getEventId(), event.getErrorCode(), event.getError(), "");
        } else {
            item.setUploadNextPosition(event.getNextPosition());

            long fileSize = new File(item.getTargetPath()).length();
            sLogger.d(getLogPrefix() + "fileSize " + fileSize + ", uploadSize " + item.getUploadNextPosition());

            // A partial result keeps the index, so goOn queues the same item again; e.g. a 10 MiB
            // file with 4 MiB chunks needs results at 4, 8 and 10 MiB before the index moves on.
            if (item.getUploadNextPosition() >= fileSize) {
                sLogger.d(getLogPrefix() + "upload success (all uploaded)");
                mShareParams.mUploadIndex++;
            }
            goOn(mShareParams.mShareStep);
        }
    }

    /**
     * Builds the post body: one work entry whose type follows the pano and photo output flags,
     * keyed by the server's identifier and md5, sized from the Original file, and with a cover
     * shape chosen from mCoverShape. It reads both the argument and mShareParams, which goOn
     * passes as the same object.
     */
    private ApiSharePost buildCreatePostParams(ShareParams shareParams) {
        CommunityUploadItem originalItem = mShareParams.getUploadItemSingle(ExportItem.Type.Original);

        Gps gps = mShareParams.getGps();
        ApiGpsInfo gpsInfo = null;
        if (gps != null) {
            gpsInfo = new ApiGpsInfo(gps.getAltitude(), gps.getLongitude(), gps.getLatitude());
        }

        // items
        ApiShareWork item = new ApiShareWork();

        // Pano outputs use "photo" or "video"; flat outputs add a "2d" suffix.
        if (mShareParams.mIsOutputAsPano) {
            item.type = shareParams.mIsOutputAsPhoto ? "photo" : "video";
        } else {
            item.type = shareParams.mIsOutputAsPhoto ? "photo2d" : "video2d";
        }
        item.identifier = shareParams.mUploadItem.identifier;
        item.md5 = shareParams.mUploadItem.md5;
        item.device_type = FrameworksApplication.getInstance().getFrameworksConfig().getAppNameForRequest();
        item.device_serial = shareParams.getSerial();
        item.gps = gpsInfo;

        List<ApiGpsInfo> all_gps = new ArrayList<>();
        Gps gpsAll = shareParams.getGps();
        if (gpsAll != null) {
            all_gps.add(new ApiGpsInfo(gpsAll.getAltitude(), gpsAll.getLongitude(), gpsAll.getLatitude()));
        }
        item.all_gps = all_gps;

        item.storage = shareParams.mUploadStorage.storageName;
        item.capture_time = shareParams.getCreationTime();
        // The int cast keeps only the low 32 bits, so a file longer than 2147483647 bytes yields a
        // wrapped value.
        item.size = (int) new File(originalItem.getTargetPath()).length();

        String shape = null;
        if (originalItem.getExportItem().getMediaParams() instanceof IVideoParams) {
            item.duration = (int) ((IVideoParams) (originalItem.getExportItem().getMediaParams())).getDurationInMs();
            int rotateDegree = ((IVideoParams) (originalItem.getExportItem().getMediaParams())).getRotateDegree();
            // Width and height are swapped for quarter-turn rotations; e.g. a 1920x1080 cover
            // rotated 90 degrees is matched as 1080/1920 = 0.5625, which gives SHAPE_9_16.
            if (rotateDegree == 90 || rotateDegree == 270) {
                shape = getCoverShape(shareParams.mCoverShape[1], shareParams.mCoverShape[0]);
            } else {
                shape = getCoverShape(shareParams.mCoverShape[0], shareParams.mCoverShape[1]);
            }
        } else if (originalItem.getExportItem().getMediaParams() instanceof IImageParams) {
            item.duration = 0;
            int rotateDegree = ((IImageParams) (originalItem.getExportItem().getMediaParams())).getRotateDegree();
            if (rotateDegree == 90 || rotateDegree == 270) {
                shape = getCoverShape(shareParams.mCoverShape[1], shareParams.mCoverShape[0]);
            } else {
                shape = getCoverShape(shareParams.mCoverShape[0], shareParams.mCoverShape[1]);
            }
        } else {
            // A project's duration is the sum of all its clips, while its rotation comes from the
            // first clip only.
            item.duration = (int) getProjectDuration((IProjectParams) originalItem.getExportItem().getMediaParams());
            int rotateDegree = ((IProjectParams) originalItem.getExportItem().getMediaParams()).getVideoParamsList().get(0).getRotateDegree();
            if (rotateDegree == 90 || rotateDegree == 270) {
                shape = getCoverShape(shareParams.mCoverShape[1], shareParams.mCoverShape[0]);
            } else {
                shape = getCoverShape(shareParams.mCoverShape[0], shareParams.mCoverShape[1]);
            }
        }

        // share params
        ApiSharePost apiSharePost = new ApiSharePost();
        apiSharePost.share_source = FrameworksApplication.getInstance().getFrameworksConfig().getAppNameForRequest();
        apiSharePost.isPublic = true;
        apiSharePost.title = shareParams.mTitle;
        apiSharePost.cover = shareParams.mCover.url;
        apiSharePost.cover_shape = shape;
        apiSharePost.platform = "community";
        apiSharePost.bgm = -1;
        apiSharePost.activity = -1;
        apiSharePost.share_gps = gpsInfo;
        apiSharePost.items = Collections.singletonList(item);
        return apiSharePost;
    }

    private long getProjectDuration(IProjectParams projectParams) {
        long duration = 0;
        for (IVideoParams videoParams : projectParams.getVideoParamsList()) {
            duration += videoParams.getDurationInMs();
        }
        return duration;
    }

    /**
     * Pairs a candidate shape with its distance from the input ratio; compareTo orders by that
     * distance, so Collections.min returns the nearest shape.
     */
    static class SupportRatio implements Comparable {
        float ratio;
        String shape;

        SupportRatio(float ratio, String shape) {
            this.ratio = ratio;
            this.shape = shape;
        }

        @Override
        public int compareTo(Object o) {
            if (o instanceof SupportRatio) {
                return ratio - ((SupportRatio) o).ratio > 0 ? 1 : -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Picks the listed shape whose width/height ratio is closest to the input; e.g. 3000x2000
     * gives 1.5, at distance 0 from SHAPE_3_2.
     */
    private String getCoverShape(int width, int height) {
        List<SupportRatio> list = new ArrayList<>();
        float inputRatio = (float) width / height;
        list.add(new SupportRatio(Math.abs(inputRatio - 1), "SHAPE_1_1"));
        list.add(new SupportRatio(Math.abs(inputRatio - 3), "SHAPE_3_1"));
        list.add(new SupportRatio(Math.abs(inputRatio - 4.0f / 3), "SHAPE_4_3"));
        list.add(new SupportRatio(Math.abs(inputRatio - 9.0f / 16), "SHAPE_9_16"));
        list.add(new SupportRatio(Math.abs(inputRatio - 16.0f / 9), "SHAPE_16_9"));
        list.add(new SupportRatio(Math.abs(inputRatio - 47.0f / 20), "SHAPE_47_20"));
        list.add(new SupportRatio(Math.abs(inputRatio - 3.0f / 2), "SHAPE_3_2"));
        list.add(new SupportRatio(Math.abs(inputRatio - 2.0f / 3), "SHAPE_2_3"));
        list.add(new SupportRatio(Math.abs(inputRatio - 3.0f / 4), "SHAPE_3_4"));
        return Collections.min(list).shape;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareCreatePostEvent(ShareCreatePostEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }

        // On failure the completion callback receives the error before the failure event is
        // posted, and mShareParams keeps its old title and URL.
        if (event.getErrorCode() != 0) {
            sLogger.d(getLogPrefix() + "create post fail");
            if (mOnUploadComplete != null) {
                mOnUploadComplete.uploadCompleteResult(event.getErrorCode(), mShareParams);
            }
            sendAirShareSingleOverAllResultEvent(event.getEventId(), event.getErrorCode(), event.getError(), "");
            return;
        }

        sLogger.d(getLogPrefix() + "create post success");
        // Posted before the server's titles and URL are copied, so listeners of this event see the
        // old values in mShareParams; only the callback below sees the new ones.
        sendAirShareSingleOverAllResultEvent(mEventId, 0, -1, "");

        CreatePostResultData CreatePostResultData = event.mCreatePostResultData;
        mShareParams.mTitle_cn = CreatePostResultData.share.title;
        mShareParams.mTitle_en = CreatePostResultData.share.title_en;
        mShareParams.mUrl = CreatePostResultData.share.url;

        if (mOnUploadComplete != null) {
            mOnUploadComplete.uploadCompleteResult(0, mShareParams);
        }
    }

    /**
     * Each start creates a fresh runnable; it reports through MSG_UPDATE_PROGRESS messages handled
     * by mHandler.
     */
    private void startOverAllFakeProgressRunnable() {
        mOverAllFakeProgressRunnable = new OverAllFakeProgressRunnable(mHandler);
        mHandler.post(mOverAllFakeProgressRunnable);
    }

    private void stopOverAllFakeProgressRunnable() {
        mHandler.removeCallbacks(mOverAllFakeProgressRunnable);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadProgressEvent(UploadProgressEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }

        // The progress value is a percentage of the current item only; getCurSize turns it into
        // overall bytes.
        int progress = event.getProgress();

        long curSize = getCurSize(mShareParams, progress);
        mRealProgress = (float) curSize / (float) mTotalSize;

        if (mOverAllFakeProgressRunnable != null) {
            mOverAllFakeProgressRunnable.setRealProgress(mRealProgress);
        }
    }

    /**
     * Sums the full sizes of flagged items before mUploadIndex, plus the current item's size
     * scaled by the percentage; e.g. done items of 2 and 6 MiB plus 50 on a 10 MiB file give 13
     * MiB. It returns 0 once the index has passed the last item.
     */
    private long getCurSize(ShareParams shareParams, int progress) {
        long curSize = 0;
        if (shareParams.mUploadIndex < shareParams.mCommunityUploadItemSingles.length) {
            for (int i = 0; i < shareParams.mUploadIndex; ++i) {
                if (shareParams.mCommunityUploadItemSingles[i].mNeedUpload) {
                    File file = new File(shareParams.mCommunityUploadItemSingles[i].getTargetPath());
                    curSize += file.length();
                }
            }

            File file = new File(shareParams.mCommunityUploadItemSingles[shareParams.mUploadIndex].getTargetPath());
            // The multiplication happens before the division in long arithmetic, so the percentage
            // is not truncated to 0 first.
            curSize += (file.length() * progress / 100);
        }
        return curSize;
    }

    private long getTotalSize(ShareParams shareParams) {
        long totalSize = 0;
        for (int i = 0; i < shareParams.mCommunityUploadItemSingles.length; ++i) {
            if (shareParams.mCommunityUploadItemSingles[i].mNeedUpload) {
                File file = new File(shareParams.mCommunityUploadItemSingles[i].getTargetPath());
                totalSize += file.length();
            }
        }
        return totalSize;
    }

    private void sendAirShareSingleOverAllProgressEvent(int eventId, float progress) {
        ShareSingleOverAllProgressEvent event = new ShareSingleOverAllProgressEvent(eventId);
        event.setErrorCode(0);
        event.setProgress(progress);
        EventBus.getDefault().post(event);
    }

    /**
     * A nonzero code calls stop, which cancels the upload and resets the current item's position;
     * success only halts fake progress. The result event is posted after this cleanup.
     */
    private void sendAirShareSingleOverAllResultEvent(int eventId, int errorCode, int error, String errorMsg) {
        if (errorCode == 0) {
            stopOverAllFakeProgressRunnable();
        } else {
            stop();
        }

        ShareSingleOverAllResultEvent event = new ShareSingleOverAllResultEvent(eventId);
        event.setErrorCode(errorCode);
        event.setError(error);
        event.setErrorMsg(errorMsg);
        EventBus.getDefault().post(event);
    }

    /**
     * Called only from the create-post step, with its error code; failures in earlier steps reach
     * listeners through the result event alone.
     */
    public interface OnUploadComplete {
        void uploadCompleteResult(int errorCode, ShareParams shareParams);
    }
}
