/*
 * Exposes the share feature through IShareApi by forwarding each call to the ShareManager
 * singleton. The arguments are passed through unchanged except in three places: the callback-less
 * single share passes a null launch callback, the batch export maps to batch parameter selection,
 * and the simple link share uses the system panel. Constructing an instance first stores the given
 * dependency in the Share singleton and then runs start(). Export state lives in ShareManager, so
 * isExporting and stopExportWork see exports started through any instance.
 */
package com.melsatra.insta360.share;

import com.melsatra.insta360.frameworks.export.task.single.params.video.IExportVideoParams;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.project.IProjectParams;
import com.melsatra.insta360.share.model.ShareManager;
import com.melsatra.insta360.share.model.sharePlatform.SharePlatformUtils;

import java.io.File;
import java.util.List;

public class DefaultShareApiImpl implements IShareApi {

    /**
     * The dependency is stored before start() runs, so code reached from start() that reads
     * Share's dependency finds it set.
     */
    public DefaultShareApiImpl(IShareDependency dependency) {
        Share.getInstance().init(dependency);
        start();
    }

    /**
     * This runs on every construction and again on each explicit call, repeating platform
     * preparation and the agreement and tag refreshes.
     */
    @Override
    public void start() {
        SharePlatformUtils.prepareSharePlatforms();
        ShareManager.getInstance().updateServiceAgreement();
        ShareManager.getInstance().updateTags();
    }

    @Override
    public void shareTranscodeToCommunity(FrameworksActivity activity, IMediaParams mediaParams, ShareLaunchCallback cb, String analyticsLocal) {
        ShareManager.getInstance().shareTranscodeToCommunityAkiko(activity, mediaParams, cb, analyticsLocal);
    }

    @Override
    public void shareExportToCommunity(FrameworksActivity activity, IMediaParams mediaParams, ShareLaunchCallback cb, String analyticsLocal) {
        ShareManager.getInstance().shareExportToCommunityAkiko(activity, mediaParams, cb, analyticsLocal);
    }

    @Override
    public void shareBigBoomAkiko(FrameworksActivity activity, IProjectParams projectParams, boolean shouldShare2Community, String analyticsLocal) {
        ShareManager.getInstance().shareBigBoomAkiko(activity, projectParams, shouldShare2Community, analyticsLocal);
    }

    @Override
    public void shareTimeshiftAkiko(FrameworksActivity activity, IMediaParams mediaParams, String analyticsLocal) {
        ShareManager.getInstance().shareTimeshiftAkiko(activity, mediaParams, analyticsLocal);
    }

    @Override
    public void shareCopyWork(File copyTo, String analyticsLocal, ICopyListener iCopyListener) {
        ShareManager.getInstance().copyWork(copyTo, analyticsLocal, iCopyListener);
    }

    /**
     * Progress, completion, error and cancel are reported through the listener, not through a
     * return value.
     */
    @Override
    public void startExportWork(IMediaParams work, IExportVideoParams exportParams, IExportListener listener, String analyticsLocal) {
        ShareManager.getInstance().startExportWork(work, exportParams, listener, analyticsLocal);
    }

    @Override
    public void stopExportWork() {
        ShareManager.getInstance().stopExportWork();
    }

    /**
     * This reads ShareManager's shared state rather than anything held by this instance.
     */
    @Override
    public boolean isExporting() {
        return ShareManager.getInstance().isExporting();
    }

    /**
     * This differs from shareAkikoSingleWithLaunchCallback only in passing a null
     * ShareLaunchCallback.
     */
    @Override
    public void shareAkikoSingle(FrameworksActivity activity, IMediaParams mediaParams, String analyticsLocal) {
        ShareManager.getInstance().shareSingleAkiko(activity, mediaParams, null, analyticsLocal);
    }

    @Override
    public void shareAkikoSingleWithLaunchCallback(FrameworksActivity activity, IMediaParams mediaParams, ShareLaunchCallback cb, String analyticsLocal) {
        ShareManager.getInstance().shareSingleAkiko(activity, mediaParams, cb, analyticsLocal);
    }

    /**
     * Each inner list is one group of works, and the whole nested list goes to ShareManager's
     * batch parameter selection.
     */
    @Override
    public void exportAkikoBatch(FrameworksActivity activity, List<List<IMediaParams>> works) {
        ShareManager.getInstance().selectParamsAkikoBatch(activity, works);
    }

    @Override
    public void shareSimpleSingle(FrameworksActivity activity, IMediaParams mediaParams, String analyticsLocal) {
        ShareManager.getInstance().shareSimpleSingle(activity, mediaParams, analyticsLocal);
    }

    /**
     * Only the activity and analytics tag are passed, and the link is shared through the system
     * panel.
     */
    @Override
    public void shareSimpleLink(FrameworksActivity activity, String analyticsLocal) {
        ShareManager.getInstance().shareLinkBySystemPanel(activity, analyticsLocal);
    }

    @Override
    public void shareMiniProgram(FrameworksActivity activity, IShareApi.ShareParamsMiniProgram miniProgram, IShareApi.IOnShareListener listener) {
        ShareManager.getInstance().shareMiniProgram(activity, miniProgram, listener);
    }
}
