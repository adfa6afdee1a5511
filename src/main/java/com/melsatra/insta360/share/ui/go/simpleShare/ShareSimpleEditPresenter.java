/*
 * Runs a simple edit-and-share screen for the media held by ShareManager. It sets denoise and HDR
 * on video clips, builds two export items (the original file and a cover image), checks free
 * storage, then drives ExportSimpleController and passes its progress and result to the view.
 * After export, the original's target path is handed to third-party share targets, or every export
 * item becomes a community upload item for ShareUploadDelegate. Upload progress and results come
 * back over EventBus and are filtered by event id. start must run before the tag methods,
 * startExport before any share method because both read the built items, and destroy unregisters
 * and deletes the cover cache.
 */
package com.melsatra.insta360.share.ui.go.simpleShare;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.View;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.export.task.single.params.image.IExportImageParams;
import com.melsatra.insta360.frameworks.export.task.single.params.image.SimpleExportImageParams;
import com.melsatra.insta360.frameworks.export.task.single.params.video.IExportVideoParams;
import com.melsatra.insta360.frameworks.export.task.single.params.video.SimpleExportVideoParams;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams;
import com.melsatra.insta360.frameworks.ui.player.listener.IOptimizationRunnable;
import com.melsatra.insta360.frameworks.ui.player.project.IProjectParams;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.analytics.umeng.ShareUmengAnalytics;
import com.melsatra.insta360.share.event.ShareSingleOverAllProgressEvent;
import com.melsatra.insta360.share.event.ShareSingleOverAllResultEvent;
import com.melsatra.insta360.share.model.ShareManager;
import com.melsatra.insta360.share.model.ShareParams;
import com.melsatra.insta360.share.model.ShareUploadDelegate;
import com.melsatra.insta360.share.model.shareExportItem.ExportItem;
import com.melsatra.insta360.share.model.sharePlatform.SharePlatform;
import com.melsatra.insta360.share.model.shareUploadItem.CommunityUploadItem;
import com.melsatra.insta360.share.ui.go.ExportSimpleController;
import com.melsatra.insta360.share.ui.go.shareTarget.ShareGoUtils;
import com.melsatra.insta360.share.ui.go.shareTarget.ShareTargetGoFactory;
import com.melsatra.insta360.share.ui.go.shareType.GoShareType;
import com.melsatra.insta360.share.ui.go.shareType.GoShareTypeInstaImage;
import com.melsatra.insta360.share.ui.go.shareType.GoShareTypeInstaProjectVideo;
import com.melsatra.insta360.share.ui.go.shareType.GoShareTypeInstaSlowMotionVideo;
import com.melsatra.insta360.share.ui.go.shareType.GoShareTypeInstaVideo;
import com.melsatra.insta360.share.ui.go.shareType.GoShareTypeNormalImage;
import com.melsatra.insta360.share.ui.go.shareType.GoShareTypeNormalVideo;
import com.melsatra.insta360.share.util.MediaParamsUtils;
import com.melsatra.insta360.share.util.SharePathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareSimpleEditPresenter implements ShareSimpleEditContract.IPresenter {

    private static Logger sLogger = Logger.getLogger(ShareSimpleEditPresenter.class);

    /**
     * The view is also cast to FrameworksActivity in the export callback and in login, and its
     * context to Activity for third-party sharing, so the implementation must be an activity.
     */
    private ShareSimpleEditContract.IView mView;

    /**
     * Null until startShareToCommunity passes the login check; stopShareToCommunity and
     * retryShareToCommunity dereference it, so they are only valid after a successful start.
     */
    private ShareUploadDelegate mShareSimpleController;
    /**
     * Null before the first startExport and again after stopExport, which is what makes
     * isExporting return false in both states.
     */
    private ExportSimpleController mExportSimpleController;
    /**
     * Built by buildShareItems with the original at index 0 and the cover at index 1; index 0 is
     * the file checked for space, scanned, analysed and shared.
     */
    private ArrayList<ExportItem> mExportItems;

    /**
     * Set as a side effect of buildShareItems and read later for the community cover ratio.
     */
    private GoShareType mSimpleGoShareType;
    private ArrayList<String> mTags;

    /**
     * Replaced on every start and retry, so EventBus events from an earlier upload attempt no
     * longer match and are ignored.
     */
    private int mEventIdForShareToCommunity;

    /**
     * Set in onComplete; once true, toggling denoise only stores the setting and no longer re-runs
     * the export.
     */
    private boolean mIsExportCompleted;

    public ShareSimpleEditPresenter(ShareSimpleEditContract.IView view) {
        mView = view;
        mView.setPresenter(this);

        mIsExportCompleted = false;
    }

    @Override
    public void start() {
        // The tag list exists only after start, so addTags, updateAddTagsResult and
        // buildShareParams depend on start having run.
        mTags = new ArrayList<>();

        IMediaParams iMediaParams = ShareManager.getInstance().getMediaParams();
        // The denoise control is shown only for single videos and projects, the same two kinds for
        // which setDenoise restarts the export.
        mView.setDenoiseVisibility(iMediaParams instanceof IVideoParams || iMediaParams instanceof IProjectParams ? View.VISIBLE : View.GONE);

        // Registration lets the two @Subscribe handlers at the end of the class receive upload
        // events on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroy() {
        // The check skips unregistering when start was never called.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (mShareSimpleController != null) {
            mShareSimpleController.destroy();
        }

        // Removes whatever is at the simple-export cover cache path when the screen goes away.
        FileUtils.fullDelete(new File(SharePathUtils.getSimpleExportSingleCoverCachePath()));
    }

    @Override
    public void startExport() {
        IMediaParams iMediaParams = ShareManager.getInstance().getMediaParams();

        if (iMediaParams instanceof IVideoParams) {
            IVideoParams videoParams = (IVideoParams) iMediaParams;
            videoParams.setFitMode(3);
            // The existing runnable is captured before it is replaced, so the new one runs it
            // first and returns any non-zero result unchanged, skipping the denoise step.
            IOptimizationRunnable preRunnable = videoParams.getOptimizationRunnable();
            // HDR is switched on and off by the same denoise setting, so a single user toggle
            // drives both flags.
            videoParams.setDenoise(isDenoise());
            videoParams.setHDREnabled(isDenoise());
            videoParams.setOptimizationRunnable(new IOptimizationRunnable() {
                @Override
                public int run() {
                    if (preRunnable != null) {
                        int result = preRunnable.run();
                        if (result != 0) {
                            return result;
                        }
                    }

                    // Only when both flags are still set at run time is the denoise level derived
                    // from the clip's own parameters, with HDR strength forced to 0.
                    if (videoParams.isDenoise() && videoParams.isHDREnabled()) {
                        videoParams.setDenoiseLevel(MediaParamsUtils.getDenoiseLevel(videoParams));
                        videoParams.setHDRStrength(0);
                    }

                    return 0;
                }
            });

        }

        // A project gets the same chained runnable on each of its clips; unlike a single video,
        // its fit mode is left untouched.
        if (iMediaParams instanceof IProjectParams) {
            List<IVideoParams> videoParamsList = ((IProjectParams) iMediaParams).getVideoParamsList();
            for (IVideoParams videoParams : videoParamsList) {
                IOptimizationRunnable preRunnable = videoParams.getOptimizationRunnable();
                videoParams.setDenoise(isDenoise());
                videoParams.setHDREnabled(isDenoise());
                videoParams.setOptimizationRunnable(new IOptimizationRunnable() {
                    @Override
                    public int run() {
                        if (preRunnable != null) {
                            int result = preRunnable.run();
                            if (result != 0) {
                                return result;
                            }
                        }

                        if (videoParams.isDenoise() && videoParams.isHDREnabled()) {
                            videoParams.setDenoiseLevel(MediaParamsUtils.getDenoiseLevel(videoParams));
                            videoParams.setHDRStrength(0);
                        }

                        return 0;
                    }
                });
            }
        }

        // Items are rebuilt on every call, so a restart triggered by setDenoise exports with
        // freshly built parameters.
        mExportItems = buildShareItems();

        long availableSize = FrameworksSystemUtils.getAvailableSize(Environment.getExternalStorageDirectory().getAbsolutePath());
        // At least 100 MiB must remain after the original's estimated size; the cover is not
        // counted. Example: 500 MiB free and an estimate of 450 MiB leaves 50 MiB, so a toast is
        // shown and result code -12034 is reported with empty info.
        if ((availableSize - mExportItems.get(0).getEstimateSize()) < 100 * 1024 * 1024){
            sLogger.d("check cache fail, show toast");
            mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.share_simple_single_memory_not_enough));
            mView.updateExportResult(-12034, "");
            return;
        }else {

            sLogger.d("check cache success and continue to export");

            // A new controller is created per export; setDenoise stops and destroys the previous
            // one through stopExport before this runs.
            mExportSimpleController = new ExportSimpleController();
            mExportSimpleController.startExport(mExportItems, ShareManager.getInstance().getMediaParams(), new ExportSimpleController.IExportCallback() {


                @Override
                public void onComplete() {
                    mIsExportCompleted = true;

                    // The exported original is scanned into the media store, and the success
                    // result is only reported once the scan calls back, posted through
                    // runOnUiThread before it touches the view.
                    MediaScannerConnection.scanFile(mView.getContext(), new String[] {mExportItems.get(0).getTargetPath()}, null,
                            (path, uri) -> ((FrameworksActivity) mView).runOnUiThread(() -> {
                                mView.updateExportResult(0, "");
                                // Analytics gets the original item's duration in milliseconds when
                                // its media is a single video, otherwise 0.
                                ShareUmengAnalytics.exportSuccess(iMediaParams, mExportItems.get(0).getMediaParams() instanceof IVideoParams ? ((IVideoParams) mExportItems.get(0).getMediaParams()).getDurationInMs() : 0);
                            }));
                }

                @Override
                public void onProgress(float progress) {
                    mView.updateExportProgress(progress);
                }

                @Override
                public void onError(int code, String info) {
                    // Export errors are forwarded to the view with the controller's code and text
                    // unchanged.
                    mView.updateExportResult(code, info);
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * Returns exactly two items, original then cover, both built from the current media. Export
     * paths, sizes and maker/model values all come from the share type chosen here.
     */
    private ArrayList<ExportItem> buildShareItems() {
        IMediaParams iMediaParams = ShareManager.getInstance().getMediaParams();

        // get simple share type
        mSimpleGoShareType = getSimpleShareType(iMediaParams);

        // build original item
        ExportItem exportItem = null;
        // Only image media gets image export params; every other kind, including projects, goes
        // down the video branch with fps and bitrate.
        if (iMediaParams instanceof IImageParams) {
            IExportImageParams exportImageParams = new SimpleExportImageParams();
            exportImageParams.setPath(mSimpleGoShareType.getExportTargetPath());
            exportImageParams.setWidth(mSimpleGoShareType.getExportWidth());
            exportImageParams.setHeight(mSimpleGoShareType.getExportHeight());
            // The image is exported without a transform, and the maker and model are written as
            // EXIF entries.
            exportImageParams.setUseTransform(false);
            exportImageParams.setTransform(null);
            exportImageParams.addExifInfo("ImageMake", mSimpleGoShareType.getExportMake());
            exportImageParams.addExifInfo("ImageModel", mSimpleGoShareType.getExportModel());

            exportItem = new ExportItem(ExportItem.Type.Original, iMediaParams, exportImageParams);
        } else {
            IExportVideoParams exportVideoParams = new SimpleExportVideoParams();
            exportVideoParams.setPath(mSimpleGoShareType.getExportTargetPath());
            exportVideoParams.setWidth(mSimpleGoShareType.getExportWidth());
            exportVideoParams.setHeight(mSimpleGoShareType.getExportHeight());
            exportVideoParams.setFps(mSimpleGoShareType.getExportFps());
            exportVideoParams.setBitrate(mSimpleGoShareType.getExportBitrate());
            exportVideoParams.setMetaDataMake(mSimpleGoShareType.getExportMake());
            exportVideoParams.setMetaDataModel(mSimpleGoShareType.getExportModel());

            exportItem = new ExportItem(ExportItem.Type.Original, iMediaParams, exportVideoParams);
        }

        // build cover item
        IExportImageParams exportCoverParams = new SimpleExportImageParams();
        // The cover is always an image export, whatever the media kind, and carries the same maker
        // and model EXIF as the original.
        exportCoverParams.setPath(mSimpleGoShareType.getCoverExportTargetPath());
        exportCoverParams.setWidth(mSimpleGoShareType.getCoverExportWidth());
        exportCoverParams.setHeight(mSimpleGoShareType.getCoverExportHeight());
        exportCoverParams.addExifInfo("ImageMake", mSimpleGoShareType.getExportMake());
        exportCoverParams.addExifInfo("ImageModel", mSimpleGoShareType.getExportModel());
        ExportItem cover = new ExportItem(ExportItem.Type.Cover, iMediaParams, exportCoverParams);


        ArrayList<ExportItem> exportItems = new ArrayList<>();
        exportItems.add(exportItem);
        exportItems.add(cover);
        return exportItems;
    }

    private GoShareType getSimpleShareType(IMediaParams mediaParams){
        // Projects are tested first, then single videos split by insta and slow-motion flags.
        // Anything else is cast to IImageParams, so the media must be one of these three kinds.
        if (mediaParams instanceof IProjectParams){
            return new GoShareTypeInstaProjectVideo(null, mediaParams);
        } else if (mediaParams instanceof IVideoParams) {
            IVideoParams videoParams = (IVideoParams) mediaParams;
            if (videoParams.isInstaMedia()){
                if (videoParams.isSlowMo()){
                    return new GoShareTypeInstaSlowMotionVideo(mediaParams);
                }else {
                    return new GoShareTypeInstaVideo(mediaParams);
                }
            }else {
                return new GoShareTypeNormalVideo(mediaParams);
            }
        } else {
            if (((IImageParams) mediaParams).isInstaMedia()){
                return new GoShareTypeInstaImage(mediaParams);
            }else {
                return new GoShareTypeNormalImage(mediaParams);
            }
        }
    }

    @Override
    public void startShareToCommunity(String description) {
        // if not sign in
        if(Share.getInstance().getShareDependency().isLoginUserNull()) {
            mView.showLoginDialog();
            return;
        }

        // start share to community
        mShareSimpleController = new ShareUploadDelegate(buildShareParams(description));
        mEventIdForShareToCommunity = FrameworksApplication.getInstance().getEventId();
        mShareSimpleController.start(mEventIdForShareToCommunity);
    }

    @Override
    public void stopShareToCommunity() {
        mShareSimpleController.stop();
    }

    @Override
    public void retryShareToCommunity() {
        // Retry reuses the same delegate and parameters and only takes a fresh event id, so stale
        // events from the failed attempt are dropped.
        mEventIdForShareToCommunity = FrameworksApplication.getInstance().getEventId();
        mShareSimpleController.start(mEventIdForShareToCommunity);
    }

    @Override
    public void addTags() {
        mView.onAddTagClick(mTags);
    }

    @Override
    public void shareToThirdPlatform(SharePlatform sharePlatform) {
        // The community target is handed back to the view's own flow. Every other platform shares
        // the exported original file through a target made for that platform.
        if (sharePlatform.getId().equals("community")) {
            mView.onClickShareTargetCommunity();
        } else {
            ShareGoUtils.shareResource(FrameworksApplication.getInstance().getEventId(), ((Activity) mView.getContext()),
                    mExportItems.get(0).getTargetPath(),
                    ShareTargetGoFactory.createShareTarget(sharePlatform),
                    ShareManager.getInstance().getShareModel().getExportType());
        }
    }

    @Override
    public void updateAddTagsResult(ArrayList<String> result) {
        // The list is cleared and refilled in place rather than replaced, and a null result leaves
        // it empty.
        mTags.clear();

        if (result != null) {
            mTags.addAll(result);
        }

        mView.onAddTagsResult(mTags);
    }

    @Override
    public List<SharePlatform> getSharePlatformList() {
        return ShareGoUtils.getSharePlatformList(ShareManager.getInstance().getShareModel().getExportType());
    }

    @Override
    public void login() {
        Share.getInstance().getShareDependency().startUserLogin(((FrameworksActivity) mView));
    }

    @Override
    public boolean isExporting() {
        return mExportSimpleController != null && mExportSimpleController.isExporting();
    }

    @Override
    public void stopExport() {
        // Stop comes before destroy, and the field is cleared so the next startExport builds a new
        // controller.
        if (mExportSimpleController != null) {
            mExportSimpleController.stopExport();
            mExportSimpleController.destroy();
            mExportSimpleController = null;
        }
    }

    @Override
    public boolean isDenoise() {
        return Share.getInstance().getShareDependency().isExportWithDenoise();
    }

    @Override
    public void setDenoise(boolean denoise) {
        // The choice is stored through the share dependency first, because startExport reads it
        // back through isDenoise.
        Share.getInstance().getShareDependency().setExportWithDenoise(denoise);

        IMediaParams iMediaParams = ShareManager.getInstance().getMediaParams();
        // An unfinished video or project export is restarted so the new setting takes effect; for
        // images, or after completion, the value is only stored.
        if (!mIsExportCompleted && (iMediaParams instanceof IVideoParams || iMediaParams instanceof IProjectParams)) {
            stopExport();
            startExport();
        }
    }

    private ShareParams buildShareParams(String description) {
        ShareParams shareParams = new ShareParams();
        // Each upload starts at the upload-key request step with item index 0.
        shareParams.mShareStep = ShareParams.ShareStep.TO_REQUEST_UPLOAD_KEY;
        shareParams.mUploadIndex = 0;

        StringBuilder builder = new StringBuilder();
        // Tags become hashtags ahead of the description. Example: tags a and b with description hi
        // give the title "#a #b hi".
        for (int i = 0; i < mTags.size(); ++i) {
            builder.append("#" + mTags.get(i));
            builder.append(" ");
        }
        builder.append(description);
        shareParams.mTitle = builder.toString();
        shareParams.mIsOutputAsPano = false;
        // The input and output photo flags are both set only for image media, and both pano flags
        // are always false.
        shareParams.mIsOutputAsPhoto = ShareManager.getInstance().getMediaParams() instanceof IImageParams;
        shareParams.mIsInputAsPano = false;
        shareParams.mIsInputAsPhoto = ShareManager.getInstance().getMediaParams() instanceof IImageParams;
        // Needs the share type from buildShareItems, so this relies on startExport having run.
        shareParams.mCoverShape = mSimpleGoShareType.getCoverRatio();

        // One upload item per export item (original and cover), each starting at upload position
        // 0.
        shareParams.mCommunityUploadItemSingles = new CommunityUploadItem[mExportItems.size()];
        for (int i = 0; i < mExportItems.size(); i++) {
            ExportItem item = mExportItems.get(i);
            shareParams.mCommunityUploadItemSingles[i] = new CommunityUploadItem(item);
            shareParams.mCommunityUploadItemSingles[i].setUploadNextPosition(0);
        }

        sLogger.d("build share params: " + shareParams);

        return shareParams;
    }

    /* eventbus */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareSingleOverAllProgressEvent(ShareSingleOverAllProgressEvent event) {
        // Progress is passed on only for the current upload's event id.
        if (mEventIdForShareToCommunity == event.getEventId()) {
            sLogger.v("share export activity progress:  " + event.getProgress());
            mView.updateShareProgress(event.getProgress());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareSingleOverAllResultEvent(ShareSingleOverAllResultEvent event) {
        // Results are filtered the same way, and the error code, error and message go to the view
        // unchanged.
        if (mEventIdForShareToCommunity == event.getEventId()) {
            mView.updateShareResult(event.getErrorCode(), event.getError(), event.getErrorMsg());
        }
    }


}
