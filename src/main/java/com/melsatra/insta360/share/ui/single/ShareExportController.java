/*
 * Runs one share of a single work as a chain of steps stored in ShareParams.mShareStep. goOn
 * dispatches each step, and async results come back as EventBus events on the main thread. Each
 * handler drops events whose id differs from mEventId before it picks the next step. The order is:
 * upload-key request and storage check (only when a server upload is needed), export of each item
 * by mExportIndex, chunked upload by mUploadIndex that can overlap the export, post creation,
 * optional mp4 re-mux, then the ShareTarget's own share. Export, upload and share progress become
 * a fraction that a runnable on mHandler smooths.
 */
package com.melsatra.insta360.share.ui.single;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.melsatra.arcompose.ReMuxer;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.asset.Gps;
import com.melsatra.insta360.frameworks.event.UploadAppendResultEvent;
import com.melsatra.insta360.frameworks.event.UploadProgressEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.manager.UploadManager;
import com.melsatra.insta360.frameworks.model.manager.params.UploadParams;
import com.melsatra.insta360.frameworks.util.OverAllFakeProgressRunnable;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.analytics.server.ShareServerAnalyticsUtils;
import com.melsatra.insta360.share.analytics.umeng.ShareUmengAnalytics;
import com.melsatra.insta360.share.event.ShareCheckAliyunResultEvent;
import com.melsatra.insta360.share.event.ShareCreatePostEvent;
import com.melsatra.insta360.share.event.ShareMp4FormatConvertEvent;
import com.melsatra.insta360.share.event.ShareProgressEvent;
import com.melsatra.insta360.share.event.ShareRequestUploadKeyResultEvent;
import com.melsatra.insta360.share.event.ShareResultEvent;
import com.melsatra.insta360.share.event.ShareSingleExportSuccessEvent;
import com.melsatra.insta360.share.event.ShareSingleOverAllProgressEvent;
import com.melsatra.insta360.share.event.ShareSingleOverAllResultEvent;
import com.melsatra.insta360.share.event.ShareSingleUploadToInstaServerOptionalResultEvent;
import com.melsatra.insta360.share.model.GpsInfo;
import com.melsatra.insta360.share.model.ShareItem;
import com.melsatra.insta360.share.model.ShareManager;
import com.melsatra.insta360.share.model.dbstruct.DBShareHelper;
import com.melsatra.insta360.share.model.dbstruct.ShareDBUtils;
import com.melsatra.insta360.share.model.network.result.CreatePostResultData;
import com.melsatra.insta360.share.model.network.result.struct.ApiSharePost;
import com.melsatra.insta360.share.model.network.result.struct.ApiShareWork;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.target.ShareTarget;
import com.melsatra.insta360.share.util.Mp4FormatConvertUtil;

import java.io.File;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One instance drives one share. It registers on the default EventBus in the constructor, so each
 * instance must be released with destroy or it stays subscribed.
 */
public class ShareExportController {

    private static Logger sLogger = Logger.getLogger(ShareExportController.class);

    /**
     * Held only to pass to the share target in startShare; destroy clears it.
     */
    private Activity mActivity;
    /**
     * Performs the final share. Through isShareAsResource it decides whether the original still
     * needs export, and it supplies the platform id sent with the post.
     */
    private ShareTarget mShareTarget;
    /**
     * Mutable state shared by the whole flow: current step, export and upload indexes, upload key
     * results and post results are written here and read by later steps, so start resumes from
     * whatever step is stored.
     */
    private ShareParams mShareParams;

    /**
     * Set only when the convert step starts a re-mux, so that stop can cancel it.
     */
    private ReMuxer mReMuxer;

    /**
     * Matched against every incoming event. It is 0 until start sets it, and stop sets it to -2 so
     * late callbacks of a stopped run are dropped.
     */
    private int mEventId;
    private OverAllFakeProgressRunnable mOverAllFakeProgressRunnable; //进度fake用来平滑百分比变化
    /**
     * For export and upload this is a size fraction from 0 to 1; in the share stage it is the
     * value from ShareProgressEvent, taken as reported.
     */
    private float mRealProgress;

    /**
     * -1 marks unset. Start times are taken on the first export or upload call and end times only
     * once, so repeated calls don't overwrite them.
     */
    private long mStartExportTime = -1;
    private long mEndExportTime = -1;
    private long mStartUploadTime = -1;
    private long mEndUploadTime = -1;

    /**
     * Because registration happens here, handlers can receive events before start; they are
     * filtered against mEventId, which is 0 until then.
     */
    public ShareExportController(Activity activity, ShareTarget shareTarget, ShareParams params) {

        mActivity = activity;
        mShareTarget = shareTarget;
        mShareParams = params;

        EventBus.getDefault().register(this);
    }

