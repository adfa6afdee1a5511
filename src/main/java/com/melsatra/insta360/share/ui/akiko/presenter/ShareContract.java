/*
 * Defines the contract between the share screen and its interchangeable presenters. A presenter
 * drives export or transcode work and calls back into IView. Every IView call except
 * showFileNotFoundDialog carries a PresenterType, so one view can tell which presenter sent the
 * update.
 */
package com.melsatra.insta360.share.ui.akiko.presenter;

import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.model.shareExportItem.ExportItem;
import com.melsatra.insta360.share.model.shareModel.ShareModel;
import com.melsatra.insta360.share.ui.akiko.shareTarget.ShareTargetAkiko;
import com.melsatra.insta360.share.ui.akiko.shareType.preSet.EffectPreset;
import com.melsatra.insta360.share.ui.akiko.shareType.preSet.ResolutionPreset;

import java.util.List;

public class ShareContract {

    /**
     * Tag each presenter passes with its view calls, one value per presenter kind.
     */
    public enum PresenterType {
        EXPORT_PRESENTER,
        ENCODER_PRESENTER,
        EXPORT_ENCODER_PRESENTER,
        STABILIZED_PRESENTER
    }

    /**
     * Callbacks a presenter makes into the screen; showFileNotFoundDialog is handed the caller's
     * runnable as its callback.
     */
    public interface IView {
        void upDateUI(PresenterType type);
        void updateWorkResult(PresenterType type, int resultCode, String filePath);
        void onWindowFocusChanged(PresenterType type, boolean hasFocus);
        void showFileNotFoundDialog(Runnable callback);
    }

    /**
     * Operations the screen calls on whichever presenter is active. startWork takes the
     * list-of-lists of export items and the list index at which work begins. checkMediaValid
     * returns 0 when the media is usable, and a negative code otherwise.
     */
    public interface Presenter {
        List<ResolutionPreset> getSupportResolutionPreset(ShareModel shareModel, ShareTargetAkiko shareTarget);
        List<EffectPreset> getSupportEffectPreset(ShareModel shareModel);
        void startWork(final IShareApi.IExportListener mListener,
                       int startExportListIndex,
                       List<List<ExportItem>> exportItemListList);
        void stopWork();
        void destroyWork();
        void updateWorkResult(int resultCode, String filePath);
        boolean isWorkRunning();
        boolean needStartWorkImmediately(ShareModel shareModel);
        void onWindowFocusChanged(boolean hasFocus);
        int checkMediaValid(IMediaParams mediaParams, Runnable runnable);
    }

}
