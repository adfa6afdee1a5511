/*
 * Holds the state of the current share session in one process-wide instance, and launches the
 * edit, simple-share, batch-export and platform-picker screens that read that state back through
 * the getters. Entry points build ShareModel candidates from media params and keep those whose
 * checkSupport passes. They store the choice in mShareModelList, mShareModelListList or
 * mShareModel, then open an activity, popup or dialog; the state stays until resetShare runs on a
 * ShareResultEvent or when a chooser popup closes without a pick. Batch export turns the chosen
 * parameters into ExportItem groups, checks free storage, drives a MultiOutputDelegate behind a
 * progress dialog and then scans the outputs into the media store. The network helpers check the
 * upload server, request upload keys and create posts, and each reports its outcome as an EventBus
 * event carrying the caller's eventId; the service agreement and the recommended tags are cached
 * in shared preferences.
 */
package com.melsatra.insta360.share.model;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.PopupWindow;

import androidx.dynamicanimation.animation.DynamicAnimation;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.HeadObjectRequest;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.export.task.single.params.video.IExportVideoParams;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.network.FrameworksRetrofitFactory;
import com.melsatra.insta360.frameworks.model.FileType;
import com.melsatra.insta360.frameworks.model.network.InstaApiError;
import com.melsatra.insta360.frameworks.model.network.InstaApiSubscriber;
import com.melsatra.insta360.frameworks.model.network.RxNetworkHelper;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams;
import com.melsatra.insta360.frameworks.ui.player.project.IProjectParams;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.event.ShareCheckAliyunResultEvent;
import com.melsatra.insta360.share.event.ShareCreatePostEvent;
import com.melsatra.insta360.share.event.ShareRequestUploadKeyResultEvent;
import com.melsatra.insta360.share.event.ShareResultEvent;
import com.melsatra.insta360.share.model.network.api.ShareApi;
import com.melsatra.insta360.share.model.network.result.CreatePostResultData;
import com.melsatra.insta360.share.model.network.result.GenerateUploadKeyResultData;
import com.melsatra.insta360.share.model.network.result.GetRecommendTagsResultData;
import com.melsatra.insta360.share.model.network.result.UpgradeServiceAgreementData;
import com.melsatra.insta360.share.model.network.result.struct.ApiSharePost;
import com.melsatra.insta360.share.model.network.upload.UploadStorage;
import com.melsatra.insta360.share.model.shareExportItem.ExportItem;
import com.melsatra.insta360.share.model.shareModel.ShareModel;
import com.melsatra.insta360.share.model.shareModel.ShareModelPlanarPhoto;
import com.melsatra.insta360.share.model.shareModel.ShareModelPlanarVideo;
import com.melsatra.insta360.share.model.shareModel.ShareModelVr360PanoPhoto;
import com.melsatra.insta360.share.model.shareModel.ShareModelVr360PanoVideo;
import com.melsatra.insta360.share.model.sharePlatform.SharePlatform;
import com.melsatra.insta360.share.ui.akiko.MultiOutputDelegate.MultiOutputDelegate;
import com.melsatra.insta360.share.ui.akiko.ShareAkikoEditActivity;
import com.melsatra.insta360.share.ui.akiko.presenter.ShareContract;
import com.melsatra.insta360.share.ui.akiko.shareTarget.ShareTargetAkiko;
import com.melsatra.insta360.share.ui.akiko.shareType.AkikoShareType;
import com.melsatra.insta360.share.ui.akiko.shareType.preSet.EffectPreset;
import com.melsatra.insta360.share.ui.akiko.shareType.preSet.PreSetUtils;
import com.melsatra.insta360.share.ui.akiko.shareType.preSet.ResolutionPreset;
import com.melsatra.insta360.share.ui.akiko.shareType.preSet.SelectedParams;
import com.melsatra.insta360.share.ui.akiko.window.BatchExportConfigDialog;
import com.melsatra.insta360.share.ui.akiko.window.PlatformPopupWindow;
import com.melsatra.insta360.share.ui.go.simpleShare.ShareSimpleEditActivity;
import com.melsatra.insta360.share.ui.view.popwindow.SharePopupWindow;
import com.melsatra.insta360.share.util.CopyFileUtils;
import com.melsatra.insta360.share.util.SharePathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Single instance reached through getInstance. The share entry points store their choices in the
 * fields below, and those values stay readable through the getters until resetShare clears them,
 * so state must be set before the screen that reads it is opened.
 */
public class ShareManager {

    static final Logger sLogger = Logger.getLogger(ShareManager.class);

    /**
     * Intent extra key under which a one-element ArrayList holding the tag is passed to
     * ShareSimpleEditActivity and ShareAkikoEditActivity; the extra is added only when the tag is
     * neither null nor empty.
     */
    public static final String EXTRA_KEY_FOR_SINGLE_SHARE_TAG_LIST = "single_share_tag_list";

    /**
     * Media of the simple single share; only shareSimpleSingle sets it, and resetShare clears it.
     */
    private IMediaParams mMediaParams;

    /**
     * Models for a single share flow: one entry after a selection, or one per project video in
     * shareBigBoomAkiko. Each akiko entry point replaces it with a fresh empty list first, and it
     * becomes null after resetShare.
     */
    private List<ShareModel> mShareModelList;
    /**
     * Batch models, one inner list per group of selected media, in the same order and shape as the
     * params given to selectParamsAkikoBatch; buildShareItemsFromSelectedParams indexes it in
     * parallel with the dialog's selections.
     */
    private List<List<ShareModel>> mShareModelListList;
    private SharePlatform mSharePlatform;
    /**
     * Model for the whole item: the project in shareBigBoomAkiko, or the single media in
     * shareSimpleSingle.
     */
    private ShareModel mShareModel;