    /**
     * Unregisters from the bus and drops every pending message and runnable on mHandler. It does
     * not call stop, so stages still running are not cancelled by this method.
     */
    public void destroy() {

        mActivity = null;

        EventBus.getDefault().unregister(this);

        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Log prefix built from the current step and both indexes in mShareParams.
     */
    private String getLogPrefix() {
        return "Status: " + mShareParams.mShareStep.toString()
                + ", ExportIndex: " + mShareParams.mExportIndex
                + ", mUploadIndex: " + mShareParams.mUploadIndex
                + ". ";
    }

    /**
     * Resets real progress, starts a new fake-progress runnable and resumes at the step
     * mShareParams already holds, so the caller sets the initial step beforehand.
     */
    public void start(int eventId) {

        mEventId = eventId;

        mRealProgress = 0;
        // A runnable left from an earlier run is set back to 0 before a fresh one replaces the
        // field.
        if (mOverAllFakeProgressRunnable != null) {
            mOverAllFakeProgressRunnable.setRealProgress(mRealProgress);
        }
        startOverAllFakeProgressRunnable();

        goOn(mShareParams.mShareStep);
    }

    /**
     * Stores the step, then acts on it. Steps with nothing to do recurse with the next step. Async
     * steps return, and an event handler resumes the chain by calling goOn again.
     */
    private void goOn(ShareParams.ShareStep nextShareStep) {

        mShareParams.mShareStep = nextShareStep;

        switch (mShareParams.mShareStep) {
            case TO_REQUEST_UPLOAD_KEY:
                // With no server upload needed, the key request and the storage check are both
                // skipped and export starts at once.
                if (isNeedUploadToInstaServer()) {
                    sLogger.d(getLogPrefix() + "goOn(): requestUploadKey");
                    // Only the first item's md5 name is sent in the key request.
                    ShareManager.getInstance().requestUploadKey(mEventId,
                            new String[]{mShareParams.mShareItemSingles[0].getFileMd5Name()});

                    ShareUmengAnalytics.countSharePanoVideoUploading(mShareParams.mIsOutputAsPano,
                            mShareParams.mIsOutputAsPhoto,
                            mShareTarget.getId(),
                            mShareParams.getShareItemSingle(ShareItem.Type.Original).getShareItemParams().mDuration);

                } else {
                    sLogger.d(getLogPrefix() + "goOn(): ShareStep to TO_EXPORT");
                    goOn(ShareParams.ShareStep.TO_EXPORT);
                }
                // Counted in both branches; in the else branch it runs after the recursion into
                // TO_EXPORT has already started export.
                ShareUmengAnalytics.countFbVideoUploading(mShareTarget.getId(),
                        mShareParams.mIsInputAsPano,
                        mShareParams.mIsInputAsPhoto,
                        mShareParams.mIsOutputAsPano,
                        mShareParams.mIsOutputAsPhoto,
                        mShareParams.mCoverShape[0],
                        mShareParams.mCoverShape[1],
                        mShareParams.getShareItemSingle(ShareItem.Type.Original).getShareItemParams().mDuration);
                break;
            case TO_CHECK_ALIYUN_SERVER:
                sLogger.d(getLogPrefix() + "goOn(): checkAliyunServer");
                // Uses the storage returned by the key request, so this step only follows a
                // successful TO_REQUEST_UPLOAD_KEY.
                ShareManager.getInstance().checkAliyunServer(mEventId, mShareParams.mUploadStorage);
                break;
            case TO_EXPORT:
                sLogger.d(getLogPrefix() + "goOn(): startExport");
                startExport();
                break;
            case TO_UPLOAD:
                sLogger.d(getLogPrefix() + "goOn(): startUpload");
                startUpload();
                break;
            case TO_CREATE_POST:
                sLogger.d(getLogPrefix() + "goOn(): buildCreatePostParams");
                // Built from the upload item, storage and cover stored by the key request, so it
                // needs that step to have succeeded.
                ApiSharePost shareParams = buildCreatePostParams(mShareTarget, mShareParams);
                sLogger.d("create post share params: " + shareParams.toString());
                ShareManager.getInstance().createPost(mEventId, shareParams);
                break;
            case TO_CONVERT_FORMAT:
                ShareItem shareItemSingle = mShareParams.getShareItemSingle(ShareItem.Type.Original);
                // The re-mux reads and writes the same path, and its result arrives as
                // ShareMp4FormatConvertEvent. Items that need no fragment format go straight to
                // the share.
                if (shareItemSingle.isNeedFragmentFormat()) {
                    sLogger.d(getLogPrefix() + "goOn(): convertFormat");
                    String path = shareItemSingle.getShareItemParams().mTargetPath;
                    mReMuxer = Mp4FormatConvertUtil.convertFormat(mEventId, path, path, mShareParams.mIsOutputAsPano);
                } else {
                    sLogger.d(getLogPrefix() + "goOn(): ShareStep to TO_SHARE");
                    goOn(ShareParams.ShareStep.TO_SHARE);
                }
                break;
            case TO_SHARE:
                sLogger.d(getLogPrefix() + "goOn(): share");
                startShare();
                break;
        }
    }

    /**
     * Cancels every stage whichever one is active, and must do so before mEventId changes, because
     * stopExport and stopUpload pass the current id. The step and indexes in mShareParams are left
     * as they are.
     */
    public void stop() {

        stopExport();
        stopUpload();
        stopShare();
        stopOverAllFakeProgressRunnable();
        stopConvertFormat();

        mEventId = -2; //防止回调的onEvent接收，导致逻辑问题
        mStartExportTime = -1;
        mStartUploadTime = -1;
        mEndExportTime = -1;
        mEndUploadTime = -1;
    }

    /**
     * 请求上传密钥
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareRequestUploadKeyResultEvent(ShareRequestUploadKeyResultEvent event) {
        // Ignores results for other runs or for a stopped run.
        if (mEventId != event.getEventId()) return;
        if (event.getErrorCode() != 0) {
            // When the server upload is optional, the failure goes through the optional-result
            // event. That sets mUploadToInstaServerOptionalAndFail, so isNeedUploadToInstaServer
            // turns false and export continues without upload. Otherwise the whole share ends, and
            // the result event calls stop.
            if (mShareParams.mIsUploadToInstaServerOptional) {
                sLogger.d(getLogPrefix() + "request upload key fail (upload to insta server optional, skip)");
                sendAirShareSingleUploadToInstaServerOptionalResultEvent(event.getEventId(), event.getErrorCode(), event.getError());
                goOn(ShareParams.ShareStep.TO_EXPORT);
            } else {
                sLogger.d(getLogPrefix() + "request upload key fail");
                sendAirShareSingleOverAllResultEvent(event.getEventId(), event.getErrorCode(), event.getError(), "");
            }
        } else {
            sLogger.d(getLogPrefix() + "request upload key success, "
                    + "UploadItem.exist " + event.getUploadItem().exist);
            // Storage and upload item are kept for the storage check, the upload URLs and the post
            // built later.
            mShareParams.mUploadStorage = event.getUploadStorage();
            mShareParams.mUploadItem = event.getUploadItem();
            if (mShareParams.mUploadItem.exist) { //已存在，无需再上传子文件
                if (!mShareTarget.isShareAsResource(mShareParams.mShareWay)) { //无需再导出子文件
                    mShareParams.getShareItemSingle(ShareItem.Type.Original).getShareItemParams().mNeedExport = false;
                }
                for (ShareItem shareItem: mShareParams.mShareItemSingles) { //无需再上传子文件
                    if (shareItem.getType() != ShareItem.Type.Cover) { //封面除外
                        shareItem.getShareItemParams().mNeedUpload = false;
                    }
                }
            }
            // The cover returned with the key supplies the cover url that buildCreatePostParams
            // puts in the post.
            mShareParams.mCover = event.getApiCover();
            goOn(ShareParams.ShareStep.TO_CHECK_ALIYUN_SERVER);
        }
    }

    /**
     * 检查阿里云OSS
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareCheckAliyunResultEvent(ShareCheckAliyunResultEvent event) {
        if (mEventId != event.getEventId()) return;
        if (event.getErrorCode() != 0) {
            // Same optional fallback as the key request: report the failure, then export without
            // upload.
            if (mShareParams.mIsUploadToInstaServerOptional) {
                sLogger.d(getLogPrefix() + "check aliyun fail (upload to insta server optional, skip)");
                sendAirShareSingleUploadToInstaServerOptionalResultEvent(event.getEventId(), event.getErrorCode(), event.getError());
                goOn(ShareParams.ShareStep.TO_EXPORT);
            } else {
                sLogger.d(getLogPrefix() + "check aliyun fail");
                sendAirShareSingleOverAllResultEvent(event.getEventId(), event.getErrorCode(), event.getError(), "");
            }
        } else {
            sLogger.d(getLogPrefix() + "check aliyun success");
            goOn(ShareParams.ShareStep.TO_EXPORT);
        }
    }

    /*
     * 导出
     */
    private IShareDependency.ExportListener mExportListener = new IShareDependency.ExportListener() {
        // Adds the file to the gallery and moves on. mExportIndex still points at the finished
        // item while the success count runs, and onShareItemExported then increments it.
        @Override
        public void onComplete(int eventId, String outputFilePath) {
            sLogger.d(getLogPrefix() + "export success");
            ShareUmengAnalytics.countExportSuccess(mShareParams, mShareParams.mShareItemSingles[mShareParams.mExportIndex]);
            Share.getInstance().getShareDependency().addToGallery(outputFilePath);
            onShareItemExported();
        }

        // Cancel and error both end the whole share through sendAirShareSingleOverAllResultEvent,
        // which calls stop. Cancel reports -12022 with sub-code 0; error reports -12021 with the
        // exporter's code and message as sub-error.
        @Override
        public void onCancel(int eventId) {
            sLogger.d(getLogPrefix() + "export fail or cancel");
            ShareUmengAnalytics.countExportFailed(mShareParams, mShareParams.mShareItemSingles[mShareParams.mExportIndex], -12022);
            sendAirShareSingleOverAllResultEvent(mEventId, -12022, 0, "");
        }

        @Override
        public void onError(int eventId, int i, String s) {
            sLogger.d(getLogPrefix() + "export fail or cancel");
            ShareUmengAnalytics.countExportFailed(mShareParams, mShareParams.mShareItemSingles[mShareParams.mExportIndex], i);
            sendAirShareSingleOverAllResultEvent(mEventId, -12021, i, s);
        }

        // Used only when export drives the overall bar. For example, with upload off, estimates 10
        // and 30, mExportIndex 1 and progress 50: curSize is 10 + 15 = 25, total is 40, and real
        // progress is 0.625.
        @Override
        public void onProgress(int eventId, int progress) {
            if (ShareSingleUtils.isApplyCurrentProgressType(mShareParams, mShareTarget, ShareSingleUtils.ProgressType.EXPORT)) {
                long curSize = getCurSize(mShareParams, progress);
                long totalSize = getTotalSize(mShareParams);
                mRealProgress = 1f * curSize / totalSize;
                if (mOverAllFakeProgressRunnable != null) {
                    mOverAllFakeProgressRunnable.setRealProgress(mRealProgress);
                }
            }
        }

        // Lets the upload follow a growing export. Each size change retries startUpload, which
        // does nothing while a chunk is in flight. This resumes an upload that stopped because it
        // had caught up with the file so far.
        @Override
        public void onFileSizeChanged(int eventId, String filePath, long size) {
            sLogger.d("trigger upload for export file change"); //每次文件大小变化时尝试触发上传
            if (isNeedUploadToInstaServer()) {
                startUpload();
            }
        }
    };

    /**
     * Handles one item per call. Each completion increments mExportIndex and re-enters here
     * through goOn, so the loop ends when the index passes the last item.
     */
    private void startExport() {

        if (mStartExportTime == -1) {
            mStartExportTime = System.currentTimeMillis();
        }

        if (mShareParams.mExportIndex < mShareParams.mShareItemSingles.length) {
            ShareItem shareItem = mShareParams.mShareItemSingles[mShareParams.mExportIndex];
            if (shareItem.getShareItemParams().mNeedExport) {
                sLogger.d(getLogPrefix() + "really start export");
                ShareUmengAnalytics.countExportStartExporting(mShareParams, shareItem);
                IShareDependency.ExportParams params = shareItem.buildExportParams();
                Share.getInstance().getShareDependency().startExport(mEventId, params, mExportListener);
            } else {
                sLogger.d(getLogPrefix() + "no need to export");
                // Skipped items still go through onShareItemExported, so they are marked finished
                // and the index moves on.
                onShareItemExported();
            }
        } else {
            // End time and export duration are recorded only the first time the index runs past
            // the end.
            if (mEndExportTime == -1) {
                mEndExportTime = System.currentTimeMillis();
                ShareServerAnalyticsUtils.setShareDataDuration(mStartExportTime, mEndExportTime);
            }
            sLogger.d(getLogPrefix() + "export finish, ShareStep to TO_UPLOAD");
            sendAirShareSingleExportSuccessEvent(mEventId);
            // With upload on, TO_UPLOAD finishes the remaining chunks before the post is created.
            // Without upload, the flow skips the post and goes to format conversion.
            if (isNeedUploadToInstaServer()) {
                goOn(ShareParams.ShareStep.TO_UPLOAD);
            } else {
                goOn(ShareParams.ShareStep.TO_CONVERT_FORMAT);
            }
        }
    }

    /**
     * Passes the current mEventId, which is why stop calls this before setting the id to -2.
     */
    private void stopExport() {
        sLogger.d(getLogPrefix() + "stop export");
        Share.getInstance().getShareDependency().stopExport(mEventId);
    }

    /**
     * Marks the item finished before startUpload, so the upload result handler sees isExportFinish
     * true. It then re-dispatches the stored step, which during export exports the next item.
     */
    private void onShareItemExported() {
        sLogger.d(getLogPrefix() + "onShareItemExported");
        mShareParams.mShareItemSingles[mShareParams.mExportIndex].setExportFinish(true);
        ++mShareParams.mExportIndex;
        sLogger.d("trigger upload for export finish");
        startUpload();
        goOn(mShareParams.mShareStep);
    }

    /*
     * 上传
     */
    private void startUpload() {

        // Called after each export, on file growth, after each chunk and by goOn(TO_UPLOAD); only
        // the first call sets the start time.
        if (mStartUploadTime == -1) {
            mStartUploadTime = System.currentTimeMillis();
        }

        // Works on the item at mUploadIndex. The uploading flag stops a second appendUpload while
        // a chunk is still outstanding.
        if (mShareParams.mUploadIndex < mShareParams.mShareItemSingles.length) {

            ShareItem shareItem = mShareParams.mShareItemSingles[mShareParams.mUploadIndex];
            if (!shareItem.isUploading()) {
                shareItem.setUploading(true);
                // Items that need no upload, or every item once the server upload is off, are
                // marked done at once through onShareItemUploaded.
                if (isNeedUploadToInstaServer() && shareItem.getShareItemParams().mNeedUpload) {
                    String serverUrl = mShareParams.getUploadUrl(shareItem.getType());
                    UploadParams params = shareItem.buildUploadParams(mShareParams.mUploadStorage, serverUrl, shareItem.getEstimateSize());
                    params.mUploadSizePerTime = 4194304; //每次上传的上限是4M
                    File file = new File(params.mFilePath);
                    sLogger.d(getLogPrefix() + "really start upload, current file size is " + (file.exists() ? file.length() : 0L));
                    // The result comes back as UploadAppendResultEvent, one per chunk.
                    UploadManager.getInstance().appendUpload(mEventId, params);
                } else {
                    sLogger.d(getLogPrefix() + "no need to upload");
                    shareItem.setUploading(false);
                    onShareItemUploaded();
                }
            } else {
                sLogger.d(getLogPrefix() + "is uploading, no need start upload");
            }
        } else {
            sLogger.d(getLogPrefix() + "upload finish, ShareStep to TO_CREATE_POST");
            // Once every item is uploaded, the first item's md5 name is stored in the share
            // database before the post is created.
            DBShareHelper.dbAddShareInfo(ShareDBUtils.getRealmInstance(),
                    mShareParams.mShareItemSingles[0].getFileMd5Name());
            goOn(ShareParams.ShareStep.TO_CREATE_POST);

            // Duration in whole seconds, truncated: 12500 ms gives 12.
            if (mEndUploadTime == -1) {
                mEndUploadTime = System.currentTimeMillis();
                ShareUmengAnalytics.countUploadType(mShareTarget, mShareParams, (int) ((mEndUploadTime - mStartUploadTime)/1000));
            }
        }
    }

    /**
     * Only the item at mUploadIndex gets its resume position and flag reset; items already
     * uploaded keep their state.
     */
    private void stopUpload() {
        sLogger.d(getLogPrefix() + "stop upload");
        UploadManager.getInstance().stopUpload(mEventId);
        if (mShareParams.mUploadIndex < mShareParams.mShareItemSingles.length) {
            ShareItem shareItem = mShareParams.mShareItemSingles[mShareParams.mUploadIndex];
            shareItem.setUploadNextPosition(0); //中断时重置断点
            if (shareItem.isUploading()) {
                shareItem.setUploading(false);
            }
        }
    }

    /**
     * 上传回调，不一定代表阶段力上传的完成，有可能是分段上传回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadResultEvent(UploadAppendResultEvent event) {
        if (mEventId != event.getEventId()) return;
        // The result is applied to the item at mUploadIndex, the item startUpload sent.
        ShareItem shareItem = mShareParams.mShareItemSingles[mShareParams.mUploadIndex];
        shareItem.setUploading(false); //当前数据处理结束
        if (event.getErrorCode() != 0) {
            shareItem.setUploadNextPosition(0); //出错时重置断点
            // On the optional path, failure skips post creation and continues at format
            // conversion.
            if (mShareParams.mIsUploadToInstaServerOptional) {
                sLogger.d(getLogPrefix() + "upload fail or cancel (upload to insta server optional, skip)");
                sendAirShareSingleUploadToInstaServerOptionalResultEvent(event.getEventId(), event.getErrorCode(), event.getError());
                goOn(ShareParams.ShareStep.TO_CONVERT_FORMAT);
            } else {
                sLogger.d(getLogPrefix() + "upload fail or cancel");
                sendAirShareSingleOverAllResultEvent(event.getEventId(), event.getErrorCode(), event.getError(), "");
            }
        } else {
            // The next position is kept as the resume point and used as the uploaded size compared
            // below.
            shareItem.setUploadNextPosition(event.getNextPosition());
            boolean isExportFinish = shareItem.isExportFinish();
            long fileSize = new File(shareItem.getShareItemParams().mTargetPath).length();
            // For example, during export with the file at 10 MB: a next position of 6 MB sends
            // another chunk, while 10 MB waits for the file to grow.
            long uploadSize = shareItem.getUploadNextPosition();
            sLogger.d(getLogPrefix() + "isExportFinish " + isExportFinish + ", fileSize " + fileSize + ", uploadSize " + uploadSize);
            if (uploadSize >= fileSize) { //这里还存在isExportFinish结束，但是fileSize未更新，结束不了，需要在fileChange后重新触发上传
                if (isExportFinish) {
                    sLogger.d(getLogPrefix() + "upload success (all uploaded)"); //导出完成且上传完成
                    onShareItemUploaded();
                } else {
                    sLogger.d(getLogPrefix() + "upload success (partly uploaded)"); //本次上传完成，但数据未导出完，结束不了
                }
            } else {
                startUpload(); //上传没结束，继续上传
            }

        }
    }

    /**
     * Advances mUploadIndex only while it is behind mExportIndex, so the upload never passes an
     * item still being exported. For example, exportIndex 1 and uploadIndex 0 become 1; a second
     * call with both at 1 leaves it at 1.
     */
    private void onShareItemUploaded() {
        sLogger.d(getLogPrefix() + "onShareItemUploaded");
        if (mShareParams.mUploadIndex < mShareParams.mExportIndex) { //部分目前未导出数据，结束不了
            ++mShareParams.mUploadIndex;
        }
        if (mShareParams.mShareStep.equals(ShareParams.ShareStep.TO_UPLOAD)) { //确保事件独立在TO_UPLOAD阶段
            goOn(mShareParams.mShareStep);
        }
    }

    /**
     * Builds the post from the original item and earlier results: identifier and md5 from the
     * upload item, storage name, and the cover url from the key response. GPS is copied into both
     * the item and the post when the work has one.
     */
    private ApiSharePost buildCreatePostParams(ShareTarget shareTarget, ShareParams params) {

        ShareItem originalShareItem = mShareParams.getShareItemSingle(ShareItem.Type.Original);

        Gps gps = params.mWork.getGps();
        GpsInfo gpsInfo = gps != null ? new GpsInfo(gps.getAltitude(), gps.getLongitude(), gps.getLatitude()) : null;

        ApiShareWork item = new ApiShareWork();
        // Pano photo gives "photo" and pano video gives "video"; flat outputs get a 2d suffix, so
        // a flat video gives "video2d".
        if (mShareParams.mIsOutputAsPano) {
            item.type = params.mIsOutputAsPhoto ? "photo" : "video";
        } else {
            item.type = params.mIsOutputAsPhoto ? "photo2d" : "video2d";
        }
        item.identifier = params.mUploadItem.identifier;
        item.md5 = params.mUploadItem.md5;
        item.device_type = FrameworksApplication.getInstance().getFrameworksConfig().getAppNameForRequest();
        item.device_serial = params.mWork.getSerial();
        item.gps = gpsInfo;
        item.storage = params.mUploadStorage.storageName;
        item.capture_time = params.mWork.getCreationTime();
        // Size is read from the file on disk when the post is built; size and duration are both
        // cast to int.
        item.size = (int) (new File(originalShareItem.getShareItemParams().mTargetPath).length());
        item.duration = (int) (originalShareItem.getShareItemParams().mDuration);
        mShareParams.getShareItemSingle(ShareItem.Type.Cover);

        ApiSharePost apiSharePost = new ApiSharePost();
        boolean isInputAsPano = params.mIsInputAsPano;
        apiSharePost.share_source = FrameworksApplication.getInstance().getFrameworksConfig().getAppNameForRequest();
        apiSharePost.isPublic = params.mIsPublic;
        apiSharePost.title = params.mTitle;
        apiSharePost.cover = params.mCover.url;
        apiSharePost.cover_shape = getCoverShape(params.mCoverShape[0], params.mCoverShape[1]);
        apiSharePost.platform = shareTarget.getId();
        apiSharePost.bgm = -1;
        apiSharePost.activity = -1;
        apiSharePost.share_gps = gpsInfo;
        apiSharePost.items = Collections.singletonList(item);
        // 1 for a customized cover, otherwise 0.
        apiSharePost.cover_flag = params.mIsCustomizeCover ? 1 : 0;

        return apiSharePost;
    }

    /**
     * 创建帖子完成
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareCreatePostEvent(ShareCreatePostEvent event) {
        if (mEventId != event.getEventId()) return;
        if (event.getErrorCode() != 0) {
            if (mShareParams.mIsUploadToInstaServerOptional) {
                sLogger.d(getLogPrefix() + "create post fail (upload to insta server optional, skip)");
                sendAirShareSingleUploadToInstaServerOptionalResultEvent(event.getEventId(), event.getErrorCode(), event.getError());
                goOn(ShareParams.ShareStep.TO_CONVERT_FORMAT);
            } else {
                sLogger.d(getLogPrefix() + "create post fail");
                sendAirShareSingleOverAllResultEvent(event.getEventId(), event.getErrorCode(), event.getError(), "");
            }
        } else {
            sLogger.d(getLogPrefix() + "create post success");
            // On the optional path success is also reported, with code 0. That leaves the failure
            // flag unset and clears the timings.
            if (mShareParams.mIsUploadToInstaServerOptional) {
                sendAirShareSingleUploadToInstaServerOptionalResultEvent(event.getEventId(), event.getErrorCode(), event.getError());
            }
            // Share link fields from the response are stored for the share target to use.
            CreatePostResultData mCreatePostResultData = event.mCreatePostResultData;
            mShareParams.mThumbnailUrl = ShareSingleUtils.getShareLinkThumbnailUrl(mShareTarget, mCreatePostResultData.share.thumb);
            mShareParams.mTitle_cn = mCreatePostResultData.share.title;
            mShareParams.mTitle_en = mCreatePostResultData.share.title_en;
            mShareParams.mUrl = mCreatePostResultData.share.url;
            // Receives mShareParams after the fields above have been written.
            mShareParams.mThumbnailPath = ShareSingleUtils.getShareLinkThumbnailPath(mShareTarget, mShareParams);
            goOn(ShareParams.ShareStep.TO_CONVERT_FORMAT);
        }
    }

    /**
     * Cancels only a re-mux started by this instance; the field is not cleared afterward.
     */
    private void stopConvertFormat() {
        if (mReMuxer != null) {
            mReMuxer.cancel();
        }
    }

    /**
     * mp4转码完成
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareMp4FormatConvertEvent(ShareMp4FormatConvertEvent event) {
        // Conversion has no optional fallback; any failure ends the whole share.
        if (mEventId != event.getEventId()) return;
        if (event.getErrorCode() != 0) {
            sendAirShareSingleOverAllResultEvent(event.getEventId(), event.getErrorCode(), event.getError(), "");
        } else {
            goOn(ShareParams.ShareStep.TO_SHARE);
        }
    }

    /*
     * 开始分享
     */
    private void startShare() {
        // Progress of the earlier stages ends here. The optional path reports 100, and a fresh
        // runnable from 0 starts only if the target uploads to a third-party server. The target's
        // result comes back as ShareResultEvent.
        sLogger.d(getLogPrefix() + "really start share");
        stopOverAllFakeProgressRunnable(); //分享时重置整体进度
        if (mShareParams.mIsUploadToInstaServerOptional) {
            sendAirShareSingleOverAllProgressEvent(mEventId, 100);
        }
        if (mShareParams.mIsUploadToThirdServer) {
            mRealProgress = 0;
            startOverAllFakeProgressRunnable();
        }
        mShareTarget.shareSingle(mEventId, mActivity, mShareParams);
    }

    private void stopShare() {
        mShareTarget.stopShare();
    }

    /**
     * 分享结果回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareResultEvent(ShareResultEvent event) {
        // Both outcomes go through the result event; only a nonzero code makes it call stop.
        if (mEventId != event.getEventId()) return;
        stopOverAllFakeProgressRunnable();
        if (event.getErrorCode() != 0) {
            sLogger.d(getLogPrefix() + "share fail or cancel");
            sendAirShareSingleOverAllResultEvent(event.getEventId(), event.getErrorCode(), event.getSubErrorCode(), "");
        } else {
            sLogger.d(getLogPrefix() + "share success");
            sendAirShareSingleOverAllResultEvent(event.getEventId(), event.getErrorCode(), event.getSubErrorCode(), "");
        }
    }

    /**
     * Each call builds a new runnable, and the field points at the newest one. That is the
     * runnable stopOverAllFakeProgressRunnable removes.
     */
    private void startOverAllFakeProgressRunnable() {
        mOverAllFakeProgressRunnable = new OverAllFakeProgressRunnable(mHandler);
        mHandler.post(mOverAllFakeProgressRunnable);
    }

    private void stopOverAllFakeProgressRunnable() {
        mHandler.removeCallbacks(mOverAllFakeProgressRunnable);
    }

    /**
     * 监听上传进度
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadProgressEvent(UploadProgressEvent event) {
        // Same conversion as export progress, but it counts the items needing upload. For example,
        // estimates 10, 20 and 30, all uploading, mUploadIndex 1 and progress 50 give 10 + 10 = 20
        // of 60, about 0.33.
        if (mEventId != event.getEventId()) return;
        if (ShareSingleUtils.isApplyCurrentProgressType(mShareParams, mShareTarget, ShareSingleUtils.ProgressType.UPLOAD)) {
            int progress = event.getProgress();
            long curSize = getCurSize(mShareParams, progress);
            long totalSize = getTotalSize(mShareParams);
            mRealProgress = 1f * curSize / totalSize;
            if (mOverAllFakeProgressRunnable != null) {
                mOverAllFakeProgressRunnable.setRealProgress(mRealProgress);
            }
        }
    }

    /**
     * 监听分享进度
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareProgressEvent(ShareProgressEvent event) {
        if (mEventId != event.getEventId()) return;
        if (ShareSingleUtils.isApplyCurrentProgressType(mShareParams, mShareTarget, ShareSingleUtils.ProgressType.SHARE)) {
            // Share progress has no size weighting.
            mRealProgress = event.getProgress();
            if (mOverAllFakeProgressRunnable != null) {
                mOverAllFakeProgressRunnable.setRealProgress(mRealProgress);
            }
        }
    }

    /**
     * 根据当前进度，计算真实的文件长度，各个阶段大小预估应遵守{@link ShareItem#getEstimateSize()}
     * {@link ShareParams#mExportIndex}是当前导出阶段的ShareItem index
     * {@link ShareParams#mUploadIndex}是当前上传阶段的ShareItem index
     */
    private long getCurSize(ShareParams shareParams, int progress) {
        long curSize = 0;
        // The branch follows shareParams.isNeedUploadToInstaServer, not this class's check that
        // also considers the optional flag.
        if (shareParams.isNeedUploadToInstaServer()) {
            // Once the index passes the last item, the result stays 0.
            if (shareParams.mUploadIndex < shareParams.mShareItemSingles.length) {
                for (int i = 0; i < shareParams.mUploadIndex; ++i) { //已经上传完成进度
                    if (shareParams.mShareItemSingles[i].getShareItemParams().mNeedUpload) {
                        curSize += shareParams.mShareItemSingles[i].getEstimateSize();
                    }
                }
                // Long arithmetic truncates: an estimate of 7 at progress 50 adds 3.
                curSize += shareParams.mShareItemSingles[shareParams.mUploadIndex].getEstimateSize() * progress / 100; //当前上传进度
            }
        } else {
            if (shareParams.mExportIndex < shareParams.mShareItemSingles.length) {
                for (int i = 0; i < shareParams.mExportIndex; ++i) { //已经导出完成进度
                    if (shareParams.mShareItemSingles[i].getShareItemParams().mNeedExport) {
                        curSize += shareParams.mShareItemSingles[i].getEstimateSize();
                    }
                }
                curSize += shareParams.mShareItemSingles[shareParams.mExportIndex].getEstimateSize() * progress / 100; //当前导出进度
            }
        }
        return curSize;
    }

    /**
     * 真实的整个流程所有数据长度总和
     * 各个阶段大小预估应遵守{@link ShareItem#getEstimateSize()}
     */
    private long getTotalSize(ShareParams shareParams) {
        long totalSize = 0;
        // Sums the estimates of the items the same flag selects in getCurSize. For example, with
        // estimates 10, 20 and 30 and the third not needing upload, the total is 30.
        if (shareParams.isNeedUploadToInstaServer()) {
            for (int i = 0; i < shareParams.mShareItemSingles.length; ++i) {
                if (shareParams.mShareItemSingles[i].getShareItemParams().mNeedUpload) {
                    totalSize += shareParams.mShareItemSingles[i].getEstimateSize();
                }
            }
        } else {
            for (int i = 0; i < shareParams.mShareItemSingles.length; ++i) {
                if (shareParams.mShareItemSingles[i].getShareItemParams().mNeedExport) {
                    totalSize += shareParams.mShareItemSingles[i].getEstimateSize();
                }
            }
        }
        return totalSize;
    }


    /**
     * Created with the looper of the constructing thread. Only messages whose what is 65281 are
     * forwarded as overall progress, with msg.obj as a Float.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 65281) { // 整体进度变化
                sendAirShareSingleOverAllProgressEvent(mEventId, (Float) msg.obj);
            }
            // Returning true marks every message handled.
            return true;
        }
    });

    private void sendAirShareSingleOverAllProgressEvent(int eventId, float progress) {
        ShareSingleOverAllProgressEvent event = new ShareSingleOverAllProgressEvent(eventId);
        event.setErrorCode(0);
        event.setProgress(progress);
        EventBus.getDefault().post(event);
    }

    /**
     * 整个分享过程的结果，成功或失败
     *
     * @param error     子错误码
     * @param errorMsg  子错误描述
     */
    private void sendAirShareSingleOverAllResultEvent(int eventId, int errorCode, int error, String errorMsg) {
        // Any failure stops all stages first, which also sets mEventId to -2; the event still
        // carries the eventId passed in.
        if (errorCode != 0) {
            stop();
        }
        ShareSingleOverAllResultEvent event = new ShareSingleOverAllResultEvent(eventId);
        event.setErrorCode(errorCode);
        event.setError(error);
        event.setErrorMsg(errorMsg);
        EventBus.getDefault().post(event);
    }

    private void sendAirShareSingleUploadToInstaServerOptionalResultEvent(int eventId, int errorCode, int error) {
        // Only a failure sets the flag. Once it is set, isNeedUploadToInstaServer returns false
        // for the rest of this run, so export no longer triggers uploads.
        if (errorCode != 0) {
            mShareParams.mUploadToInstaServerOptionalAndFail = true;
        }
        stopOverAllFakeProgressRunnable(); //上传失败不停，重置数据已经进入下个流程
        // Timings are cleared, so startExport and startUpload take fresh start times afterward.
        mStartExportTime = -1;
        mStartUploadTime = -1;
        mEndExportTime = -1;
        mEndUploadTime = -1;
        ShareSingleUploadToInstaServerOptionalResultEvent event = new ShareSingleUploadToInstaServerOptionalResultEvent(eventId);
        event.setErrorCode(errorCode);
        event.setError(error);
        EventBus.getDefault().post(event);
    }

    private void sendAirShareSingleExportSuccessEvent(int eventId) {
        ShareSingleExportSuccessEvent event = new ShareSingleExportSuccessEvent(eventId);
        event.setErrorCode(0);
        EventBus.getDefault().post(event);
    }

    /**
     * 是否需要上传到INSTA服务器
     */
    private boolean isNeedUploadToInstaServer() {
        // Optional flows upload until a failure is recorded; mandatory flows defer to ShareParams.
        if (mShareParams.mIsUploadToInstaServerOptional) {
            return !mShareParams.mUploadToInstaServerOptionalAndFail;
        } else {
            return mShareParams.isNeedUploadToInstaServer();
        }
    }

    /**
     * Maps the cover ratio pair to a shape name. Order within a pair matters, so 16:9 and 9:16
     * differ, and any pair not listed, such as 2:1, falls back to SHAPE_1_1.
     */
    private String getCoverShape(int ratioX, int ratioY) {
        if (ratioX == 1 && ratioY == 1) {
            return "SHAPE_1_1";
        } else if (ratioX == 3 && ratioY == 1) {
            return "SHAPE_3_1";
        } else if (ratioX == 4 && ratioY == 3) {
            return "SHAPE_4_3";
        } else if (ratioX == 16 && ratioY == 9) {
            return "SHAPE_16_9";
        } else if (ratioX == 9 && ratioY == 16) {
            return "SHAPE_9_16";
        } else if (ratioX == 47 && ratioY == 20) {
            return "SHAPE_47_20";
        }
        return "SHAPE_1_1";
    }
}
