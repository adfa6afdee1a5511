/*
 * Exports a stabilized video for sharing by picking one of three routes: a plain copy or download
 * of the source, a transcode that only applies the trim, or a full export through the export
 * delegate. The route depends on the chosen resolution preset, on whether any edits or trims are
 * set on the first item, and on whether any effect preset is switched on. startWork fills a queue
 * of steps, and goOn takes one step at a time; a cover export step, when queued, runs the
 * remaining items first and then calls goOn again to run the output step. Progress, errors,
 * cancellation and completion all reach the caller's export listener. The download event id, the
 * step queue and the last copy progress are shared between the steps, stopWork and the EventBus
 * handlers.
 */
package com.melsatra.insta360.share.ui.akiko.presenter;

import android.net.Uri;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.event.DownloadProgressEvent;
import com.melsatra.insta360.frameworks.event.DownloadResultEvent;
import com.melsatra.insta360.frameworks.export.task.single.params.video.IExportVideoParams;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilterOriginal;
import com.melsatra.insta360.frameworks.model.manager.DownloadManager;
import com.melsatra.insta360.frameworks.model.manager.params.DownloadParams;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterOriginal;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams;
import com.melsatra.insta360.frameworks.ui.player.project.IProjectParams;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.model.ShareExportDelegate;
import com.melsatra.insta360.share.model.ShareManager;
import com.melsatra.insta360.share.model.TranscodeDelegate;
import com.melsatra.insta360.share.model.shareExportItem.ExportItem;
import com.melsatra.insta360.share.model.shareModel.ShareModel;
import com.melsatra.insta360.share.model.transcode.TranscodeItem;
import com.melsatra.insta360.share.model.transcode.TranscodeParams;
import com.melsatra.insta360.share.ui.akiko.shareTarget.ShareTargetAkiko;
import com.melsatra.insta360.share.ui.akiko.shareType.preSet.EffectPreset;
import com.melsatra.insta360.share.ui.akiko.shareType.preSet.PreSetUtils;
import com.melsatra.insta360.share.ui.akiko.shareType.preSet.ResolutionPreset;
import com.melsatra.insta360.share.util.CopyFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StabilizedVideoPresenterImpl implements ShareContract.Presenter {
    private static final Logger sLogger = Logger.getLogger(StabilizedVideoPresenterImpl.class);
    private ShareContract.IView mIView;
    private ShareModel mShareModel;
    private ShareExportDelegate mShareExportDelegate;
    private TranscodeDelegate mTranscodeDelegate;

    private FrameworksActivity mActivity;
    /**
     * Steps still to run; goOn removes one per call, and startWork clears this queue and refills
     * it before every run, so the constructor's three default steps only matter if goOn runs
     * before startWork.
     */
    private Queue<WorkStep> mWorkSteps;
    /**
     * Set by OutputStep before any download starts, so the EventBus download handlers can report
     * progress and results through it.
     */
    private IShareApi.IExportListener mExportListener;
    /**
     * -2 means no download is in flight; any other value is the id of the download started in
     * OutputStep, and both download handlers ignore events carrying a different id.
     */
    private int mDownloadEventId = -2;
    /**
     * Last copy progress fraction, from 0 to 1, that was forwarded to the listener; it is reset to
     * 0 before each local copy so throttling starts fresh.
     */
    private float oldProgress = 0;

    public enum WorkStep {
        EXPORT_COVER, OUTPUT_WORK, COMPLETE,
    }

    public StabilizedVideoPresenterImpl(ShareContract.IView iView, FrameworksActivity activity) {
        mIView = iView;
        mActivity = activity;
        mTranscodeDelegate = new TranscodeDelegate();
        mShareExportDelegate = new ShareExportDelegate();
        mWorkSteps = new LinkedList<>();
        mWorkSteps.add(WorkStep.EXPORT_COVER);
        mWorkSteps.add(WorkStep.OUTPUT_WORK);
        mWorkSteps.add(WorkStep.COMPLETE);
    }

    @Override
    public boolean needStartWorkImmediately(ShareModel shareModel) {
        // Always true, so the share screen starts this work as soon as it can.
        return true;
    }

    @Override
    public List<ResolutionPreset> getSupportResolutionPreset(ShareModel shareModel, ShareTargetAkiko shareTarget) {
        // Keeps the model given here as a side effect of the preset query.
        mShareModel = shareModel;
        return PreSetUtils.getInstance().getSupportStabilizedResolutionPreset(shareModel, shareTarget);
    }

    @Override
    public List<EffectPreset> getSupportEffectPreset(ShareModel shareModel) {
        return PreSetUtils.getInstance().getSupportEffectPreset(shareModel);
    }

    /**
     * True as soon as any preset has effectSwitch set to 1; an empty list gives false.
     */
    private boolean isEffectSelected(List<EffectPreset> list) {
        for (EffectPreset effectPreset : list) {
            if (effectPreset.effectSwitch == 1) {
                return true;
            }
        }
        return false;
    }

    private boolean isNeedTranscode(IVideoParams videoParams) {
        // True only when a trim is set but no edits are, so re-encoding with the trim is enough.
        return !isTranscodeItemDefault(videoParams) && isExportItemDefault(videoParams);
    }

    private boolean isNeedExport(IVideoParams videoParams) {
        return !isExportItemDefault(videoParams);
    }

    private boolean isNeedCopy(IVideoParams videoParams) {
        // True when there is neither a trim nor an edit, so the source file can be copied or
        // downloaded unchanged.
        return isTranscodeItemDefault(videoParams) && isExportItemDefault(videoParams);
    }

    // 截取框都默认
    private boolean isTranscodeItemDefault(IVideoParams videoParams) {
        // Example: trimStart 0 with trimEnd -1 counts as untrimmed, and so does trimEnd 5000 on a
        // 5000 ms clip; trimStart 1200 counts as a trim.
        return (videoParams.getTrimStart() == -1 || videoParams.getTrimStart() == 0) && (videoParams.getTrimEnd() == -1 || videoParams.getTrimEnd() == videoParams.getDurationInMs());
    }

    // 变速、滤镜、美颜、背景音乐、LUT都为默认
    private boolean isExportItemDefault(IVideoParams videoParams) {
        // The filters are compared by identity with their singleton "original" instances, so any
        // other filter object counts as an edit.
        return (videoParams.getSpeedSectionList() == null || videoParams.getSpeedSectionList().isEmpty())
                && videoParams.getStyleFilter() == StyleFilterOriginal.getInstance()
                && videoParams.getBeautyFilterLevel() == 0
                && (videoParams.getBgmUrl() == null || videoParams.getBgmUrl().isEmpty())
                && videoParams.getLutFilter() == LutFilterOriginal.getInstance();
    }


    @Override
    public void startWork(final IShareApi.IExportListener exportListener, int startIndex, final List<List<ExportItem>> exportItemListList) {
        // The view switches to its export state before any checks, even when the method then
        // returns early.
        mIView.upDateUI(ShareContract.PresenterType.EXPORT_PRESENTER);
        ResolutionPreset resolutionPreset = ShareManager.getInstance().getCurrentResolutionPreset();
        List<EffectPreset> effectPresetList = ShareManager.getInstance().getEffectPresetList();
        // The first item of the first group is taken as the main video, so empty lists throw here,
        // and a non-video item fails the cast.
        IVideoParams videoParams = (IVideoParams) exportItemListList.get(0).get(0).getMediaParams();
        // A missing preset is only logged, and the listener gets no callback.
        if (resolutionPreset == null) {
            sLogger.e("currentResolutionPreset is null!!");
            return;
        }
        mWorkSteps.clear();
        // Example: preset "Origin", no trim, no edits, no effects queues a cover export and then a
        // copy; "Origin" with trimStart 1200 and no edits queues a cover export and then a
        // transcode.
        if (resolutionPreset.paramsName.equals("Origin") && isNeedCopy(videoParams) && !isEffectSelected(effectPresetList)) {
            mWorkSteps.add(WorkStep.EXPORT_COVER);
            mWorkSteps.add(WorkStep.OUTPUT_WORK);
        } else if (resolutionPreset.paramsName.equals("Origin") && isNeedTranscode(videoParams) && !isEffectSelected(effectPresetList)) {
            mWorkSteps.add(WorkStep.EXPORT_COVER);
            mWorkSteps.add(WorkStep.OUTPUT_WORK);
        } else {
            // Every other case queues only the output step, which in OutputStep becomes a full
            // export.
            mWorkSteps.add(WorkStep.OUTPUT_WORK);
        }
        goOn(exportListener, startIndex, exportItemListList);
    }

    private void goOn(final IShareApi.IExportListener exportListener, final int startIndex, final List<List<ExportItem>> exportItemListList) {
        WorkStep workStep = mWorkSteps.poll();
        if (workStep == null) {
            // An empty queue, for example after stopWork cleared it, falls back to the output
            // step.
            workStep = WorkStep.OUTPUT_WORK;
        }
        switch (workStep) {
            case EXPORT_COVER:
                exportCoverStep(exportListener, startIndex, exportItemListList);
                break;

            case OUTPUT_WORK:
                OutputStep(exportListener, startIndex, exportItemListList);
                break;

            case COMPLETE:
                exportListener.onComplete(0, 0);
                break;
            default:
                break;
        }
    }


    private void OutputStep(final IShareApi.IExportListener exportListener, int startIndex, final List<List<ExportItem>> exportItemListList) {
        ResolutionPreset resolutionPreset = ShareManager.getInstance().getCurrentResolutionPreset();
        List<EffectPreset> mEffectPresets = ShareManager.getInstance().getEffectPresetList();
        // The same three conditions as in startWork are checked again here, so the branch taken
        // matches the steps that were queued.
        IVideoParams videoParams = (IVideoParams) exportItemListList.get(0).get(0).getMediaParams();
        mExportListener = exportListener;
        if (resolutionPreset == null) {
            sLogger.e("currentResolutionPreset is null!!");
            return;
        }
        if (resolutionPreset.paramsName.equals("Origin") && isNeedCopy(videoParams) && !isEffectSelected(mEffectPresets)) {
            IExportVideoParams exportVideoPrams = exportItemListList.get(0).get(0).mIExportVideoParams;
            // The guard is needed because EventBus throws when the same subscriber is registered
            // twice.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            // A play URL starting with "http" is downloaded straight to the export path. Any other
            // value is treated as a local file path and copied.
            if (videoParams.getUrlsForPlay()[0].startsWith("http")) {
                // A new id for each download, so the handlers can match events from this download
                // and drop any others.
                mDownloadEventId = FrameworksApplication.getInstance().getEventId();
                DownloadParams downloadParams = new DownloadParams();
                downloadParams.mFilePath = exportVideoPrams.getPath();
                // The download only runs over Wi-Fi.
                downloadParams.mOnlyDownloadWithWifi = true;
                downloadParams.mUri = Uri.parse(videoParams.getUrlsForPlay()[0]);
                DownloadManager.getInstance().startDownload(mDownloadEventId, downloadParams);
            } else {
                oldProgress = 0;
                ShareManager.getInstance().copyWork(new File(videoParams.getUrlsForPlay()[0]), exportVideoPrams.getPath(), new IShareApi.ICopyListener() {
                    @Override
                    public void onCopyProgress(float progress) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Forwards progress only once it has grown by at least one
                                // percentage point; for example, going from 0.10 to 0.125 gives
                                // 2.5 and is sent as 12, while 0.10 to 0.105 is held back.
                                if ((progress - oldProgress) * 100 >= 1) {
                                    oldProgress = progress;
                                    exportListener.onFakeProgress(0, 0, (int) (progress * 100));
                                }
                            }
                        });

                    }

                    @Override
                    public void onError(final int errorCode, final String errorMsg) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                exportListener.onError(errorCode, errorMsg);
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                exportListener.onCancel();
                            }
                        });
                    }

                    @Override
                    public void onComplete() {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                exportListener.onComplete(0, 0);
                            }
                        });
                    }
                });
            }
        } else if (resolutionPreset.paramsName.equals("Origin") && isNeedTranscode(videoParams) && !isEffectSelected(mEffectPresets)) {
            // Transcodes only the main item, using the trim and the output settings, and sends
            // every callback straight to the caller's listener.
            mTranscodeDelegate.startTranscode(new TranscodeDelegate.ITranscodeDelegateCallback() {
                @Override
                public void onRealProgress(int totalCount, int finishedCount, float progressVal) {
                    exportListener.onFakeProgress(0, 0, (int) (progressVal * 100));
                }

                @Override
                public void onComplete() {
                    exportListener.onComplete(0, 0);
                }

                @Override
                public void onFail(int errorCode, String errorMsg) {
                    exportListener.onError(errorCode, errorMsg);
                }

                @Override
                public void onCancel() {
                    exportListener.onCancel();
                }
            }, getTranscodeItems(exportItemListList), 0);

        } else {
            // The full export gets every group, including the cover items, and always starts at
            // index 0, whatever startIndex is.
            mShareExportDelegate.startExport(exportListener, exportItemListList, 0);
        }
        // The view is told to update again after the chosen route has been started.
        mIView.upDateUI(ShareContract.PresenterType.EXPORT_PRESENTER);
    }


    private void exportCoverStep(final IShareApi.IExportListener exportListener, int startIndex, final List<List<ExportItem>> exportItemListList) {
        // The cover export takes only the first group minus its first item; the first item is left
        // for the output step, and any other groups are not included.
        List<List<ExportItem>> exportCoverList = new ArrayList<>();
        // 不传第一个
        exportCoverList.add(exportItemListList.get(0).subList(1, exportItemListList.get(0).size()));
        // Fake progress, errors and cancellation reach the caller's listener. Completion runs the
        // next queued step.
        mShareExportDelegate.startExport(new IShareApi.IExportListener() {
            @Override
            public void onRealProgress(int doneCount, int totalCount, float progressVal) {

            }

            @Override
            public void onFakeProgress(int doneCount, int totalCount, float progressVal) {
                exportListener.onFakeProgress(doneCount, totalCount, progressVal);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                exportListener.onError(errorCode, errorMsg);
            }

            @Override
            public void onCancel() {
                exportListener.onCancel();
            }

            @Override
            public void onComplete(int doneCount, int totalCount) {
                // Completion moves on to the next queued step, which starts from index 0.
                goOn(exportListener, 0, exportItemListList);
            }
        }, exportCoverList, startIndex);
    }


    @Override
    public void stopWork() {
        // Each mechanism is stopped only if it is active, so stopWork can be called whether or not
        // work is running.
        if (mShareExportDelegate != null && mShareExportDelegate.isExporting()) {
            mShareExportDelegate.stopExport();
        }
        if (mTranscodeDelegate != null && mTranscodeDelegate.isTranscoding()) {
            mTranscodeDelegate.stopTranscode();
        }
        if (CopyFileUtils.isCopying()) {
            CopyFileUtils.stopCopying();
        }
        // Cancels the tracked download and clears the id, so later events for it are ignored and
        // isWorkRunning stops counting it.
        if (mDownloadEventId != -2) {
            DownloadManager.getInstance().stopDownload(mDownloadEventId);
            mDownloadEventId = -2;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Clearing the queue drops any step still waiting to run after the current one.
        mWorkSteps.clear();
    }

    @Override
    public void destroyWork() {
        // Only the transcode delegate is released here.
        mTranscodeDelegate.destroy();
    }

    @Override
    public void updateWorkResult(int errorCode, String errorMsg) {
        mIView.updateWorkResult(ShareContract.PresenterType.EXPORT_PRESENTER, errorCode, errorMsg);
        // The presenter stops listening for download events once a result has been shown.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public boolean isWorkRunning() {
        // Work counts as running while any of the four routes is active, or while a download id
        // other than -2 is held.
        return mShareExportDelegate.isExporting() || mTranscodeDelegate.isTranscoding() || CopyFileUtils.isCopying() || mDownloadEventId != -2;
    }

    @Override
    public void onWindowFocusChanged(boolean fouced) {
        mIView.onWindowFocusChanged(ShareContract.PresenterType.EXPORT_PRESENTER, fouced);
    }

    @Override
    public int checkMediaValid(IMediaParams mediaParams, Runnable fileNotFoundCallback) {
        // Returns 0 for valid media; otherwise it shows the file-not-found dialog and returns
        // -12043.
        if (mediaParams instanceof IVideoParams) {
            if (((IVideoParams) mediaParams).isValid()) {
                return 0;
            }
        } else if (mediaParams instanceof IImageParams) {
            if (((IImageParams) mediaParams).isValid()) {
                return 0;
            }
        } else {
            // Any media that is neither a video nor an image is treated as a project, and the
            // first invalid clip in it stops the check.
            for (IVideoParams videoParams : ((IProjectParams) mediaParams).getVideoParamsList()) {
                if (!videoParams.isValid()) {
                    mIView.showFileNotFoundDialog(fileNotFoundCallback);
                    return -12043;
                }
            }
            return 0;
        }
        mIView.showFileNotFoundDialog(fileNotFoundCallback);
        return -12043;
    }

    private List<List<TranscodeItem>> getTranscodeItems(List<List<ExportItem>> exportItemListList) {
        // Builds one group that holds a single item, pairing the main video with output settings
        // taken from its export parameters.
        return Collections.singletonList(Collections.singletonList(new TranscodeItem((IVideoParams) exportItemListList.get(0).get(0).getMediaParams(), getTranscodeParams(exportItemListList.get(0).get(0).mIExportVideoParams))));
    }

    private TranscodeParams getTranscodeParams(IExportVideoParams outParams) {
        // Copies only size, bitrate, fps and output path; the trim comes from the video parameters
        // in the transcode item.
        TranscodeParams transcodeParams = new TranscodeParams();
        transcodeParams.setWidth(outParams.getWidth());
        transcodeParams.setHeight(outParams.getHeight());
        transcodeParams.setBitrate(outParams.getBitrate());
        transcodeParams.setFps(outParams.getFps());
        transcodeParams.setPath(outParams.getPath());
        return transcodeParams;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadProgressEvent(DownloadProgressEvent event) {
        // Events from downloads other than the current one are ignored.
        if (event.getEventId() == mDownloadEventId) {
            long curSize = event.getSoFarBytes();
            long totalSize = event.getTotalBytes();
            if (mExportListener != null) {
                // Example: 3,000,000 of 12,000,000 bytes gives 0.25, which becomes 25.
                final int progress = (int) ((double) curSize / totalSize * 100);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mExportListener.onFakeProgress(0, 0, progress);
                        sLogger.d("remote download progress:" + progress);
                    }
                });

            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onDownloadResultEvent(DownloadResultEvent event) {
        // Runs on a background thread, so the file check stays off the main thread, and the
        // callbacks are posted to the UI thread.
        if (event.getEventId() == mDownloadEventId) {
            if (event.getErrorCode() == 0) {
                // A success is only reported when the file actually exists at the download path.
                if (FileUtils.isExist(event.getDownloadParams().mFilePath)) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mExportListener.onComplete(0, 0);
                        }
                    });
                }
            } else {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mExportListener.onError(event.getErrorCode(), "download fail");
                    }
                });
            }
            // The id is cleared on both success and failure, which ends the download as far as
            // isWorkRunning and stopWork are concerned.
            mDownloadEventId = -2;
        }
    }
}