    /**
     * Mirrors the showTab flag of shareBigBoomAkiko and is read back through needCombineExport;
     * false by default and after a reset.
     */
    private boolean mAllInOne = false;
    /**
     * Latest service agreement, filled from the preference cache or from the server by
     * updateServiceAgreement; entries are compared by refresh_code.
     */
    private UpgradeServiceAgreementData mUpgradeServiceAgreementData = null;

    private List<ResolutionPreset> mResolutionPresetList; //预设参数列表
    private List<EffectPreset> mEffectPresetList; //预设参数列表

    private ResolutionPreset mCurrentReoslutionPreset; //当前预设

    private EffectPreset mCurrentEffectPreset; //当前预设

    /**
     * Delegate for startExportWork. It is null before the first start and after stopExportWork,
     * and isExporting treats null as not exporting.
     */
    private ShareExportDelegate mShareExportDelegate;


    /**
     * Created on demand by getInstance.
     */
    private static ShareManager sInstance;

    /**
     * Private, so getInstance is the only way to build the object. Registering here is what lets
     * onShareResultEvent clear the session, and the registration lasts as long as the instance
     * held in sInstance.
     */
    private ShareManager() {
        // regist eventbus
        EventBus.getDefault().register(this);
    }


    public void setEffectPresetList(List<EffectPreset> effectPresetList) {
        mEffectPresetList = effectPresetList;
    }

    /**
     * Replaces both preset lists at once; they stay until resetShare sets them to null.
     */
    public void setPresetList(List<ResolutionPreset> resolutionPresetList,  List<EffectPreset> effectPresetList) {
        mResolutionPresetList = resolutionPresetList;
        mEffectPresetList = effectPresetList;
    }

    public void setCurrentReoslutionPreset(ResolutionPreset currentReoslutionPreset) {
        this.mCurrentReoslutionPreset = currentReoslutionPreset;
    }

    public EffectPreset getCurrentEffectPreset() {
        return mCurrentEffectPreset;
    }


    public ResolutionPreset getCurrentResolutionPreset() {
        return mCurrentReoslutionPreset;
    }

    public List<ResolutionPreset> getResolutionPresetList() {
        return mResolutionPresetList;
    }

