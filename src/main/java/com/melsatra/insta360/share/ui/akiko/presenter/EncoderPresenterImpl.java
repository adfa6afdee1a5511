/*
 * Runs a share job as a queue of stages: it exports the extra items of the first export list
 * (every item after the first), then transcodes the first item's video with that item's export
 * settings, then reports completion to the caller's listener. Each stage's callback calls goOn,
 * which polls the next WorkStep from the shared mWorkSteps queue, so stages advance in order and
 * only through those callbacks. Image shares skip the queue: startWork copies the image's play
 * URLs into every item and reports completion at once. stopWork cancels any running delegate and
 * refills the queue, so the next startWork begins at the cover export.
 */
package com.melsatra.insta360.share.ui.akiko.presenter;

import com.melsatra.insta360.frameworks.export.task.single.params.video.IExportVideoParams;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams;
import com.melsatra.insta360.frameworks.ui.player.project.IProjectParams;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.model.ShareExportDelegate;
import com.melsatra.insta360.share.model.TranscodeDelegate;
import com.melsatra.insta360.share.model.shareExportItem.ExportItem;
import com.melsatra.insta360.share.model.shareModel.ShareModel;
import com.melsatra.insta360.share.model.transcode.TranscodeItem;
import com.melsatra.insta360.share.model.transcode.TranscodeParams;
import com.melsatra.insta360.share.ui.akiko.AkikoShareUtils;
import com.melsatra.insta360.share.ui.akiko.shareTarget.ShareTargetAkiko;
import com.melsatra.insta360.share.ui.akiko.shareType.preSet.EffectPreset;
import com.melsatra.insta360.share.ui.akiko.shareType.preSet.ResolutionPreset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class EncoderPresenterImpl implements ShareContract.Presenter {

    /**
     * Stages of one encoder run, taken from mWorkSteps in declaration order.
     */
    public enum WorkStep {
        EXPORT_COVER,
        TRANSCODE,
        COMPLETE
    }

    private ShareContract.IView mIView;
    private TranscodeDelegate mTranscodeDelegate = new TranscodeDelegate();
    private ShareExportDelegate mShareExportDelegate = new ShareExportDelegate();

    /**
     * Stages left in the current run. goOn removes one per call. The constructor, goOn on an empty
     * queue and stopWork each refill it with all three stages in order.
     */
    private Queue<WorkStep> mWorkSteps;

    public EncoderPresenterImpl(ShareContract.IView iView) {
        mIView = iView;
        mWorkSteps = new LinkedList<>();
        mWorkSteps.add(WorkStep.EXPORT_COVER);
        mWorkSteps.add(WorkStep.TRANSCODE);
        mWorkSteps.add(WorkStep.COMPLETE);
    }

    @Override
    public List<ResolutionPreset> getSupportResolutionPreset(ShareModel shareModel, ShareTargetAkiko shareTarget) {
        // Offers a single "Custom" preset with shouldShow false, at 30 fps and bitrate 15. Its
        // size comes from AkikoShareUtils.format720p applied to the source's width and height, and
        // the result is read as {width, height}.
        List<ResolutionPreset> mPresets = new ArrayList<>();
        ResolutionPreset mResolutionPreset = new ResolutionPreset();
        // Height 720 stays only when the media is neither video nor image; in that case width is
        // never assigned here.
        mResolutionPreset.height = 720;
        if (shareModel.getMediaParams() instanceof IVideoParams) {
            int[] res = AkikoShareUtils.format720p(
                    ((IVideoParams) shareModel.getMediaParams()).getWidth(),
                    ((IVideoParams) shareModel.getMediaParams()).getHeight()
            );
            mResolutionPreset.width = res[0];
            mResolutionPreset.height = res[1];
        } else if (shareModel.getMediaParams() instanceof IImageParams) {
            int[] res = AkikoShareUtils.format720p(
                    ((IImageParams) shareModel.getMediaParams()).getWidth(),
                    ((IImageParams) shareModel.getMediaParams()).getHeight()
            );
            mResolutionPreset.width = res[0];
            mResolutionPreset.height = res[1];
        }
        mResolutionPreset.frameRate = 30;
        mResolutionPreset.bitrate = 15;
        mResolutionPreset.paramsName = "Custom";
        mResolutionPreset.localKey = "";
        mResolutionPreset.shouldShow = false;
        mPresets.add(mResolutionPreset);
        return mPresets;
    }

    @Override
    public List<EffectPreset> getSupportEffectPreset(ShareModel shareModel) {
        // The list is built here rather than taken from PreSetUtils, and its only entry is "OFF"
        // with effectSwitch 0.
        List<EffectPreset> mPresets = new ArrayList<>();
        EffectPreset mOffPreset = new EffectPreset();
        mOffPreset.paramsName = "OFF";
        mOffPreset.effectSwitch = 0;
        mPresets.add(mOffPreset);
        return mPresets;
    }

    @Override
    public void startWork(final IShareApi.IExportListener mListener,
                          final int startExportListIndex,
                          final List<List<ExportItem>> exportItemListList) {
        mIView.upDateUI(ShareContract.PresenterType.ENCODER_PRESENTER);
        // Only the first item of the first list decides the branch. An image share runs no export
        // or transcode and reports completion with indices 0, 0.
        if (exportItemListList.get(0).get(0).getMediaParams() instanceof IImageParams) {
            // Every item in the first list gets the first item's play URLs as its image export
            // path.
            for (ExportItem mExportItem: exportItemListList.get(0)) {
                mExportItem.mIExportImageParams.setPath(
                        ((IImageParams) exportItemListList.get(0).get(0).getMediaParams()).getUrlsForPlay()
                );
            }
            mListener.onComplete(0, 0);
        } else {
            goOn(mListener, startExportListIndex, exportItemListList);
        }
    }

    private void goOn(IShareApi.IExportListener mListener,
                      int startExportListIndex,
                      List<List<ExportItem>> exportItemListList) {
        // One stage is started per call; the previous stage's callback makes the next call.
        WorkStep mWorkStep = mWorkSteps.poll();
        // An empty queue means an earlier run completed, so the steps start again from the cover export.
        if (mWorkStep == null) {
            mWorkSteps.add(WorkStep.EXPORT_COVER);
            mWorkSteps.add(WorkStep.TRANSCODE);
            mWorkSteps.add(WorkStep.COMPLETE);
            mWorkStep = mWorkSteps.poll();
        }
        // After COMPLETE runs, the queue is empty, and the refill above turns the next call into a
        // fresh run.
        switch (mWorkStep) {
            case EXPORT_COVER:
                exportCoverStep(mListener, startExportListIndex, exportItemListList);
                break;
            case TRANSCODE:
                transCodeStep(mListener, startExportListIndex, exportItemListList);
                break;
            case COMPLETE:
                mListener.onComplete(0, 0);
                break;
        }
    }


    @Override
    public void stopWork() {
        // Only a delegate that is busy is stopped. The queue is then reset from any state, so a
        // run stopped partway restarts at the cover export.
        if (mShareExportDelegate.isExporting()) {
            mShareExportDelegate.stopExport();
        }
        if (mTranscodeDelegate.isTranscoding()) {
            mTranscodeDelegate.stopTranscode();
        }
        mWorkSteps.clear();
        mWorkSteps.add(WorkStep.EXPORT_COVER);
        mWorkSteps.add(WorkStep.TRANSCODE);
        mWorkSteps.add(WorkStep.COMPLETE);
    }

    @Override
    public void destroyWork() {
        // Only the transcode delegate is released; the export delegate gets no destroy call here.
        mTranscodeDelegate.destroy();
    }

    @Override
    public void updateWorkResult(int resultCode, String filePath) {
        mIView.updateWorkResult(ShareContract.PresenterType.ENCODER_PRESENTER, resultCode, filePath);
    }

    @Override
    public boolean isWorkRunning() {
        // True while either the cover export or the transcode delegate is busy.
        return mTranscodeDelegate.isTranscoding() || mShareExportDelegate.isExporting();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        mIView.onWindowFocusChanged(ShareContract.PresenterType.ENCODER_PRESENTER, hasFocus);
    }

    @Override
    public int checkMediaValid(IMediaParams mediaParams, Runnable runnable) {
        // At the first invalid source it shows the file-not-found dialog, handing it runnable, and
        // returns -12043; otherwise it returns 0. Media that is neither video nor image is cast to
        // IProjectParams, and its clips are checked in list order.
        if (mediaParams instanceof IVideoParams) {
            if (!((IVideoParams) mediaParams).isValid()) {
                mIView.showFileNotFoundDialog(runnable);
                return -12043;
            }
        } else if (mediaParams instanceof IImageParams) {
            if (!((IImageParams) mediaParams).isValid()) {
                mIView.showFileNotFoundDialog(runnable);
                return -12043;
            }
        } else {
            for (IVideoParams params : ((IProjectParams) mediaParams).getVideoParamsList()) {
                if (!params.isValid()) {
                    mIView.showFileNotFoundDialog(runnable);
                    return -12043;
                }
            }
        }
        return 0;
    }

    @Override
    public boolean needStartWorkImmediately(ShareModel shareModel) {
        return true;
    }

    /**
     * Builds one track holding one clip: the first item's video, with transcode settings copied
     * from that item's export params. That item must carry IVideoParams, or the cast throws
     * ClassCastException.
     */
    private List<List<TranscodeItem>> getTranscodeItems(List<List<ExportItem>> exportItemListList) {
        return Collections.singletonList(Collections.singletonList(new TranscodeItem(
                (IVideoParams) exportItemListList.get(0).get(0).getMediaParams(),
                getTranscodeParams(exportItemListList.get(0).get(0).mIExportVideoParams))
        ));
    }

    private TranscodeParams getTranscodeParams(IExportVideoParams mIExportVideoParams) {
        // Size, bitrate, fps and output path are copied unchanged, so the transcode writes to the
        // path set in that item's export params.
        TranscodeParams params = new TranscodeParams();
        params.setWidth(mIExportVideoParams.getWidth());
        params.setHeight(mIExportVideoParams.getHeight());
        params.setBitrate(mIExportVideoParams.getBitrate());
        params.setFps(mIExportVideoParams.getFps());
        params.setPath(mIExportVideoParams.getPath());
        return params;
    }

    private void exportCoverStep(final IShareApi.IExportListener mListener,
                                 final int startExportListIndex,
                                 final List<List<ExportItem>> exportItemListList) {
        // The cover export gets a single list that is a view of items 1 to the end of the first
        // list; item 0 is left for the transcode. For example, a first list of three items exports
        // items 1 and 2 here.
        List<List<ExportItem>> mCoverExportItemListList = new ArrayList<>();
        mCoverExportItemListList.add(
                exportItemListList.get(0).subList(1, exportItemListList.get(0).size())
        );
        // Progress and cancel from the cover export are not forwarded to mListener, so the caller
        // sees progress only from the transcode.
        mShareExportDelegate.startExport(new IShareApi.IExportListener() {
            @Override
            public void onRealProgress(int listIndex, int itemIndex, float progress) {
            }

            @Override
            public void onFakeProgress(int listIndex, int itemIndex, float progress) {
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // don't care if cover export fail
                goOn(mListener, 1, exportItemListList);
            }

            @Override
            public void onComplete(int listIndex, int itemIndex) {
                // As with errors, completion moves on with list index 1, and transCodeStep carries
                // that index into its own goOn call.
                goOn(mListener, 1, exportItemListList);
            }

            @Override
            public void onCancel() {
            }
        }, mCoverExportItemListList, startExportListIndex);
    }

    private void transCodeStep(final IShareApi.IExportListener mListener,
                               final int startExportListIndex,
                               final List<List<ExportItem>> exportItemListList) {
        // The transcode starts at index 0, whatever startExportListIndex is.
        mTranscodeDelegate.startTranscode(new TranscodeDelegate.ITranscodeDelegateCallback() {
            @Override
            public void onRealProgress(int trackIndex, int clipIndex, float progress) {
                // The fraction is scaled to a whole percent by truncation and reported as fake
                // progress; for example, 0.456 becomes 45.
                mListener.onFakeProgress(trackIndex, clipIndex, (int) (progress * 100f));
            }

            @Override
            public void onComplete() {
                // This polls the final COMPLETE stage, which calls mListener.onComplete(0, 0).
                goOn(mListener, startExportListIndex, exportItemListList);
            }

            @Override
            public void onFail(int code, String msg) {
                // Failure and cancel are forwarded unchanged and do not advance mWorkSteps.
                mListener.onError(code, msg);
            }

            @Override
            public void onCancel() {
                mListener.onCancel();
            }
        }, getTranscodeItems(exportItemListList), 0);
    }
}
