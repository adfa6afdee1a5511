/*
 * Drives a one-work share screen: exporting the edited media to a local file, sharing that file to
 * an outside platform, and posting it with tags to the community. export picks a SimpleShareType
 * from the media params and the first work, then builds two ShareItems from it: the original and a
 * cover. It checks free storage, runs ExportSimpleController, and reports progress and the result
 * to the view. A community share builds ShareSimpleParams from those items and the tags, then
 * starts a ShareSimpleController under a fresh event id. EventBus events carrying that id are
 * forwarded to the view. start must come before any tag or share call, and export must come before
 * either kind of share.
 */
package com.melsatra.insta360.share.presenter;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams;
import com.melsatra.insta360.frameworks.ui.player.project.IProjectParams;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.analytics.umeng.ShareUmengAnalytics;
import com.melsatra.insta360.share.event.ShareSingleOverAllProgressEvent;
import com.melsatra.insta360.share.event.ShareSingleOverAllResultEvent;
import com.melsatra.insta360.share.model.ShareItem;
import com.melsatra.insta360.share.model.ShareManager;
import com.melsatra.insta360.share.model.single.ExportSimpleController;
import com.melsatra.insta360.share.model.single.ShareSimpleParams;
import com.melsatra.insta360.share.model.single.simpleShareType.SimpleShareType;
import com.melsatra.insta360.share.model.single.simpleShareType.SimpleShareTypeInstaImage;
import com.melsatra.insta360.share.model.single.simpleShareType.SimpleShareTypeInstaProjectVideo;
import com.melsatra.insta360.share.model.single.simpleShareType.SimpleShareTypeInstaSlowMotionVideo;
import com.melsatra.insta360.share.model.single.simpleShareType.SimpleShareTypeInstaVideo;
import com.melsatra.insta360.share.model.single.simpleShareType.SimpleShareTypeNormalImage;
import com.melsatra.insta360.share.model.single.simpleShareType.SimpleShareTypeNormalVideo;
import com.melsatra.insta360.share.model.target.ShareTarget;
import com.melsatra.insta360.share.model.target.ShareTargetUtils;
import com.melsatra.insta360.share.ui.single.ShareSimpleController;
import com.melsatra.insta360.share.ui.single.ShareSimpleEditContract;
import com.melsatra.insta360.share.util.SharePathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareSimpleEditPresenter implements ShareSimpleEditContract.IPresenter {

    private static Logger sLogger = Logger.getLogger(ShareSimpleEditPresenter.class);

    ShareSimpleEditContract.IView mView;

    /**
     * Hands this presenter to the view at construction, so the view can call back into it.
     */
    public ShareSimpleEditPresenter(ShareSimpleEditContract.IView view) {
        mView = view;
        mView.setPresenter(this);
    }

    private ExportSimpleController mExportSimpleController;
    /**
     * Set only by export. Index 0 holds the original item and index 1 the cover. It is read by
     * shareToThirdPlatform and buildShareParams, so both depend on an earlier export.
     */
    ArrayList<ShareItem> mShareItems;
    private ArrayList<String> mTags; // 标签
    private SimpleShareType mSimpleShareType;

    @Override
    public void start() {
        // Tags are created here rather than in the constructor, so addTags, updateAddTagsResult
        // and buildShareParams all need start to have run.
        mTags = new ArrayList<>();
        // Registration lets the two @Subscribe handlers receive share events. destroy checks
        // isRegistered before unregistering.
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (mShareSimpleController != null) {
            mShareSimpleController.destroy();
        }

        // Removes the cover cache directory each time the screen is torn down.
        FileUtils.fullDelete(new File(SharePathUtils.getSimpleExportSingleCoverCachePath()));
    }

    @Override
    public void export() {
        mShareItems = buildShareItems();

        long targetAvailableSize = FrameworksSystemUtils.getAvailableSize(Environment
                .getExternalStorageDirectory().getAbsolutePath());
        // Only the original item's estimate is counted; the cover at index 1 is not.
        long needSize = mShareItems.get(0).getEstimateSize();
        // Requires at least 20 MiB (20,971,520 bytes) to remain after export. For example, 100 MiB
        // free minus an 85 MiB estimate leaves 15 MiB, so the user gets a toast and the view gets
        // result code -12034.
        if (targetAvailableSize - needSize < 20 * 1024 * 1024) {
            sLogger.d("check cache fail, show toast");
            mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.share_simple_single_memory_not_enough));
            mView.updateExportResult(-12034, "");
        } else {
            sLogger.d("check cache success and continue to export");

            // A new controller replaces any earlier one, so isExporting and stopExport act on the
            // latest export only.
            mExportSimpleController = new ExportSimpleController();
            mExportSimpleController.startExport(mShareItems, ShareManager.getInstance().getMediaParams(), new ExportSimpleController.IExportCallback() {
                @Override
                public void onComplete() {
                    // The exported file is scanned into the media store before success is
                    // reported. The scan callback may arrive off the main thread, hence
                    // runOnUiThread. The cast requires the view to be a FrameworksActivity.
                    MediaScannerConnection.scanFile(mView.getContext(), new String[]{mShareItems.get(0).getShareItemParams().mTargetPath},
                            null, (s, uri) -> ((FrameworksActivity) mView).runOnUiThread(() -> {
                        mView.updateExportResult(0, "");

                        // Analytics take the duration from the original item's params, not from
                        // the work list.
                        long duration = mShareItems.get(0).getShareItemParams().mDuration;
                        ShareUmengAnalytics.exportSuccess(ShareManager.getInstance().getWorkList(), duration, ShareManager.getInstance().isCurrentPorjectShare);
                    }));
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    mView.updateExportResult(errorCode, errorMsg);
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onProgress(float progress) {
                    mView.updateExportProgress(progress);
                }
            });
        }
    }

    /**
     * The order of the returned items matters: callers read the original at index 0.
     */
    private ArrayList<ShareItem> buildShareItems() {
        IMediaParams mediaParams = ShareManager.getInstance().getMediaParams();
        // Stored in a field because buildShareParams later reads the cover ratio from it.
        mSimpleShareType = getSimpleShareType(ShareManager.getInstance().getWorkList(), mediaParams);

        ShareItem original = new ShareItem.Builder(ShareItem.Type.Original)
                .setTargetPath(mSimpleShareType.getExportTargetPath())
                .setWidth(mSimpleShareType.getExportWidth())
                .setHeight(mSimpleShareType.getExportHeight())
                .setFps(mSimpleShareType.getExportFps())
                .setMake(mSimpleShareType.getExportMake())
                .setModel(mSimpleShareType.getExportModel())
                .setHasAudio(mSimpleShareType.isExportHasAudio())
                .setDuration(mSimpleShareType.getExportDuration())
                .setBitrate(mSimpleShareType.getExportBitrate())
                .build();

        // Only the original item gets export params built here; the cover item is passed on as
        // built.
        original.buildExportParams();

        ShareItem cover = new ShareItem.Builder(ShareItem.Type.Cover)
                .setTargetPath(mSimpleShareType.getCoverExportTargetPath())
                .setWidth(mSimpleShareType.getCoverExportWidth())
                .setHeight(mSimpleShareType.getCoverExportHeight())
                .setMake(mSimpleShareType.getCoverExportMake())
                .setModel(mSimpleShareType.getCoverExportModel())
                .build();

        ArrayList<ShareItem> shareItems = new ArrayList<>();
        shareItems.add(original);
        shareItems.add(cover);

        return shareItems;
    }

    /**
     * Project params always give the project-video type, with a null work. Otherwise the first
     * work decides. Insta photo gives InstaImage, insta slow-mo gives InstaSlowMotionVideo, and
     * any other insta media gives InstaVideo. A plain photo gives NormalImage, and anything else
     * gives NormalVideo. Photo is tested before slow-mo.
     */
    private SimpleShareType getSimpleShareType(List<IWork> workList, IMediaParams mediaParams) {
        if (ShareManager.getInstance().getMediaParams() instanceof IProjectParams) {
            return new SimpleShareTypeInstaProjectVideo(null, mediaParams);
        } else {
            // Only the first work is considered; an empty list throws IndexOutOfBoundsException.
            IWork iWork = workList.get(0);
            if (iWork.isInstaMedia()) {
                if (iWork.isPhoto()) {
                    return new SimpleShareTypeInstaImage(iWork, mediaParams);
                } else if (iWork.isSlowMo()) {
                    return new SimpleShareTypeInstaSlowMotionVideo(iWork, mediaParams);
                }
                return new SimpleShareTypeInstaVideo(iWork, mediaParams);
            } else {
                if (iWork.isPhoto()) {
                    return new SimpleShareTypeNormalImage(iWork, mediaParams);
                }
                return new SimpleShareTypeNormalVideo(iWork, mediaParams);
            }
        }
    }

    private ShareSimpleController mShareSimpleController;
    /**
     * Identifies the current community upload. The bus handlers ignore events whose id differs, so
     * events from an earlier attempt are dropped.
     */
    private int mEventIdForShareToCommunity;

    @Override
    public void startShareToCommunity(String content) {
        // Without a logged-in user, only a login dialog is shown and no upload starts.
        if (Share.getInstance().getShareDependency().isLoginUserNull()) {
            mView.showLoginDialog();
        } else {
            // Builds the params from the items made by export, so export must have run first.
            mShareSimpleController = new ShareSimpleController(buildShareParams(content));
            mEventIdForShareToCommunity = FrameworksApplication.getInstance().getEventId();
            mShareSimpleController.start(mEventIdForShareToCommunity);
        }
    }

    @Override
    public void stopShareToCommunity() {
        // Precondition: startShareToCommunity must already have created the controller with a
        // logged-in user.
        mShareSimpleController.stop();
    }

    @Override
    public void retryShareToCommunity() {
        // A retry reuses the same controller and params but takes a fresh event id.
        mEventIdForShareToCommunity = FrameworksApplication.getInstance().getEventId();
        mShareSimpleController.start(mEventIdForShareToCommunity);
    }

    @Override
    public void addTags() {
        mView.onAddTagClick(mTags);
    }

    @Override
    public void shareToThirdPlatform(ShareTarget target) {
        // The "community" target is routed back to the view. Every other target shares the
        // exported original file's path.
        if (target.getId().equals("community")) {
            // 社区的分享
            mView.onClickShareTargetCommunity();
        } else {
            // 其他平台的分享
            target.shareSimpleSingle(FrameworksApplication.getInstance().getEventId(), (Activity) mView.getContext(),
                    mShareItems.get(0).getShareItemParams().mTargetPath);
        }
    }

    @Override
    public void updateAddTagsResult(ArrayList<String> currentTags) {
        // Clears and then copies, so mTags never aliases the caller's list; a null argument clears
        // all tags.
        mTags.clear();
        if (currentTags != null) {
            mTags.addAll(currentTags);
        }
        mView.onAddTagsResult(mTags);
    }

    @Override
    public List<ShareTarget> getShareTargetList() {
        return ShareTargetUtils.getShareTargetListForSimpleSingle();
    }

    @Override
    public void login() {
        // The cast requires the view to be a FrameworksActivity.
        Share.getInstance().getShareDependency().startUserLogin((FrameworksActivity) mView);
    }

    @Override
    public boolean isExporting() {
        // Returns false before the first export.
        return mExportSimpleController != null && mExportSimpleController.isExporting();
    }

    @Override
    public void stopExport() {
        if (mExportSimpleController != null) {
            mExportSimpleController.stopExport();
        }
    }

    private ShareSimpleParams buildShareParams(String title) {
        ShareSimpleParams shareSimpleParams = new ShareSimpleParams();
        shareSimpleParams.mWorkList = ShareManager.getInstance().getWorkList();
        // A new upload begins at the upload-key request step, at upload index 0.
        shareSimpleParams.mShareStep = ShareSimpleParams.ShareStep.TO_REQUEST_UPLOAD_KEY;
        shareSimpleParams.mUploadIndex = 0;

        // 拼装标题, 用空格分隔标签和标题
        StringBuilder sb = new StringBuilder();
        // Each tag gets a leading # and a trailing space, then the title is appended. For example,
        // tags [a, b] and title "hi" give "#a #b hi". With no tags, the title stands alone.
        for (int i = 0; i < mTags.size(); i++) {
            sb.append("#" + mTags.get(i));
            sb.append(" ");
        }
        sb.append(title);

        shareSimpleParams.mTitle = sb.toString();
        shareSimpleParams.mIsOutputAsPano = false;
        // The photo flags for both input and output follow from whether the media params are
        // IImageParams; the pano flags are always false.
        shareSimpleParams.mIsOutputAsPhoto = ShareManager.getInstance().getMediaParams() instanceof IImageParams;
        shareSimpleParams.mIsInputAsPano = false;
        shareSimpleParams.mIsInputAsPhoto = ShareManager.getInstance().getMediaParams() instanceof IImageParams;
        shareSimpleParams.mIsCustomizeCover = false;
        // Uses the share type chosen during export, so export must have run first.
        shareSimpleParams.mCoverShape = mSimpleShareType.getCoverRatio();
        shareSimpleParams.mShareItemSingles = new ShareItem[mShareItems.size()];
        for (int i = 0; i < mShareItems.size(); i++) {
            ShareItem shareItemSingle = mShareItems.get(i);
            // The same ShareItem objects held in mShareItems are reset and placed in the array, so
            // every upload restarts from position 0.
            shareItemSingle.setUploadNextPosition(0);
            shareSimpleParams.mShareItemSingles[i] = shareItemSingle;
        }

        sLogger.d("build share simple params: " + shareSimpleParams);
        return shareSimpleParams;
    }

    /**
     * Runs on the main thread and updates progress only for the current upload's event id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareSingleOverAllProgressEvent(ShareSingleOverAllProgressEvent event) {
        if (mEventIdForShareToCommunity == event.getEventId()) { // 判断是否为 id 对应的事件
            sLogger.v("share export activity progress:  " + event.getProgress());
            mView.updateShareProgress(event.getProgress());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareSingleOverAllResultEvent(ShareSingleOverAllResultEvent event) {
        // Forwards the final error code and messages only when the event id matches the current
        // upload.
        if (mEventIdForShareToCommunity == event.getEventId()) { // 判断是否为 id 对应的事件
            mView.updateShareResult(event.getErrorCode(), event.getError(), event.getErrorMsg());
        }
    }
}
