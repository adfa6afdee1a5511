/*
 * Implements the share presenter by handing the whole job to one ShareExportDelegate. startWork
 * passes the caller's listener, all export lists and the start index straight through, so
 * progress, errors and completion reach the caller from the delegate without changes. Preset lists
 * come from the PreSetUtils singleton. Every view call is tagged EXPORT_ENCODER_PRESENTER, so the
 * view can tell this presenter's updates apart.
 */
package com.melsatra.insta360.share.ui.akiko.presenter;

import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams;
import com.melsatra.insta360.frameworks.ui.player.project.IProjectParams;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.model.ShareExportDelegate;
import com.melsatra.insta360.share.model.shareExportItem.ExportItem;
import com.melsatra.insta360.share.model.shareModel.ShareModel;
import com.melsatra.insta360.share.ui.akiko.shareTarget.ShareTargetAkiko;
import com.melsatra.insta360.share.ui.akiko.shareType.preSet.EffectPreset;
import com.melsatra.insta360.share.ui.akiko.shareType.preSet.PreSetUtils;
import com.melsatra.insta360.share.ui.akiko.shareType.preSet.ResolutionPreset;

import java.util.List;

public class ExportAndTranscodePresenterImpl implements ShareContract.Presenter {

    private ShareContract.IView mIView;
    /**
     * One delegate per presenter instance; startWork, stopWork and isWorkRunning all act on it.
     */
    private ShareExportDelegate mShareExportDelegate = new ShareExportDelegate();

    public ExportAndTranscodePresenterImpl(ShareContract.IView IView) {
        mIView = IView;
    }

    @Override
    public List<ResolutionPreset> getSupportResolutionPreset(ShareModel shareModel, ShareTargetAkiko shareTarget) {
        return PreSetUtils.getInstance().getSupportResolutionPreset(shareModel, shareTarget);
    }

    @Override
    public List<EffectPreset> getSupportEffectPreset(ShareModel shareModel) {
        return PreSetUtils.getInstance().getSupportEffectPreset(shareModel);
    }

    @Override
    public void startWork(IShareApi.IExportListener mListener,
                          int startExportListIndex,
                          List<List<ExportItem>> exportItemListList) {
        mIView.upDateUI(ShareContract.PresenterType.EXPORT_ENCODER_PRESENTER);
        // Unlike the encoder presenter, every export list is handed over, and the start index
        // passes through unchanged.
        mShareExportDelegate.startExport(mListener, exportItemListList, startExportListIndex);
    }

    @Override
    public void stopWork() {
        // stopExport is called whether or not an export is running.
        mShareExportDelegate.stopExport();
    }

    @Override
    public void destroyWork() {
        // do nothing
    }

    @Override
    public void updateWorkResult(int resultCode, String filePath) {
        mIView.updateWorkResult(ShareContract.PresenterType.EXPORT_ENCODER_PRESENTER, resultCode, filePath);
    }

    @Override
    public boolean isWorkRunning() {
        return mShareExportDelegate.isExporting();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        mIView.onWindowFocusChanged(ShareContract.PresenterType.EXPORT_ENCODER_PRESENTER, hasFocus);
    }

    @Override
    public int checkMediaValid(IMediaParams mediaParams, Runnable runnable) {
        // At the first invalid source it shows the file-not-found dialog with runnable and returns
        // -12043; otherwise it returns 0. Media that is neither video nor image is cast to
        // IProjectParams, and its clips are checked in order.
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
        // No share model makes this presenter defer its work.
        return true;
    }
}
