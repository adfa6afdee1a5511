/*
 * Implements the share presenter as a plain export: startWork tags the view with EXPORT_PRESENTER
 * and hands the caller's listener, the export lists and the start index to one
 * ShareExportDelegate, which reports progress and results directly. Preset lists come from the
 * PreSetUtils singleton. needStartWorkImmediately returns false only for ShareModelVr360PanoVideo
 * models, so the caller is told not to start work at once for those.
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
import com.melsatra.insta360.share.model.shareModel.ShareModelVr360PanoVideo;
import com.melsatra.insta360.share.ui.akiko.shareTarget.ShareTargetAkiko;
import com.melsatra.insta360.share.ui.akiko.shareType.preSet.EffectPreset;
import com.melsatra.insta360.share.ui.akiko.shareType.preSet.PreSetUtils;
import com.melsatra.insta360.share.ui.akiko.shareType.preSet.ResolutionPreset;

import java.util.List;

public class ExportPresenterImpl implements ShareContract.Presenter {

    private ShareContract.IView mIView;
    /**
     * One delegate per presenter instance, shared by startWork, stopWork and isWorkRunning.
     */
    private ShareExportDelegate mShareExportDelegate = new ShareExportDelegate();

    public ExportPresenterImpl(ShareContract.IView IView) {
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
        mIView.upDateUI(ShareContract.PresenterType.EXPORT_PRESENTER);
        mShareExportDelegate.startExport(mListener, exportItemListList, startExportListIndex);
    }

    @Override
    public void stopWork() {
        // The stop call is made only while an export is running; otherwise stopWork does nothing.
        if (mShareExportDelegate.isExporting()) {
            mShareExportDelegate.stopExport();
        }
    }

    @Override
    public void destroyWork() {
        // do nothing
    }

    @Override
    public void updateWorkResult(int resultCode, String filePath) {
        mIView.updateWorkResult(ShareContract.PresenterType.EXPORT_PRESENTER, resultCode, filePath);
    }

    @Override
    public boolean isWorkRunning() {
        return mShareExportDelegate.isExporting();
    }

    @Override
    public boolean needStartWorkImmediately(ShareModel shareModel) {
        // False only for ShareModelVr360PanoVideo and its subclasses; every other model returns
        // true.
        return !(shareModel instanceof ShareModelVr360PanoVideo);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        mIView.onWindowFocusChanged(ShareContract.PresenterType.EXPORT_PRESENTER, hasFocus);
    }

    @Override
    public int checkMediaValid(IMediaParams mediaParams, Runnable runnable) {
        // At the first invalid source it shows the file-not-found dialog with runnable and returns
        // -12043; otherwise it returns 0. Media that is neither video nor image is cast to
        // IProjectParams, and each of its clips is checked until one fails.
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
}