    public List<EffectPreset> getEffectPresetList() {
        return mEffectPresetList;
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static ShareManager getInstance() {
        if (sInstance == null) {
            sInstance = new ShareManager();
        }
        return sInstance;
    }

    public IMediaParams getMediaParams() {
        return mMediaParams;
    }

    public List<ShareModel> getShareModelList() {
        return mShareModelList;
    }

    public List<List<ShareModel>> getShareModelListList() {
        return mShareModelListList;
    }

    public SharePlatform getSharePlatform() {
        return mSharePlatform;
    }

    public ShareModel getShareModel() {
        return mShareModel;
    }

    public UpgradeServiceAgreementData getUpgradeServiceAgreementData() {
        return mUpgradeServiceAgreementData;
    }



    /**
     * True only when the last shareBigBoomAkiko call passed showTab as true and no reset has
     * happened since.
     */
    public boolean needCombineExport() {
        return mAllInOne;
    }




    /**
     * 开始导出工作
     */
    public void startExportWork(IMediaParams mediaParams,
                                IExportVideoParams exportVideoParams,
                                IShareApi.IExportListener listener,
                                String tag) {
        // Each call creates a new delegate that replaces any earlier one, so stopExportWork and
        // isExporting act on the latest export.
        mShareExportDelegate = new ShareExportDelegate();

        // The delegate takes groups of items. A single export is one group holding one Original
        // item, started from index 0.
        List<List<ExportItem>> exportItemLists = new ArrayList<>();
        List<ExportItem> ExportItemList = new ArrayList<>();
        ExportItem exportItem = new ExportItem(ExportItem.Type.Original, mediaParams, exportVideoParams);
        ExportItemList.add(exportItem);
        exportItemLists.add(ExportItemList);

        mShareExportDelegate.startExport(listener, exportItemLists, 0);
    }

    /**
     * 停止导出工作
     */
    public void stopExportWork() {
        // Expects a delegate created by startExportWork. Setting the field to null afterwards
        // makes isExporting return false until the next start.
        mShareExportDelegate.stopExport();
        mShareExportDelegate = null;
    }


    public boolean isExporting() {
        if (mShareExportDelegate != null) {
            return mShareExportDelegate.isExporting();
        } else {
            return false;
        }
    }


    /**
     * Sets up a project share. mShareModel covers the whole project, while mShareModelList gets
     * one planar video model per entry of getVideoParamsList, in list order, before the edit
     * screen opens with the tag extra.
     */
    public void shareBigBoomAkiko(FrameworksActivity activity, IProjectParams projectParams, boolean showTab,String tag) {
        mAllInOne = showTab;
        mShareModelList = new ArrayList<>();
        mShareModel = new ShareModelPlanarVideo(projectParams);
        for (int i = 0; i < projectParams.getVideoParamsList().size(); i++) {
            mShareModelList.add(new ShareModelPlanarVideo(projectParams.getVideoParamsList().get(i)));
        }
        // 统一为编辑界面
        akikoExportActivity(activity,tag);
    }

    /**
     * Only the model list is rebuilt here, holding one planar video model; mShareModel and
     * mAllInOne keep whatever the session already holds.
     */
    public void shareTimeshiftAkiko(FrameworksActivity activity, IMediaParams mediaParams, String tag) {
        mShareModelList = new ArrayList<>();
        mShareModelList.add(new ShareModelPlanarVideo(mediaParams));

        akikoExportActivity(activity,tag);
    }

    public void shareExportToCommunityAkiko(FrameworksActivity activity, IMediaParams mediaParams, IShareApi.ShareLaunchCallback shareLaunchCallback,String tag) {
        mShareModelList = new ArrayList<>();

        // Keeps only the four fixed candidates whose checkSupport passes. Exactly one match opens
        // the edit screen at once with the export-encoder presenter; any other count, zero
        // included, shows a chooser popup over a dimmed window instead.
        List<ShareModel> rawShareModels = getShareModelList(mediaParams);
        List<ShareModel> shareModels = new ArrayList<>();
        for (int i = 0; i < rawShareModels.size(); i++) {
            ShareModel shareModel = rawShareModels.get(i);
            if (shareModel.checkSupport()) {
                shareModels.add(shareModel);
            }
        }

        if (shareModels.size() == 1) {
            mShareModelList.add(shareModels.get(0));
            // The launch callback runs before the screen opens, in the same order as after a popup
            // pick.
            if (shareLaunchCallback != null) {
                shareLaunchCallback.onShareLaunchCallback();
            }
            ShareAkikoEditActivity.launch(activity, ShareContract.PresenterType.EXPORT_ENCODER_PRESENTER,tag);
        } else {
            // The model list stays empty until a model is picked, which lets the dismiss handler
            // tell a pick from a cancel.
            SharePopupWindow sharePopupWindow = new SharePopupWindow(shareModels);
            sharePopupWindow.setOnShareTargetSelectListener(new SharePopupWindow.OnShareModelSelectListener() {
                @Override
                public void onShareModelSelected(ShareModel shareModel) {
                    mShareModelList.add(shareModel);
                    if (shareLaunchCallback != null) {
                        shareLaunchCallback.onShareLaunchCallback();
                    }
                    ShareAkikoEditActivity.launch(activity, ShareContract.PresenterType.EXPORT_ENCODER_PRESENTER,tag);
                }
            });
            sharePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // A dismiss without a pick clears the whole session through resetShare. After
                    // a pick the list is non-empty, so the state is kept for the opened screen.
                    // Either way, the window alpha dimmed to 0.2 on show is restored to 1.
                    if (getShareModelList().isEmpty()) {
                        resetShare();
                    }
                    sharePopupWindow.backgroundAlpha(1f,activity.getWindow());
                }
            });
            sharePopupWindow.show(activity);
            sharePopupWindow.backgroundAlpha(0.2f,activity.getWindow());
        }
    }

    /**
     * Chooses one model straight from the media type and FileType.VR360, without checkSupport:
     * VR360 video gives a pano video model and other video a planar video model; VR360 image gives
     * a pano photo model and other image a planar photo model.
     */
    public void shareTranscodeToCommunityAkiko(FrameworksActivity activity, IMediaParams mediaParams, IShareApi.ShareLaunchCallback shareLaunchCallback,String tag) {
        mShareModelList = new ArrayList<>();
        if (mediaParams instanceof IVideoParams) {
            // video
            if (((IVideoParams) mediaParams).getFileType() == FileType.VR360) {
                mShareModelList.add(new ShareModelVr360PanoVideo(mediaParams));
            } else {
                mShareModelList.add(new ShareModelPlanarVideo(mediaParams));
            }
        } else if (mediaParams instanceof IImageParams) {
            // photo
            if (((IImageParams) mediaParams).getFileType() == FileType.VR360) {
                mShareModelList.add(new ShareModelVr360PanoPhoto(mediaParams));
            } else {
                mShareModelList.add(new ShareModelPlanarPhoto(mediaParams));
            }
        } else {
            // Any other params type leaves the new list empty and opens no screen.
            return; // 未知类型
        }

        // Transcode shares use the encoder presenter, while the other single flows use export
        // presenters.
        ShareAkikoEditActivity.launch(activity, ShareContract.PresenterType.ENCODER_PRESENTER,tag);
    }

    /**
     * Uses the same candidate filtering and the same one-match-or-popup choice as
     * shareExportToCommunityAkiko, but with export presenters.
     */
    public void shareSingleAkiko(FrameworksActivity activity, IMediaParams mediaParams, IShareApi.ShareLaunchCallback shareLaunchCallback, String tag) {
        mShareModelList = new ArrayList<>();

        List<ShareModel> rawShareModels = getShareModelList(mediaParams);
        List<ShareModel> shareModels = new ArrayList<>();
        for (int i = 0; i < rawShareModels.size(); i++) {
            ShareModel shareModel = rawShareModels.get(i);
            if (shareModel.checkSupport()) {
                shareModels.add(shareModel);
            }
        }

        if (shareModels.size() == 1) {
            mShareModelList.add(shareModels.get(0));
            if (shareLaunchCallback != null) {
                shareLaunchCallback.onShareLaunchCallback();
            }
            // Only the direct single-match path checks in-camera stabilization: a stabilized video
            // opens with STABILIZED_PRESENTER and everything else with EXPORT_PRESENTER. A model
            // picked in the popup always opens with EXPORT_PRESENTER.
            if (mediaParams instanceof IVideoParams && ((IVideoParams)mediaParams).isStabilizedInCamera()) {
                ShareAkikoEditActivity.launch(activity, ShareContract.PresenterType.STABILIZED_PRESENTER,tag);
            } else {
                ShareAkikoEditActivity.launch(activity, ShareContract.PresenterType.EXPORT_PRESENTER,tag);
            }
        } else {
            SharePopupWindow sharePopupWindow = new SharePopupWindow(shareModels);
            sharePopupWindow.setOnShareTargetSelectListener(new SharePopupWindow.OnShareModelSelectListener() {
                @Override
                public void onShareModelSelected(ShareModel shareModel) {
                    mShareModelList.add(shareModel);
                    if (shareLaunchCallback != null) {
                        shareLaunchCallback.onShareLaunchCallback();
                    }
                    ShareAkikoEditActivity.launch(activity, ShareContract.PresenterType.EXPORT_PRESENTER,tag);
                }
            });
            sharePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (getShareModelList().isEmpty()) {
                        resetShare();
                    }
                    sharePopupWindow.backgroundAlpha(1f,activity.getWindow());
                }
            });
            sharePopupWindow.show(activity);
            sharePopupWindow.backgroundAlpha(0.2f,activity.getWindow());
        }
    }


    /**
     * 根据已选择的参数
     * @param activity UI Activity
     * @param selectedParamsLists 已经选择的参数
     */
    public void selectParamsAkikoBatch(FrameworksActivity activity, List<List<IMediaParams>> selectedParamsLists){

        // Rebuilt on every call with one inner list per input group, so any earlier batch state is
        // dropped.
        mShareModelListList = new ArrayList<>();

        for(int i=0;i<selectedParamsLists.size();i++){
            mShareModelListList.add(new ArrayList<>());
            List<IMediaParams> mParamsList = selectedParamsLists.get(i);

            for(IMediaParams params:mParamsList){

                // When several models are supported, a planar video model is used by default; a
                // single supported model is used as is. For example, a video supported as both
                // planar and VR360 video goes in as planar video. Each params is expected to yield
                // at least one supported model, because get(0) is taken otherwise.
                List<ShareModel> shareModels = getSupportShareModel(params);
                if(shareModels.size()>1){
                    mShareModelListList.get(i).add(new ShareModelPlanarVideo(params)); //默认放普通视频
                }else{
                    mShareModelListList.get(i).add(shareModels.get(0));
                }
            }
        }

        //判断有没有视频
        BatchExportConfigDialog batchExportConfigDialog = BatchExportConfigDialog.newInstance();
        // The listener turns the dialog's per-item choices into export groups and starts the
        // batch; it fires only if the dialog is shown below.
        batchExportConfigDialog.setOnExportConfigSelectedListener(new BatchExportConfigDialog.OnExportConfigSelectedListener() {
            @Override
            public void onShareItemsCallback(List<List<SelectedParams>> selectParamsList) {
                startBatchExport(activity,buildShareItemsFromSelectedParams(selectParamsList));
            }
        });

        // The first video model found, planar or VR360, shows the config dialog and ends the
        // method, so the rest of the batch setup comes from the dialog. Only batches made entirely
        // of photos reach the default path below.
        for (List<ShareModel> modelList : mShareModelListList) {
            for (ShareModel model : modelList) {
                if (model instanceof ShareModelVr360PanoVideo) {
                    //有全景视频
                    batchExportConfigDialog.show(activity.getSupportFragmentManager(), "dialog_batch_config_select");
                    return;
                }
                if (model instanceof ShareModelPlanarVideo) {
                    //有普通视频
                    batchExportConfigDialog.show(activity.getSupportFragmentManager(), "dialog_batch_config_select");
                    return;
                }
            }
        }
        //全景照片/普通照片
        List<List<SelectedParams>> selectParamsList = new ArrayList<>();
        // Photo-only batches skip the dialog. Each model gets the batch resolution preset that
        // PreSetUtils reports for it plus one default EffectPreset, keeping the same group and
        // item order as mShareModelListList.
        for(int i=0;i<mShareModelListList.size();i++){
            List<SelectedParams> params = new ArrayList<>();
            for(ShareModel model : mShareModelListList.get(i)){
                ResolutionPreset resolutionPreset = PreSetUtils.getInstance().getSupportBatchResolutionPreset(model, null);
                EffectPreset effectPreset = new EffectPreset();
                SelectedParams paramsItem = new SelectedParams();
                paramsItem.mEffectPresetList.add(effectPreset);
                paramsItem.mResolutionPreset = resolutionPreset;
                params.add(paramsItem);
            }
            selectParamsList.add(params);
        }
        startBatchExport(activity,buildShareItemsFromSelectedParams(selectParamsList));

    }

    /**
     * Pairs batchConfigParamsList[i][j] with mShareModelListList[i][j], so both must have the same
     * shape; for example, the second item of the first group uses model (0,1) and selection (0,1).
     * Each pair goes through AkikoShareType to build one ExportItem, and the group structure is
     * kept in the result.
     */
    private List<List<ExportItem>> buildShareItemsFromSelectedParams(List<List<SelectedParams>> batchConfigParamsList){

        List<List<ExportItem>> shareItems = new ArrayList<>();
        for(int i=0;i<batchConfigParamsList.size();i++){
            List<ExportItem> oneGroupItems = new ArrayList<>();
            for(int j=0;j<batchConfigParamsList.get(i).size();j++){
                ShareModel model = mShareModelListList.get(i).get(j);
                AkikoShareType akikoShareType = new AkikoShareType(model,batchConfigParamsList.get(i).get(j));
                ExportItem exportItem = akikoShareType.buildShareItemOrigin();
                oneGroupItems.add(exportItem);
            }
            shareItems.add(oneGroupItems);
        }
        return shareItems;
    }

    /**
     * Flattens the groups into one item per list, checks storage, then shows a progress dialog
     * whose slide-up end starts the export. The screen is kept awake from here until the space
     * check fails, the user cancels or the export completes.
     */
    private void startBatchExport(FrameworksActivity activity,List<List<ExportItem>> exportItemsLists){
        MultiOutputDelegate delegate = new MultiOutputDelegate();
        ConfirmDialog exportingDialog =new ConfirmDialog();
        List<List<ExportItem>> unfoldList = new ArrayList<>();
        activity.setScreenAlwaysWaked(true);
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();

        long countTotalSize = 0;
        for(List<ExportItem> oneGroup : exportItemsLists){
            for (ExportItem item:oneGroup){
                if(item.getMediaParams() instanceof IVideoParams){
                    IVideoParams videoParams = (IVideoParams) item.getMediaParams();
                    // A video reporting 100 fps with no speed sections gets an empty section list
                    // and speed factor 1 before its size is estimated.
                    if (videoParams.getFps() == 100 && (videoParams.getSpeedSectionList() == null || videoParams.getSpeedSectionList().isEmpty())) {
                        videoParams.setSpeedSectionList(new ArrayList<>());
                        videoParams.setSpeedFactor(1);
                    }
                }

                // The summed estimates feed the free-space check below.
                countTotalSize+= item.getEstimateSize();

                // Unfolding turns each item into its own one-element group: groups [[a, b], [c]]
                // become [[a], [b], [c]], so the delegate and the progress text count 3 items.
                List<ExportItem> singleRecord = new ArrayList<>();
                singleRecord.add(item);
                unfoldList.add(singleRecord);

            }
        }
        // Export stops when less than 100 MiB (104,857,600 bytes) would remain. With 1,000 MiB
        // free and 950 MiB estimated, the 50 MiB margin fails and only a warning dialog is shown.
        long available =  FrameworksSystemUtils.getAvailableSize(rootPath);
        //余量小于 100M
        if(available - countTotalSize < 100 * 1024 * 1024){
            //空间不足,放弃后续操作
            exportingDialog.setIcon(R.drawable.share_export_warning)
                    .setTitle(FrameworksStringUtils.getInstance().getString(R.string.share_export_no_space_title))
                    .setDescription("")
                    .setProgressBarVisible(false)
                    .setPrimaryBtnVisible(true)
                    .setSecondaryBtnVisible(false)
                    .setCancelBtnVisible(false)
                    .setBtnPrimaryBg(IConfirmDialog.BtnBgStyle.GradientYellow)
                    .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string.sure))
                    .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                        @Override
                        public void onBtnPrimaryClicked() {
                            exportingDialog.dismiss();
                        }

                        @Override
                        public void onBtnSecondaryClicked() {

                        }
                    })
                    .show(activity.getSupportFragmentManager(), "dialog_exporting");
            // The early return leaves the delegate unstarted, so the screen-awake flag has to be
            // released here.
            activity.setScreenAlwaysWaked(false);
            return;
        }

        // The first description and later progress updates both count unfolded items.
        exportingDialog.setIcon(R.drawable.akiko_batch_export)
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.share_batch_exporting_title))
                .setProgressBarVisible(true)
                .setProgress(0)
                .setDescription(FrameworksStringUtils.getInstance().getString(R.string.share_batch_exporting_description,1,unfoldList.size()))
                .setPrimaryBtnVisible(true)
                .setSecondaryBtnVisible(false)
                .setCancelBtnVisible(false)
                .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string.cancel))
                .setBtnPrimaryBg(IConfirmDialog.BtnBgStyle.Gray)
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                    // Cancelling during export releases the screen, stops the delegate and closes
                    // the dialog; the export listener's onCancel adds nothing further.
                    @Override
                    public void onBtnPrimaryClicked() {
                        activity.setScreenAlwaysWaked(false);
                        delegate.stopWork();
                        exportingDialog.dismiss();
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                    }
                });
        // Export starts only after the dialog's slide-up animation ends, so the work begins once
        // the dialog is on screen.
        exportingDialog.setSlideUpEndAnimationCallback(new DynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                // The delegate calls this hook before each item to give it a DCIM path named with
                // the current date format. The path ends in .mp4 when video export params exist,
                // otherwise in .jpg when image params exist; video params are checked first.
                delegate.setOnBeforeOutWork(new MultiOutputDelegate.onBeforeOutwork() {
                    @Override
                    public void beforeOutwork(ExportItem itemList) {
                        if (itemList.mIExportVideoParams != null) {
                            itemList.mIExportVideoParams.setPath(
                                    SharePathUtils.getDCIMFolder() + FrameworksSystemUtils.getFileNameDateFormat() + ".mp4");
                        } else if (itemList.mIExportImageParams != null) {
                            itemList.mIExportImageParams.setPath(
                                    SharePathUtils.getDCIMFolder() + FrameworksSystemUtils.getFileNameDateFormat() + ".jpg");
                        }
                    }
                });
                // Runs the flattened list from index 0 with the listener below.
                delegate.startOutputWork( new IShareApi.IExportListener() {
                    @Override
                    public void onRealProgress(int index,int total, float progress) {
                        // Progress arrives off the UI thread and is posted back to it. The title
                        // appends the truncated percent and a 1-based position: at index 1 of 3
                        // with progress 42.7, it shows 42%(2/3).
                        activity.runOnUiThread(()->{
                            sLogger.d("real progress:" + progress);
                            exportingDialog.setTitle(FrameworksStringUtils.getInstance().getString(R.string.share_batch_exporting_title)+ (int) progress+ "%" +'('+(index+1)+'/'+unfoldList.size()+')')
                            .setProgress((int) progress)
                                    .setDescription(FrameworksStringUtils.getInstance().getString(R.string.share_batch_exporting_description,index+1,unfoldList.size()))
                                    .updateUI();
                        });
                    }

                    @Override
                    public void onFakeProgress(int index,int total, float progress) {
                    }

                    @Override
                    public void onComplete(int all,int success) {
                        // On completion, collects the target path of each unfolded item and hands
                        // the paths to the media scanner so the files become visible to other
                        // apps. The scanner calls back once per path, and each callback posts the
                        // success-dialog update to the UI thread.
                        activity.setScreenAlwaysWaked(false);
                        List<String> targetPathList = new ArrayList<>();
                        for (int i = 0; i < unfoldList.size(); i++) {
                            String targetPath = unfoldList.get(i).get(0).getTargetPath();
                            targetPathList.add(targetPath);
                        }
                        MediaScannerConnection.scanFile(activity,
                                targetPathList.toArray(new String[0]),
                                null, (path, uri) -> activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                exportingDialog.setIcon(R.drawable.akiko_batch_export_success)
                                        .setTitle(FrameworksStringUtils.getInstance().getString(R.string.share_batch_export_complete_title))
                                        .setProgressBarVisible(false)
                                        .setDescription(FrameworksStringUtils.getInstance().getString(R.string.share_batch_export_complete_description))
                                        .setBtnPrimaryBg(IConfirmDialog.BtnBgStyle.GradientYellow)
                                        .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string.sure))
                                        .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                                            @Override
                                            public void onBtnPrimaryClicked() {
                                                exportingDialog.dismiss();
                                            }

                                            @Override
                                            public void onBtnSecondaryClicked() {

                                            }
                                        });
                                exportingDialog.updateUI();
                            }
                        }));
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {

                    }
                },unfoldList,0);
            }
        });
        exportingDialog.show(activity.getSupportFragmentManager(), "dialog_exporting");
    }

    /**
     * A null source or an empty target is rejected with error -12040 before any thread starts.
     * Otherwise CopyFileUtils.copyFile is called on a new background thread and is handed the same
     * listener.
     */
    public void copyWork(File video, String targetPath,IShareApi.ICopyListener
            copyListener) {
        if (video == null || targetPath.isEmpty()) {
            if (copyListener != null) {
                copyListener.onError(-12040, "sourcefile is null or targetPath is empty");
            }
            return;
        }

        new Thread(() -> CopyFileUtils.copyFile(video, targetPath, copyListener)).start();
    }


    /**
     * Returns the candidates from getShareModelList in their fixed order, keeping only those whose
     * checkSupport passes; the community and single share flows do the same filtering inline.
     */
    private List<ShareModel> getSupportShareModel(IMediaParams mediaParams) {
        List<ShareModel> rawShareModels = getShareModelList(mediaParams);
        List<ShareModel> shareModels = new ArrayList<>();
        for (int i = 0; i < rawShareModels.size(); i++) {
            ShareModel shareModel = rawShareModels.get(i);
            if (shareModel.checkSupport()) {
                shareModels.add(shareModel);
            }
        }
        return shareModels;
    }

    /**
     * Always returns four candidates for the same params, in the order planar photo, planar video,
     * VR360 pano video, VR360 pano photo; checkSupport decides which of them apply.
     */
    private List<ShareModel> getShareModelList(IMediaParams mediaParams) {
        List<ShareModel> shareModels = new ArrayList<>();
        shareModels.add(new ShareModelPlanarPhoto(mediaParams));
        shareModels.add(new ShareModelPlanarVideo(mediaParams));
        shareModels.add(new ShareModelVr360PanoVideo(mediaParams));
        shareModels.add(new ShareModelVr360PanoPhoto(mediaParams));
        return shareModels;
    }


    /**
     * Unlike the akiko flows, the simple flow keeps the media in mMediaParams and a single
     * mShareModel: image params give a planar photo model, and any other params give a planar
     * video model.
     */
    public void shareSimpleSingle(FrameworksActivity activity, IMediaParams mediaParams, String tag) {
        mMediaParams = mediaParams;
        if (mediaParams instanceof IImageParams) {
            mShareModel = new ShareModelPlanarPhoto(mMediaParams);
        } else {
            mShareModel = new ShareModelPlanarVideo(mMediaParams);
        }
        Intent i = new Intent(activity, ShareSimpleEditActivity.class);
        if (!TextUtils.isEmpty(tag)) {
            ArrayList<String> tagList = new ArrayList<>();
            tagList.add(tag);
            i.putExtra(EXTRA_KEY_FOR_SINGLE_SHARE_TAG_LIST, tagList);
        }
        activity.startActivity(i);
    }

    /**
     * The link string is parsed into a Uri and handed to the system share sheet as a link
     * resource.
     */
    public void shareLinkBySystemPanel(FrameworksActivity activity, String link) {
        ShareUtils.shareAsResourcesBySystem(activity, "", null, Uri.parse(link), ShareUtils.ShareResourceType.Link);
    }


    /**
     * Opens the akiko edit screen without a presenter type, adding the tag extra only when the tag
     * is non-empty.
     */
    private void akikoExportActivity(FrameworksActivity activity, String tag) {
        Intent i = new Intent(activity, ShareAkikoEditActivity.class);
        if (!TextUtils.isEmpty(tag)) {
            ArrayList<String> tagList = new ArrayList<>();
            tagList.add(tag);
            i.putExtra(EXTRA_KEY_FOR_SINGLE_SHARE_TAG_LIST, tagList);
        }
        activity.startActivity(i);
    }


    /**
     * Delivered on the main thread; any share result ends the session by clearing all stored
     * state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareResultEvent(ShareResultEvent event) {
        resetShare();
    }

    /**
     * Clears every session field. The export delegate and the singleton itself are kept, so an
     * export started through startExportWork is not affected.
     */
    private void resetShare() {
        mMediaParams = null;
        mSharePlatform = null;
        mShareModel = null;
        mShareModelList = null;
        mShareModelListList = null;
        mAllInOne = false;
        mUpgradeServiceAgreementData = null;
        mResolutionPresetList = null;
        mEffectPresetList = null;
        mCurrentReoslutionPreset = null;
        mCurrentEffectPreset = null;
    }

    /**
     * Builds an OSS client against the region endpoint from uploadStorage, or against the server
     * named by the system property when that is set, and issues an asynchronous head request for a
     * fixed probe object. The result arrives as a ShareCheckAliyunResultEvent carrying eventId,
     * with code 0 or -17001.
     */
    public void checkAliyunServer(final int eventId, UploadStorage uploadStorage) {
        sLogger.d("checkAliyunServer");

        String server = System.getProperty(FrameworksRetrofitFactory.SERVER_PROPERTY);
        String endpoint = server != null ? server : "https://" + uploadStorage.region + ".aliyuncs.com";
        OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(uploadStorage.appKey, uploadStorage.secretKey);
        OSSClient oss = new OSSClient(FrameworksApplication.getInstance(), endpoint, credentialProvider);

        oss.asyncHeadObject(new HeadObjectRequest(uploadStorage.bucket, "TestServerAvailable"), new OSSCompletedCallback<HeadObjectRequest, HeadObjectResult>() {
            @Override

            public void onSuccess(HeadObjectRequest request, HeadObjectResult result) {
            }

            @Override
            public void onFailure(HeadObjectRequest request, ClientException clientExcepion,
                                  ServiceException serviceException) {
                // only a client-side exception counts as the server being unavailable
                if (clientExcepion == null) {
                    // A service exception alone means the request reached the server and got an
                    // answer, such as when the probe object is absent, so it is reported with code
                    // 0.
                    sLogger.d("checkAliyunServer success");
                    ShareCheckAliyunResultEvent event = new ShareCheckAliyunResultEvent(eventId);
                    event.setErrorCode(0);
                    EventBus.getDefault().post(event);
                } else {
                    sLogger.d("checkAliyunServer fail");
                    ShareCheckAliyunResultEvent event = new ShareCheckAliyunResultEvent(eventId);
                    event.setErrorCode(-17001);
                    EventBus.getDefault().post(event);
                }
            }
        });
    }

    /**
     * Asks the server for upload keys for the given names and posts a
     * ShareRequestUploadKeyResultEvent tagged with eventId. Only the first upload item of the
     * response is used, along with the response's storage and cover.
     */
    public void requestUploadKey(final int eventId, String[] names) {
        sLogger.d("requestUploadKey");

        RxNetworkHelper.pack(ShareApi.generateUploadKey(names), GenerateUploadKeyResultData.class)
                .subscribe(new InstaApiSubscriber<GenerateUploadKeyResultData>() {
                    @Override
                    public void onApiSuccess(GenerateUploadKeyResultData data) {
                        sLogger.d("requestUploadKey success, file has been uploaded before ? " + data.uploadItems.get(0).exist);
                        ShareRequestUploadKeyResultEvent event = new ShareRequestUploadKeyResultEvent(eventId);
                        event.setErrorCode(0);
                        event.setUploadStorage(data.storage);
                        event.setUploadItem(data.uploadItems.get(0));
                        event.setApiCover(data.cover);
                        EventBus.getDefault().post(event);
                    }
                    @Override
                    public void onApiError(InstaApiError e) {
                        // Both failure kinds share the top-level code -12019; an API error adds
                        // the server's error code, and a plain error adds -9998.
                        sLogger.d("requestUploadKey api error");
                        ShareRequestUploadKeyResultEvent event = new ShareRequestUploadKeyResultEvent(eventId);
                        event.setErrorCode(-12019);
                        event.setError(e.errorCode);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable t) {
                        sLogger.d("requestUploadKey plain error");
                        ShareRequestUploadKeyResultEvent event = new ShareRequestUploadKeyResultEvent(eventId);
                        event.setErrorCode(-12019);
                        event.setError(-9998);
                        EventBus.getDefault().post(event);
                    }
                });
    }


    /**
     * Sends the post and posts a ShareCreatePostEvent with eventId: code 0 with the result data on
     * success, or -12003 with the server error code or -9998 on failure.
     */
    public void createPost(int eventId, ApiSharePost apiSharePost) {
        RxNetworkHelper.pack(ShareApi.createPost(apiSharePost), CreatePostResultData.class)
                .subscribe(new InstaApiSubscriber<CreatePostResultData>() {
                    @Override
                    public void onApiSuccess(CreatePostResultData createPostResultData) {
                        sLogger.d("create post onApiSuccess");
                        ShareCreatePostEvent event = new ShareCreatePostEvent(eventId);
                        event.mCreatePostResultData = createPostResultData;
                        event.setErrorCode(0);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        sLogger.d("create post onApiError, error is " + error +
                                ", errorMessage is " + (error == null ? "null" : error.getMessage()));
                        ShareCreatePostEvent event = new ShareCreatePostEvent(eventId);
                        event.setErrorCode(-12003);
                        event.setError(error.errorCode);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable t) {
                        sLogger.d("create post onPlainError");
                        ShareCreatePostEvent event = new ShareCreatePostEvent(eventId);
                        event.setErrorCode(-12003);
                        event.setError(-9998);
                        EventBus.getDefault().post(event);
                    }
                });
    }


    /**
     * Loads the cached agreement first, so a stored copy is available before the request finishes;
     * malformed JSON is only logged and leaves the field unchanged.
     */
    public void updateServiceAgreement() {
        try {
            String oldAgreementJsonString = SharedPreferenceUtils.getString("app_service_agreement", null);
            if (oldAgreementJsonString != null) {
                mUpgradeServiceAgreementData = new UpgradeServiceAgreementData(JSONObject.parseObject(oldAgreementJsonString));
                sLogger.d("load old service agreement success");
            } else {
                sLogger.d("load old service agreement but null");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            sLogger.d("load old service agreement fail");
        }

        RxNetworkHelper.pack(ShareApi.upgradeServiceAgreement(), UpgradeServiceAgreementData.class)
                .subscribe(new InstaApiSubscriber<UpgradeServiceAgreementData>() {
                    @Override
                    public void onApiSuccess(UpgradeServiceAgreementData data) {
                        // The server copy replaces the cached one only when none is held or its
                        // refresh_code is higher. With cached 3 and server 5 the new copy is
                        // stored and kept; with server 3 the cached copy stays. Request failures
                        // are ignored.
                        if (mUpgradeServiceAgreementData == null || mUpgradeServiceAgreementData.refresh_code < data.refresh_code) {
                            sLogger.d("service agreement updated");
                            SharedPreferenceUtils.setString("app_service_agreement", data.dataStr);
                            mUpgradeServiceAgreementData = data;
                        } else {
                            sLogger.d("service agreement not updated");
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError e) {
                    }

                    @Override
                    public void onPlainError(Throwable t) {
                    }
                });
    }

    /**
     * Fetches recommended tags and stores them as a JSON string under share_tags; failures are
     * only logged, and the previously stored value stays.
     */
    public void updateTags() {
        RxNetworkHelper.pack(ShareApi.getRecommendTags(), GetRecommendTagsResultData.class)
                .subscribe(new InstaApiSubscriber<GetRecommendTagsResultData>() {
                    @Override
                    public void onApiSuccess(GetRecommendTagsResultData getRecommendTagsResultData) {
                        sLogger.d("getRecommendTags success: " + getRecommendTagsResultData);
                        SharedPreferenceUtils.setString("share_tags", getRecommendTagsResultData.getData().toJSONString());
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        sLogger.d("getRecommendTags onApiError: " + error.toString());
                    }

                    @Override
                    public void onPlainError(Throwable t) {
                        t.printStackTrace();
                        sLogger.d("getRecommendTags onPlainError: ");
                    }
                });
    }

    /**
     * Shows a platform picker. Once a target is chosen, its link share way is looked up with the
     * argument true, and the mini-program fields are copied into the dependency's params. Only the
     * ThirdPlatformApiLink way forwards the share, using the platform's id; every other way does
     * nothing.
     */
    public void shareMiniProgram(FrameworksActivity activity, IShareApi.ShareParamsMiniProgram shareParamsMiniProgram, IShareApi.IOnShareListener listener) {
        PlatformPopupWindow platformPopupWindow = new PlatformPopupWindow();
        platformPopupWindow.setOnShareTargetSelectListener(new PlatformPopupWindow.OnShareTargetSelectListener() {
            @Override
            public void onShareTargetSelected(ShareTargetAkiko shareTargetAkiko) {
                ShareWay way = shareTargetAkiko.getLinkShareWay(true);
                sLogger.d("shareLink");
                IShareDependency.ShareMiniProgramParams shareMiniProgramParams = new IShareDependency.ShareMiniProgramParams();
                shareMiniProgramParams.mTitle = shareParamsMiniProgram.mTitle;
                shareMiniProgramParams.mDes = shareParamsMiniProgram.mDes;
                shareMiniProgramParams.mThumbnailUrl = shareParamsMiniProgram.mThumbnailUrl;
                shareMiniProgramParams.mThumbnailPath = shareParamsMiniProgram.mThumbnailPath;
                shareMiniProgramParams.mPostId= shareParamsMiniProgram.mPostId;
                switch (way) {
                    case ThirdPlatformApiLink:
                        Share.getInstance().getShareDependency().shareAsMiniProgram(shareTargetAkiko.getSharePlatform().getId(), activity, shareMiniProgramParams, new IShareDependency.IShareResultListener() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onFail(int errorCode, int subErrorCode, String errorMsg) {

                            }

                            @Override
                            public void onProgress(float progress) {

                            }
                        });
                        break;
                    default:
                        break;
                }

            }
        });
        platformPopupWindow.show(activity);
    }
}
