/*
 * Adapts the Go app to the editor module's dependency interface, mostly by forwarding calls to the
 * share, album, account and editor APIs from ApiFactory, to the frameworks work repository, and to
 * app-wide singletons and preferences. Share and export callbacks are wrapped so the editor's
 * listeners receive the share module's events, with the low-memory error code translated. Camera
 * state is pushed rather than polled: the constructor subscribes the instance to the default
 * EventBus, and the subscriber methods turn camera status, storage and capture events into calls
 * on the listener lists that editor code registers and unregisters. Many other queries return
 * fixed values for this app.
 */
package com.melsatra.insta360go.app.dependency;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melsatra.arvbmg.previewer.ClipRenderInfo;
import com.melsatra.insta360.album.IAlbumApi;
import com.melsatra.insta360.editor.IEditorDependency;
import com.melsatra.insta360.editor.single.utils.EditorAppConstants;
import com.melsatra.insta360.editor.smart.choose.ai.AiMgr;
import com.melsatra.insta360.editor.widget.DownloadStateView;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.camera.BaseCamera;
import com.melsatra.insta360.frameworks.camera.CameraManager;
import com.melsatra.insta360.frameworks.event.CameraCaptureFinishEvent;
import com.melsatra.insta360.frameworks.event.CameraStatusChangedEvent;
import com.melsatra.insta360.frameworks.event.CameraStorageChangedEvent;
import com.melsatra.insta360.frameworks.export.task.single.params.video.IExportVideoParams;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.repository.IWorkRepository;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.project.IProjectParams;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.util.ShareAppConstants;
import com.melsatra.insta360go.R;
import com.melsatra.insta360go.app.ApiFactory;
import com.melsatra.insta360go.app.GoApplication;
import com.melsatra.insta360go.app.WebviewActivity;
import com.melsatra.insta360go.camera.GoCameraDetector;
import com.melsatra.insta360go.model.logo.LogoManager;
import com.melsatra.insta360go.player.params.ParamsUtils;
import com.melsatra.insta360go.utils.GoPathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditorDependencyImpl implements IEditorDependency {

    /**
     * Listeners told about camera readiness by onCameraStatusChangeEvent; registration keeps each
     * listener at most once, so registering twice still gives one callback per event.
     */
    private List<IOnCameraStateChangeListener> mCameraStateChangeListeners = new ArrayList<>();
    /**
     * Listeners for storage-card changes and for finished captures;
     * onCameraStorageStateChangeEvent and onCameraCaptureFinishEvent both walk this one list, and
     * registration likewise skips duplicates.
     */
    private List<IOnCameraStorageStateChangeListener> mCameraStorageStateChangeListeners = new ArrayList<>();

    public EditorDependencyImpl() {
        // Registering here is what lets the three @Subscribe methods below receive camera events,
        // which EventBus delivers on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public ClipRenderInfo.LogoInfo getLogoInfo() {
        return ParamsUtils.getLogoInfo();
    }

    @Override
    public boolean isWatermarkEnabled() {
        // Watermarking counts as on until the setting_export_watermark preference has been stored
        // as false.
        return SharedPreferenceUtils.getBoolean("setting_export_watermark", true);
    }

    @Override
    public String getWatermarkResourcesPath(int exportType) {
        // The same path is returned whatever exportType is.
        return ParamsUtils.getWatermarkResourcesPath();
    }

    @Override
    public String getAnalyticsLocal() {
        // Null until the application's mFetchLocationResultData has been set; after that the
        // country from that result is reported.
        if (GoApplication.getInstance().mFetchLocationResultData == null){
            return null;
        }
        return GoApplication.getInstance().mFetchLocationResultData.country;
    }

    @Override
    public void shareSingle(FrameworksActivity activity, IMediaParams params, IShareListener listener, ShareLaunchCallback callback) {
        ApiFactory.getInstance().getShareApi().shareSimpleSingle(activity, params, null);
    }

    @Override
    public void shareBigBoom(FrameworksActivity activity, IProjectParams params, boolean isExport, IShareListener listener) {
        // Project params go to the share module's shareAkikoSingle entry rather than
        // shareSimpleSingle.
        ApiFactory.getInstance().getShareApi().shareAkikoSingle(activity, params, null);
    }

    @Override
    public void shareProjectWork(FrameworksActivity activity, List<IWork> works, IMediaParams signal, IShareListener listener) {
        ApiFactory.getInstance().getShareApi().shareSimpleSingle(activity, signal, null);
    }

    /** The share module's code for too little room is told in the editor's own code. */
    private static int editorErrorCode(int shareErrorCode) {
        // Every other code passes through as it is, so both modules must use the same numbers for
        // all remaining errors.
        return shareErrorCode == ShareAppConstants.ErrorCode.SHARE_EXPORT_NOT_ENOUGH_MEMORY ? EditorAppConstants.ErrorCode.NOT_ENOUGH_MEMORY : shareErrorCode;
    }

    @Override
    public void shareCopyWork(File coverFile, String text, ICopyListener listener) {
        // The share module copies the file to the target path and reports back on its copy thread.
        ApiFactory.getInstance().getShareApi().shareCopyWork(coverFile, text, new IShareApi.ICopyListener() {
            @Override
            public void onCopyProgress(float progress) {
                listener.onCopyProgress(progress);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onError(int error, String message) {
                // Errors are translated so the editor can recognise low memory by its own
                // constant; progress, cancel and completion are forwarded untouched.
                listener.onError(editorErrorCode(error), message);
            }

            @Override
            public void onComplete() {
                listener.onComplete();
            }
        });
    }

    @Override
    public void shareTimeShift(FrameworksActivity activity, IMediaParams params, IShareListener listener) {
    }

    @Override
    public int getAnalyzeIcon() {
        return -1;
    }

    @Override
    public String getStickerPhotoFolder() {
        // Sticker photos are picked from the same folder the gallery keeps original files in.
        return GoPathUtils.getGalleryOriginalFolder();
    }

    @Override
    public String getBgmFolder() {
        return GoPathUtils.getBgmFolder();
    }

    @Override
    public boolean isExporting() {
        // Export state is held by the share module, the same one that startExportWork and
        // stopExportWork drive.
        return ApiFactory.getInstance().getShareApi().isExporting();
    }

    @Override
    public int getCameraConnectEmptyView() {
        return R.layout.recycler_view_item_album_type_camera_album_connect_empty;
    }

    @Override
    public int getCameraDisconnectEmptyView(FrameworksActivity activity) {
        return R.layout.recycler_view_item_album_type_camera_album_disconnect_empty;
    }

    @Override
    public void launchDashBoardGpsDataMissingWeb(Context context) {
        WebviewActivity.launch(context, "https://www.vendor.example/support/supportcourse?post_id=11255");
    }

    @Override
    public int getUserId() {
        return ApiFactory.getInstance().getAccountApi().getUid();
    }

    @Override
    public String getCameraId() {
        // Serial of the last connected camera as stored in preferences; null if none has been
        // saved there.
        return SharedPreferenceUtils.getString("camera_last_connect_serial", null);
    }

    @Override
    public void pauseAllDownload() {
        GoApplication.getInstance().pauseAppAllDownload();
    }

    @Override
    public String getChoosePanoFileTitle() {
        return FrameworksStringUtils.getInstance().getString(R.string.gallery_go);
    }

    @Nullable
    @Override
    public Object getFovGuideFileObject() {
        return null;
    }

    @Override
    public int getPhoneAlbumEmptyView() {
        return R.layout.recycler_view_item_album_type_all_album_empty;
    }

    @NonNull
    @Override
    public Style getStyle() {
        return Style.GO;
    }

    @Override
    public void startExportWork(FrameworksActivity activity, IMediaParams signal, IExportVideoParams exportVideoParams, IExportListener listener, String saveName) {
        // The share module exports (a picture sequence with video params becomes a star lapse video) and reports on the main thread.
        ApiFactory.getInstance().getShareApi().startExportWork(signal, exportVideoParams, new IShareApi.IExportListener() {
            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Same error translation as the copy path; itemListIndex and exportIndex, along
                // with progress values, are forwarded unchanged.
                listener.onError(editorErrorCode(errorCode), errorMsg);
            }

            @Override
            public void onComplete(int itemListIndex, int exportIndex) {
                listener.onComplete(itemListIndex, exportIndex);
            }

            @Override
            public void onFakeProgress(int itemListIndex, int exportIndex, float progress) {
                listener.onFakeProgress(itemListIndex, exportIndex, progress);
            }

            @Override
            public void onRealProgress(int itemListIndex, int exportIndex, float progress) {
                listener.onRealProgress(itemListIndex, exportIndex, progress);
            }
        }, saveName);
    }

    @Override
    public void stopExportWork() {
        // Stops the export the share module is running, which is also what isExporting reports on.
        ApiFactory.getInstance().getShareApi().stopExportWork();
    }

    @Override
    public boolean isAiEditorEnable() {
        return GoApplication.getInstance().isAiEditorEnable();
    }

    @Override
    public void unLockAiIdentify() {
        AiMgr.INSTANCE.unLock();
    }

    @Override
    public boolean isAkiko() {
        return false;
    }

    @Override
    public void launchAlbumSelectActivityTinyProgram(FrameworksActivity activity, int filterType, int selectableCount, AlbumFilterCallback filterCallback, AlbumSelectListener selectListener) {
        // The phone's remaining and starred works, those the effect's filter lets through; filterType is the fewest to pick.
        HashMap<IWorkRepository.Location, List<IWorkRepository.Type>> locationMap = new HashMap<>();
        // Only PHONE is offered, limited to its REMAIN and STAR types; getGalleryList and
        // getFavoriteList read those same two lists.
        locationMap.put(IWorkRepository.Location.PHONE, Arrays.asList(IWorkRepository.Type.REMAIN, IWorkRepository.Type.STAR));
        // An empty preselection list is passed, the two false flags sit where the general picker
        // passes true, and the effect's filterCallback is asked per work through isWorkFilterOut
        // which works to filter out.
        ApiFactory.getInstance().getAlbumApi().launchAlbumSelectActivityGo(activity, new ArrayList<>(), selectableCount,
                filterType, false, false, locationMap, filterCallback::isWorkFilterOut, new IAlbumApi.IAlbumSelectedCallback() {
                    @Override
                    public void onAlbumFinishSelected(List<IWork> works) {
                        selectListener.onAlbumFinishSelected(works);
                    }

                    @Override
                    public void onAlbumCancelSelect() {
                        selectListener.onAlbumCancelSelect();
                    }

                    @Override
                    public boolean isSupportTrim() {
                        // Trim support is asked of the caller's listener, unlike
                        // launchAlbumSelectActivity, which always answers false.
                        return selectListener.isSupportTrim();
                    }
                });
    }

    @Override
    public void launchAlbumSelectActivity(FrameworksActivity activity, AlbumSelectListener listener) {
        HashMap<IWorkRepository.Location, List<IWorkRepository.Type>> locationMap = new HashMap<>();
        List<IWorkRepository.Type> typeArrayList = new ArrayList<>();
        typeArrayList.add(IWorkRepository.Type.REMAIN);
        typeArrayList.add(IWorkRepository.Type.STAR);
        // ALL and CAMERA are given null type lists while PHONE is limited to REMAIN and STAR, so
        // this picker gets three locations where the tiny-program picker gets one.
        locationMap.put(IWorkRepository.Location.ALL, null);
        locationMap.put(IWorkRepository.Location.PHONE, typeArrayList);
        locationMap.put(IWorkRepository.Location.CAMERA, null);
        // 30 and 1 are passed where the tiny-program picker passes selectableCount and filterType,
        // and the filter lambda returns false for every work, so none is filtered out.
        ApiFactory.getInstance().getAlbumApi().launchAlbumSelectActivityGo(activity, new ArrayList<>(), 30,
                1, true, true, locationMap, work -> false, new IAlbumApi.IAlbumSelectedCallback() {
                    @Override
                    public void onAlbumFinishSelected(List<IWork> works) {
                        listener.onAlbumFinishSelected(works);
                    }

                    @Override
                    public void onAlbumCancelSelect() {
                        listener.onAlbumCancelSelect();
                    }

                    @Override
                    public boolean isSupportTrim() {
                        return false;
                    }
                });
    }

    @Override
    public boolean isConnectCameraAp() {
        return GoCameraDetector.isConnectCameraWithWifiAP();
    }

    @Override
    public int getGalleryNoCameraResID() {
        return R.drawable.ic_no_camera;
    }

    @NonNull
    @Override
    public String getCurrentLogoId() {
        String logoId = LogoManager.getInstance().getCurrentLogo().getLogoId();
        // A logo whose id is null yields an empty string, which keeps the @NonNull promise.
        return logoId == null ? "" : logoId;
    }

    @Override
    public boolean isSample(IWork work) {
        return false;
    }

    @Override
    public Object getGuideFileObject() {
        return null;
    }

    @Override
    public void setStandByMode(CameraStandByMode mode) {
        // When getPrimaryActiveCamera returns null, the mode change is dropped without notice.
        BaseCamera primaryActiveCamera = CameraManager.getInstance().getPrimaryActiveCamera(false);
        if(primaryActiveCamera != null){
            // The mode is sent as its ordinal, so the order of CameraStandByMode's constants must
            // match the numbers the camera expects; the result passed to the callback is not
            // examined.
            primaryActiveCamera.setStandByMode(mode.ordinal(), result -> {

            });
        }
    }

    @Override
    public void queryWorksInProject(List<IWork> workList, IWorksInProjectCallback callback) {
        // The list is copied before it is handed over, so later changes to the caller's list do
        // not reach the query; with a null callback the answer is dropped.
        ApiFactory.getInstance().getEditorApi().queryIWorkIsInUse(new ArrayList<>(workList), usedWorkList -> {
            if(callback != null){
                callback.isUsedInProject(usedWorkList);
            }
        });
    }

    @Override
    public void registerCameraStorageStateChangeListener(IOnCameraStorageStateChangeListener listener) {
        // contains uses equals, so two listeners that compare equal are kept once.
        if(!mCameraStorageStateChangeListeners.contains(listener)){
            mCameraStorageStateChangeListeners.add(listener);
        }
    }

    @Override
    public void unRegisterCameraStorageStateChangeListener(IOnCameraStorageStateChangeListener listener) {
        // Removing a listener that was never registered leaves the list unchanged.
        mCameraStorageStateChangeListeners.remove(listener);
    }

    @Override
    public void registerCameraStateChangeListener(IOnCameraStateChangeListener listener) {
        if(!mCameraStateChangeListeners.contains(listener)){
            mCameraStateChangeListeners.add(listener);
        }
    }

    @Override
    public void unRegisterCameraStateChangeListener(IOnCameraStateChangeListener listener) {
        mCameraStateChangeListeners.remove(listener);
    }

    @Override
    public boolean supportShowAllTabWithoutCameraConnect() {
        return false;
    }

    @Override
    public boolean isSupportTrimDownload() {
        return false;
    }

    @Override
    public DownloadStateView.State getWorkDownloadState(IWork work) {
        // Maps the album's four download states onto the view's states; any value the switch does
        // not list falls back to NotDownload.
        switch (ApiFactory.getInstance().getAlbumApi().getAlbumWorkDownloadState(work)){
            case NO_DOWNLOAD:
                return DownloadStateView.State.NotDownload;
            case WAIT_DOWNLOAD:
                return DownloadStateView.State.Waiting;
            case DOWNLOADING:
                return DownloadStateView.State.Downloading;
            case HAS_DOWNLOAD:
                return DownloadStateView.State.Complete;
        }
        return DownloadStateView.State.NotDownload;
    }

    @Override
    public void addDownloadWork(IWork work, long trimStartTime, long trimDownDuration) {
        // Trim start and duration go to the album's download queue unchanged, even though
        // isSupportTrimDownload reports false.
        ApiFactory.getInstance().getAlbumApi().addDownloadTask(work, trimStartTime, trimDownDuration);
    }

    @Override
    public boolean isNeedMergeTemplateFreeCapture(IWork work) {
        return true;
    }

    @Override
    public boolean isUseRatioFovDisConfig() {
        return false;
    }

    // Work-list operations go to the frameworks work repository, as the album does.

    @Override
    public List<IWork> getGalleryList() {
        // Gallery means the phone's REMAIN works; getFavoriteList gives the phone's STAR works.
        return IWorkRepository.INSTANCE.getWorkList(IWorkRepository.Location.PHONE, IWorkRepository.Type.REMAIN);
    }

    @Override
    public List<IWork> getFavoriteList() {
        return IWorkRepository.INSTANCE.getWorkList(IWorkRepository.Location.PHONE, IWorkRepository.Type.STAR);
    }

    @Override
    public boolean isWorkExist(IWork work) {
        return IWorkRepository.INSTANCE.isContainWork(work);
    }

    @Override
    public boolean isWorkStar(IWork work) {
        return IWorkRepository.INSTANCE.isWorkStar(work);
    }

    @Override
    public void star(IWork work) {
        // Single works are wrapped in a one-element list because the repository takes lists;
        // moveToTrash and deleteWork do the same.
        IWorkRepository.INSTANCE.starWorkList(Collections.singletonList(work));
    }

    @Override
    public void unStar(IWork work) {
        IWorkRepository.INSTANCE.removeStarWorkList(Collections.singletonList(work));
    }

    @Override
    public boolean isWorkRecycleBin(IWork work) {
        return IWorkRepository.INSTANCE.isWorkRecycleBin(work);
    }

    @Override
    public void moveToTrash(IWork work) {
        IWorkRepository.INSTANCE.recycleBinWorkList(Collections.singletonList(work));
    }

    @Override
    public void recoverFromTrash(List<IWork> workList) {
        // Both recoverFromTrash and removeRecycleBinWorkList call the same repository method, so
        // they take works out of the recycle bin in the same way.
        IWorkRepository.INSTANCE.removeRecycleBinWorkList(workList);
    }

    @Override
    public void removeRecycleBinWorkList(List<IWork> workList) {
        IWorkRepository.INSTANCE.removeRecycleBinWorkList(workList);
    }

    @Override
    public void deleteLocalWorkList(List<IWork> workList) {
        // Equivalent to deleteWork with deleteLocal true and deleteCamera false, applied to a
        // whole list; the trailing null is passed the same way in both.
        IWorkRepository.INSTANCE.deleteWorkList(workList, true, false, null);
    }

    @Override
    public void deleteWork(IWork work, boolean deleteLocal, boolean deleteCamera) {
        IWorkRepository.INSTANCE.deleteWorkList(Collections.singletonList(work), deleteLocal, deleteCamera, null);
    }

    @Override
    public void shareWork(Context context, IWork work, IMediaParams mediaParams, IShareListener listener) {
        // Same share screen as shareSingle; only an activity can launch it. The share screen is
        // started before shareSimpleSingle returns, so the launch is reported right after.
        if (context instanceof FrameworksActivity) {
            // When context is not a FrameworksActivity nothing is shared and the listener is not
            // called.
            ApiFactory.getInstance().getShareApi().shareSimpleSingle((FrameworksActivity) context, mediaParams, null);
            if (listener != null) {
                listener.onLaunchShareActivity(0, null, null);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangeEvent(CameraStatusChangedEvent changedEvent) {
        // Only events with this id are handled; any other id returns at once.
        if(changedEvent.getEventId() != -1000) {
            return ;
        }
        // Status changes of BLE connections are ignored, so listeners hear only about other
        // connection types.
        if(changedEvent.getBaseCamera().getConnectType() == BaseCamera.ConnectType.BLE) {
            return ;
        }
        // A camera now READY sends READY; one that was READY and now is not sends ABSENT; a change
        // between two non-READY states sends nothing. Example: READY to any other status gives
        // ABSENT.
        if(changedEvent.getBaseCamera().getCameraStatus() == BaseCamera.CameraStatus.READY) {
            for(int i = 0; i < mCameraStateChangeListeners.size(); i++){
                mCameraStateChangeListeners.get(i).onCameraStateChangeListener(CameraStatus.READY);
            }
        } else if(changedEvent.getOldCameraStatus() == BaseCamera.CameraStatus.READY){
            for(int i = 0; i < mCameraStateChangeListeners.size(); i++){
                mCameraStateChangeListeners.get(i).onCameraStateChangeListener(CameraStatus.ABSENT);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStorageStateChangeEvent(CameraStorageChangedEvent changedEvent) {
        if(changedEvent.getErrorCode() != 0) {
            return ;
        }
        for (IOnCameraStorageStateChangeListener listener : mCameraStorageStateChangeListeners) {
            // A storage card state of 0 becomes STOR_CS_PASS and any other value, such as 1,
            // STOR_CS_NOCARD; events with a nonzero error code were dropped above.
            if(changedEvent.getBaseCamera().getStorageCardState() == 0){
                listener.onCameraStorageStateChange(CameraCardState.STOR_CS_PASS);
            } else {
                listener.onCameraStorageStateChange(CameraCardState.STOR_CS_NOCARD);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraCaptureFinishEvent(CameraCaptureFinishEvent captureFinishEvent) {
        // Failed captures are not reported; successful ones go to the storage listeners, not the
        // camera-state ones.
        if(captureFinishEvent.getErrorCode() != 0) {
            return ;
        }
        for (IOnCameraStorageStateChangeListener listener : mCameraStorageStateChangeListeners) {
            listener.onCameraCaptureFinish();
        }
    }

}
