/*
 * Connects the album module to the rest of the Go app. It forwards sharing, playback, trimming and
 * media-parameter requests to the editor and share APIs obtained from ApiFactory. It reads user
 * settings from shared preferences and answers the album's feature queries with fixed values. The
 * constructor subscribes the instance to the default EventBus. The subscriber methods at the end
 * then turn camera storage, capture and status events into callbacks on two listener lists,
 * delivered on the main thread. Camera queries and commands use the primary active camera from
 * CameraManager, and a null camera is treated as no camera connected.
 */
package com.melsatra.insta360go.app.dependency;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.editor.IEditorApi;
import com.melsatra.insta360.frameworks.camera.BaseCamera;
import com.melsatra.insta360.frameworks.camera.CameraManager;
import com.melsatra.insta360.frameworks.event.CameraCaptureFinishEvent;
import com.melsatra.insta360.frameworks.event.CameraStatusChangedEvent;
import com.melsatra.insta360.frameworks.event.CameraStorageChangedEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint;
import com.melsatra.insta360.frameworks.repository.IWorkRepository;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360go.app.ApiFactory;
import com.melsatra.insta360go.app.GoApplication;
import com.melsatra.insta360go.utils.GoPathUtils;
import com.melsatra.insta360go.utils.GoSystemUtils;
import com.melsatra.insta360go.view.album.AlbumCameraStatusView;
import com.melsatra.insta360go.view.album.AlbumSampleEmptyView;
import com.melsatra.insta360go.view.album.CameraAlbumConnectEmptyView;
import com.melsatra.insta360go.view.album.CameraAlbumDisconnectEmptyView;
import com.melsatra.insta360go.view.album.PhoneAlbumEmptyView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlbumDependencyImpl implements IAlbumDependency {

    /**
     * Used only to log the result that setStandByMode gets back from the camera.
     */
    private static Logger sLogger = Logger.getLogger(AlbumDependencyImpl.class);

    /**
     * Receives READY and ABSENT notifications from onCameraStatusChangeEvent; the register method
     * keeps each listener in the list at most once.
     */
    private List<IOnCameraStateChangeListener> mCameraStateChangeListeners;
    /**
     * Receives storage-card state and capture-finish notifications from the two storage and
     * capture event handlers below.
     */
    private List<IOnCameraStorageStateChangeListener> mCameraStorageStateChangeListeners;

    public AlbumDependencyImpl() {
        mCameraStateChangeListeners = new ArrayList<>();
        mCameraStorageStateChangeListeners = new ArrayList<>();
        // Registering here means the @Subscribe methods start receiving events as soon as the
        // object is constructed, so both lists must already exist before this call.
        EventBus.getDefault().register(this);
    }

    @Override
    public void share(FrameworksActivity activity, IMediaParams mediaParams, String forTag) {
        ApiFactory.getInstance().getShareApi().shareSimpleSingle(activity, mediaParams, forTag);
    }

    @Override
    public void shareToCommunity(FrameworksActivity activity, IWork work, String forTag, IOnShareListener onShareListener) {
        // The media params are rebuilt from the work with the local flag set to true. The launch
        // callback calls onShareListener.onFinish without a null check, so callers must pass a
        // listener.
        ApiFactory.getInstance().getShareApi().shareExportToCommunity(
                activity,
                ApiFactory.getInstance().getEditorApi().resumeMediaParam(work, true),
                new IShareApi.ShareLaunchCallback() {
                    @Override
                    public void onShareLaunchCallback() {
                        onShareListener.onFinish();
                    }
                },
                forTag
        );
    }

    @Override
    public void play(Context context, IWorkRepository.Location location, IWork work, List<IWork> sampleFiles, boolean isSample) {
        // PHONE maps to LOCAL, and every other repository location maps to CAMERA.
        IEditorApi.WorkLocation workLocation = (location == IWorkRepository.Location.PHONE ? IEditorApi.WorkLocation.LOCAL : IEditorApi.WorkLocation.CAMERA);
        ApiFactory.getInstance().getEditorApi().playGo(context, work, workLocation, sampleFiles, isSample);
    }

    @Override
    public void launchPreviewTrimPlayerActivityForResult(FrameworksActivity activity, IWork work, boolean isSample, int forTag) {
        ApiFactory.getInstance().getEditorApi().launchPreviewTrimPlayerActivity(activity, work, isSample, forTag);
    }

    @Override
    public boolean isWorkSegmentSelected(IWork work) {
        // Always returns false.
        return false;
    }

    @Override
    public void setStandByMode(CameraStandByMode standByMode) {
        // With no active camera, the stand-by request is dropped without notice.
        BaseCamera camera = CameraManager.getInstance().getPrimaryActiveCamera(false);
        if (camera != null) {
            // The enum constant's ordinal is sent as the mode, so reordering CameraStandByMode
            // changes the value the camera receives.
            camera.setStandByMode(standByMode.ordinal(), result -> sLogger.i("setStandByMode" + standByMode + "," + result));
        }
    }

    @Override
    public boolean isAutoDownloadEnable() {
        // Returns false when the preference has never been set. The same default applies to the
        // other preference reads in this class.
        return SharedPreferenceUtils.getBoolean("setting_auto_download_camera_file", false);
    }

    @Override
    public boolean isDeleteAfterDownload() {
        return SharedPreferenceUtils.getBoolean("setting_auto_delete_camera_files_after_downloaded", false);
    }

    @Override
    public boolean supportRemoteStar() {
        // Like the other support and store flags down to isStoreAutoDownloadList, this is a
        // constant and not a runtime capability check.
        return false;
    }

    @Override
    public boolean supportShowLocalFlagForCamera() {
        return true;
    }

    @Override
    public boolean supportShowAllTabWithoutCameraConnect() {
        return true;
    }

    @Override
    public boolean supportTrimDownload() {
        return false;
    }

    @Override
    public boolean supportDeleteMatchLocalCamera() {
        return true;
    }

    @Override
    public boolean supportDownloadPlaceHolder() {
        return true;
    }

    @Override
    public boolean isStoreAutoDownloadList() {
        return false;
    }

    /**
     * Empty for this app, as is onResumeDownload.
     */
    @Override
    public void onPauseDownload() {
    }

    @Override
    public void onResumeDownload() {
    }

    @Override
    public IEmptyView getPhoneAlbumEmptyView(FrameworksActivity activity, ViewGroup viewGroup) {
        return new PhoneAlbumEmptyView(activity, viewGroup);
    }

    @Override
    public IEmptyView getCameraConnectEmptyView() {
        // Uses the application context rather than an activity, so the view does not depend on any
        // one screen.
        return new CameraAlbumConnectEmptyView(GoApplication.getInstance());
    }

    @Override
    public IEmptyView getCameraDisconnectEmptyView(FrameworksActivity activity) {
        return new CameraAlbumDisconnectEmptyView(activity);
    }

    @Override
    public IEmptyView getAlbumSampleEmptyView() {
        return new AlbumSampleEmptyView(GoApplication.getInstance());
    }

    @Override
    public String getAlbumThumbnailPath(IWork work, String type) {
        // Delegates to GoPathUtils with the same work and type.
        return GoPathUtils.getAlbumThumbnailPath(work, type);
    }

    @Override
    public void check265Support(Context context) {
    }

    @Override
    public String getMake() {
        // The make and the model prefix are fixed strings for this app.
        return "Insta360";
    }

    @Override
    public String getModelPrefix() {
        return "Go";
    }

    @Override
    public CameraConnectedState getCameraConnectedState() {
        // Example mappings: no camera gives NONE, a WIFI connection gives WIFI, a USB connection
        // gives ADAPTER, and any other connect type gives NONE.
        BaseCamera camera = CameraManager.getInstance().getPrimaryActiveCamera(false);
        if (camera == null) {
            return CameraConnectedState.NONE;
        }

        switch (camera.getConnectType()) {
            case WIFI: {
                return CameraConnectedState.WIFI;
            }

            case USB: {
                return CameraConnectedState.ADAPTER;
            }

            default: {
                return CameraConnectedState.NONE;
            }
        }
    }

    @Override
    public void registerCameraStateChangeListener(IOnCameraStateChangeListener listener) {
        // The contains check uses equals, so registering the same listener twice leaves a single
        // entry and one notification per event.
        if (!mCameraStateChangeListeners.contains(listener)) {
            mCameraStateChangeListeners.add(listener);
        }
    }

    @Override
    public void unRegisterCameraStateChangeListener(IOnCameraStateChangeListener listener) {
        // Removing an unregistered listener does nothing.
        if (mCameraStateChangeListeners.contains(listener)) {
            mCameraStateChangeListeners.remove(listener);
        }
    }

    @Override
    public void registerCameraStorageStateChangeListener(IOnCameraStorageStateChangeListener listener) {
        // Follows the same rule as the camera-state list: each listener is stored at most once.
        if (!mCameraStorageStateChangeListeners.contains(listener)) {
            mCameraStorageStateChangeListeners.add(listener);
        }

    }

    @Override
    public void unRegisterCameraStorageStateChangeListener(IOnCameraStorageStateChangeListener listener) {
        if (mCameraStorageStateChangeListeners.contains(listener)) {
            mCameraStorageStateChangeListeners.remove(listener);
        }
    }

    @Override
    public String getAnalyticsLocal() {
        // Returns null until the application holds location data. After that it returns the
        // country field.
        if (GoApplication.getInstance().mFetchLocationResultData == null) {
            return null;
        }

        return GoApplication.getInstance().mFetchLocationResultData.country;
    }

    @Override
    public void queryWorksInProject(List<IWork> works, IWorksInProjectCallback callback) {
        // The editor API receives its own copy of the list, and the result is dropped when
        // callback is null.
        ApiFactory.getInstance().getEditorApi().queryIWorkIsInUse(new ArrayList<IWork>(works), result -> {
            if (callback != null) {
                callback.isUsedInProject(result);
            }
        });
    }

    @Override
    public View getAlbumCameraStateView(Context context) {
        // Returns a new status view on each call.
        return new AlbumCameraStatusView(context);
    }

    @Override
    public IMediaParams getMediaParam(IWork work, boolean isLocalSelected) {
        // When the local copy is selected, the work itself is resolved with the local flag true.
        // Otherwise a work that wraps a camera work is resolved through that wrapped work with the
        // flag false, and any other work is resolved as is with false.
        if (isLocalSelected) {
            return ApiFactory.getInstance().getEditorApi().resumeMediaParam(work, true);
        }

        if (work.containCameraWork()) {
            return ApiFactory.getInstance().getEditorApi().resumeMediaParam(work.getWrappedCameraWork(), false);
        } else {
            return ApiFactory.getInstance().getEditorApi().resumeMediaParam(work, false);
        }
    }

    @Override
    public List<IMediaParams> getMediaParams(IWork work, boolean isLocalSelected) {
        // Chooses the work and flag by the same rule as getMediaParam, but returns a list of
        // params.
        if (isLocalSelected) {
            return ApiFactory.getInstance().getEditorApi().resumeMediaParams(work, true);
        }

        if (work.containCameraWork()) {
            return ApiFactory.getInstance().getEditorApi().resumeMediaParams(work.getWrappedCameraWork(), false);
        } else {
            return ApiFactory.getInstance().getEditorApi().resumeMediaParams(work, false);
        }
    }

    @Override
    public Constraint getExportConstraint(IWork work, String type, int[] frameSize) {
        // Passes work, type and frameSize through to the editor API unchanged.
        return ApiFactory.getInstance().getEditorApi().getExportConstraint(work, type, frameSize);
    }

    @Override
    public void clearAppCache() {
        // Delegates cache clearing to GoSystemUtils.
        GoSystemUtils.clearCache();
    }

    @Override
    public boolean isSample(IWork work) {
        // Always returns false.
        return false;
    }

    @Override
    public boolean isExportWithDenoise() {
        return SharedPreferenceUtils.getBoolean("setting_export_with_denoise", false);
    }

    @Override
    public void setExportWithDenoise(boolean enable) {
        // Writes the same key that isExportWithDenoise reads, so a value set here is returned
        // there.
        SharedPreferenceUtils.setBoolean("setting_export_with_denoise", enable);
    }

    @Override
    public void copyTrimWorkData(IWork templateWork, IWork trimWork, long endTime) {
        // Hands the template work, the trim work and the end time to the editor API for copying.
        ApiFactory.getInstance().getEditorApi().copyTrimPlaySaveData(templateWork, trimWork, endTime);
    }

    @Override
    public void exportAkikoBatch(final FrameworksActivity activity, List<List<IMediaParams>> mediaListParams) {
    }

    @NonNull
    @Override
    public Style getStyle() {
        // Identifies this dependency as the GO style.
        return Style.GO;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStorageStateChangeEvent(CameraStorageChangedEvent event) {
        // Events with a non-zero error code are ignored. For the rest, a storage card state of 0
        // is reported as STOR_CS_PASS and any other value as STOR_CS_NOCARD, and every storage
        // listener is told.
        if (event.getErrorCode() == 0) {
            for (IOnCameraStorageStateChangeListener listener : mCameraStorageStateChangeListeners) {
                if (event.getBaseCamera().getStorageCardState() == 0) {
                    listener.onCameraStorageStateChange(CameraCardState.STOR_CS_PASS);
                } else {
                    listener.onCameraStorageStateChange(CameraCardState.STOR_CS_NOCARD);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraCaptureFinishEvent(CameraCaptureFinishEvent event) {
        // Capture completion goes to the storage listeners, not the camera-state listeners, and
        // only when the error code is 0.
        if (event.getErrorCode() == 0) {
            for (IOnCameraStorageStateChangeListener listener : mCameraStorageStateChangeListeners) {
                listener.onCameraCaptureFinish();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangeEvent(CameraStatusChangedEvent event) {
        // -1000 is the camera status change event id
        if (event.getEventId() == -1000) {
            // A new status of READY notifies READY to every listener. Any other new status
            // notifies ABSENT only when the old status was READY. For example, a READY to
            // non-READY change sends one ABSENT, and a change between two non-READY states sends
            // nothing.
            switch (event.getBaseCamera().getCameraStatus()) {
                case READY: {
                    // The loop walks the list by index; the lists are read only in these
                    // main-thread handlers.
                    for (int i = 0; i < mCameraStateChangeListeners.size(); i++) {
                        mCameraStateChangeListeners.get(i).onCameraStateChangeListener(CameraStatus.READY);
                    }
                    break;
                }

                default: {
                    if (event.getOldCameraStatus() == BaseCamera.CameraStatus.READY) {
                        for (int i = 0; i < mCameraStateChangeListeners.size(); i++) {
                            mCameraStateChangeListeners.get(i).onCameraStateChangeListener(CameraStatus.ABSENT);
                        }
                    }
                    break;
                }
            }
        }
    }
}
