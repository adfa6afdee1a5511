/*
 * Drives the capture screen for a camera bound over BLE. It keeps one capture tab (photo, video or
 * timelapse) whose per-mode settings live in GoCaptureSettingUtils, sends those settings to the
 * camera, and starts or stops shooting from the shutter button or the volume keys. When a camera
 * becomes ready, syncCameraToApp first copies the camera's options into the local store, and
 * updateAllSetting then sends the current tab's options back inside an options transaction. Camera
 * callbacks (capture status, elapsed time) and EventBus events (connection, storage, battery,
 * temperature) update the shared mCameraBle and mCaptureMode fields, and most changes end in
 * updateUI, which redraws the button, panels, storage estimate and per-page tips. Binding waits
 * for the first window focus, and status events are ignored until then.
 */
package com.melsatra.insta360go.camera.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.camera.BaseCamera;
import com.melsatra.insta360.frameworks.camera.BaseCameraController;
import com.melsatra.insta360.frameworks.camera.CameraManager;
import com.melsatra.insta360.frameworks.camera.setting.TimelapseParams;
import com.melsatra.insta360.frameworks.event.CameraBatteryLowEvent;
import com.melsatra.insta360.frameworks.event.CameraBatteryUpdateEvent;
import com.melsatra.insta360.frameworks.event.CameraSDCardStateChangedEvent;
import com.melsatra.insta360.frameworks.event.CameraStatusChangedEvent;
import com.melsatra.insta360.frameworks.event.CameraStorageChangedEvent;
import com.melsatra.insta360.frameworks.event.CameraTemperatureChangeEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.InstaPicker;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360go.R;
import com.melsatra.insta360go.camera.connect.ConnectManager;
import com.melsatra.insta360go.camera.connect.ble.BleConnectActivity;
import com.melsatra.insta360go.camera.settings.CaptureSetting;
import com.melsatra.insta360go.camera.settings.EVInterval;
import com.melsatra.insta360go.camera.settings.Interval;
import com.melsatra.insta360go.camera.settings.Mode;
import com.melsatra.insta360go.camera.ui.dialog.GoCaptureOptionsSyncDialog;
import com.melsatra.insta360go.camera.ui.view.CountDownView;
import com.melsatra.insta360go.camera.ui.view.GoCaptureBtn;
import com.melsatra.insta360go.camera.ui.view.GoCaptureSettingPage;
import com.melsatra.insta360go.camera.ui.view.GoCaptureWorkingTip;
import com.melsatra.insta360go.camera.utils.CaptureUtils;
import com.melsatra.insta360go.camera.utils.GoCaptureSettingUtils;
import com.melsatra.insta360go.utils.DotCountHelper;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GoCaptureActivity extends FrameworksActivity implements BaseCameraController.ICaptureStatusChangedListener {

    private static final Logger sLogger = Logger.getLogger(GoCaptureActivity.class);

    /**
     * Tags under which the picker and the confirm dialogs are added to the support fragment
     * manager.
     */
    private static final String TAG_INSTA_PICKER = "tag_insta_picker";
    private static final String TAG_CAPTURE_FPV_NOTE = "tag_capture_fpv_note";
    private static final String TAG_OPTIONS_SYNC = "tag_options_sync";
    private static final String TAG_NIGHT_VIEW_MODE = "tag_night_view_mode";
    private static final String TAG_CAPTURE_CONFIRM = "tag_capture_confirm";

    /**
     * The BLE camera this screen drives, or null when none is bound; updateUI and
     * updateSettingPageData treat null as the disconnected state. It is assigned only a ready
     * camera whose connect type is BLE, and the capture-status listener is registered on it and
     * cleared when it is dropped.
     */
    private BaseCamera mCameraBle;
    /**
     * True when the camera reported shutter-button click mode 1 during the last sync.
     */
    private boolean mCanWakeUpCamera;
    /**
     * While true, a disconnect starts no automatic reconnect, and the interval-record and
     * static-timelapse pages show their working tips instead of their disconnect tips; binding a
     * ready camera resets it to false.
     */
    private boolean mCameraWillShutdownWhenWorking;
    /**
     * Starts from the saved capture_setting_sync_options preference. Each sync overwrites it with
     * whether a static timelapse or interval record is running, and the options sync dialog saves
     * it back when changed.
     */
    private boolean mIsSyncOptionsToCamera;

    /**
     * The selected tab. Every GoCaptureSettingUtils read or write in this screen is keyed by it,
     * so changing it switches which stored settings the pickers, update methods and start or stop
     * calls use.
     */
    private GoCaptureSettingUtils.CaptureMode mCaptureMode = GoCaptureSettingUtils.CaptureMode.CAPTURE;

    /**
     * Both volume keys act as the shutter and are always consumed. They never change the volume on
     * this screen, even when the shutter button is disabled and the press is ignored.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (mCaptureBtn.isEnabled()) {
                onShutterClick();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A running countdown is cancelled first and the screen stays open; only a back press with no
     * countdown running leaves. updateUI brings the mode panel and shutter back after the count
     * stops.
     */
    @Override
    public void onBackPressed() {
        if (mCountDownView.isCounting()) {
            mCountDownView.stopCount();
            updateUI();
            return;
        }
        super.onBackPressed();
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, GoCaptureActivity.class);
        context.startActivity(intent);
    }

    /**
     * Set on the first window focus. The camera binding in onWindowFocusChanged runs only once,
     * and onCameraStatusChangeEvent ignores events until this is set.
     */
    private boolean mIsInit;

    /**
     * Finds the views, wires the listeners, builds the three setting pages and draws the
     * disconnected state. No camera is bound here; binding waits for the first window focus.
     */
    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_capture_go);

        // init view
        mBackBtn = findViewById(R.id.capture_back);
        mCaptureSettingViewPage = findViewById(R.id.capture_capture_setting_page);
        mCaptureBtn = findViewById(R.id.capture_capture_btn);
        mCaptureModePanel = findViewById(R.id.capture_capture_mode_panel);
        mModeCaptureRb = findViewById(R.id.capture_mode_capture);
        mModeRecordRb = findViewById(R.id.capture_mode_record);
        mModeTimelapseRb = findViewById(R.id.capture_mode_timelapse);
        mCameraStatusIv = findViewById(R.id.capture_camera_status);
        mStorageTv = findViewById(R.id.capture_storage_text);
        mCaptureWorkingTip = findViewById(R.id.capture_working_tip);
        mCountDownView = findViewById(R.id.capture_count_down);

        // set listeners
        mBackBtn.setOnClickListener(v -> {
            onBackPressed();
        });
        mCaptureSettingViewPage.setCaptureSettingPageListener(new GoCaptureSettingPage.ICaptureSettingPageListener() {
            @Override
            public void onCaptureModeSelected(GoCaptureSettingUtils.CaptureMode captureMode) {
                onCaptureModeChange(captureMode);
            }

            @Override
            public void onCaptureSettingCheckChange(CaptureSetting captureSetting, boolean checked) {
                GoCaptureActivity.this.onCaptureSettingCheckChange(captureSetting, checked);
            }

            @Override
            public void onCaptureSettingSelectorItemClick(CaptureSetting captureSetting) {
                showCaptureSettingPicker(captureSetting);
            }
        });
        // Skips checks made by updateCaptureModeUI itself, which sets mCaptureModeToggleProtect
        // around its toggles, so redrawing the radio group does not re-enter onCaptureModeChange.
        mCaptureModePanel.setOnCheckedChangeListener((group, checkedId) -> {
            if (mCaptureModeToggleProtect) return;

            GoCaptureSettingUtils.CaptureMode captureMode = null;
            if (mModeCaptureRb.isChecked()) {
                captureMode = GoCaptureSettingUtils.CaptureMode.CAPTURE;
            } else if (mModeRecordRb.isChecked()) {
                captureMode = GoCaptureSettingUtils.CaptureMode.RECORD;
            } else if (mModeTimelapseRb.isChecked()) {
                captureMode = GoCaptureSettingUtils.CaptureMode.TIMELAPSE;
            }
            // If none of the three buttons is checked, the change is ignored.
            if (captureMode == null) return;
            onCaptureModeChange(captureMode);
        });
        mCaptureBtn.setOnClickListener(v -> {
            onShutterClick();
        });
        // Opens the BLE connect screen when there is no primary camera, when it is a BLE camera,
        // or when it is not ready, after cancelling any automatic connect and hiding its snackbar.
        // A ready camera of another connect type only gets an info toast.
        mCameraStatusIv.setOnClickListener(v -> {
            BaseCamera camera = CameraManager.getInstance().getPrimaryActiveCamera(true);
            if (camera == null || camera.getConnectType() == BaseCamera.ConnectType.BLE || !camera.isReady()) {
                ConnectManager.getInstance().cancelAutoConnect();
                hideReconnectToast();
                BleConnectActivity.launch(this);
            } else {
                showToast(new InstaToast().setType(InstaToast.Type.Info).setInfoText(R.string.already_connect_camera_by_adapter));
            }
        });

        // The pages must exist before updateUI, which walks mPageDataList and scrolls to a page
        // index.
        initSettingPageData();

        // Restores the saved sync choice; syncCameraToApp overwrites it once a camera is bound.
        mIsSyncOptionsToCamera = SharedPreferenceUtils.getBoolean("capture_setting_sync_options", false);

        updateScreenWaked();
        updateUI();
    }

    /**
     * Releases the working tip, detaches from the camera's capture callbacks, stops any automatic
     * connect and halts the reconnect dot animation.
     */
    @Override
    protected void onDestroyByFrameworks() {
        super.onDestroyByFrameworks();
        mCaptureWorkingTip.destroy();
        if (mCameraBle != null) {
            mCameraBle.setCaptureStatusChangedListener(null);
        }
        ConnectManager.getInstance().cancelAutoConnect();
        mReconnectDotCountHelper.stopCount();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs only the first time the window gains focus. A ready BLE primary camera is bound,
        // copied into the local settings and then sent the current tab's settings. A ready camera
        // of another type gets a toast and stays unbound. With no ready camera a connection
        // attempt starts, and a later status event binds the camera.
        if (hasFocus && !mIsInit) {
            mIsInit = true;
            BaseCamera camera = CameraManager.getInstance().getPrimaryActiveCamera(true);
            if (camera != null && camera.isReady()) {
                if (camera.getConnectType() == BaseCamera.ConnectType.BLE) {
                    mCameraBle = camera;
                    mCameraBle.setCaptureStatusChangedListener(this);
                    // The order matters: syncCameraToApp must first copy the camera's values and
                    // running mode into the store, otherwise updateAllSetting would send whatever
                    // the store held before.
                    syncCameraToApp();
                    updateAllSetting();
                } else {
                    showToast(new InstaToast().setType(InstaToast.Type.Info).setInfoText(R.string.already_connect_camera_by_adapter));
                }
            } else {
                ConnectManager.getInstance().tryConnect(this, false, null);
            }
            updateUI();
            updateScreenWaked();
        }
    }

    /**
     * Builds one page per tab in the order video, photo, timelapse, so the page indices are RECORD
     * 0, CAPTURE 1 and TIMELAPSE 2, which getPageIndexOfCaptureMode relies on. Tips start as NONE
     * and are filled in by updateSettingPageData.
     */
    private void initSettingPageData() {
        mPageDataList = new ArrayList<>();
        GoCaptureSettingPage.PageData video = new GoCaptureSettingPage.PageData();
        video.mCaptureMode = GoCaptureSettingUtils.CaptureMode.RECORD;
        video.mTipType = GoCaptureSettingPage.PageData.TipType.NONE;

        GoCaptureSettingPage.PageData photo = new GoCaptureSettingPage.PageData();
        photo.mCaptureMode = GoCaptureSettingUtils.CaptureMode.CAPTURE;
        photo.mTipType = GoCaptureSettingPage.PageData.TipType.NONE;

        GoCaptureSettingPage.PageData timelapse = new GoCaptureSettingPage.PageData();
        timelapse.mCaptureMode = GoCaptureSettingUtils.CaptureMode.TIMELAPSE;
        timelapse.mTipType = GoCaptureSettingPage.PageData.TipType.NONE;

        mPageDataList.add(video);
        mPageDataList.add(photo);
        mPageDataList.add(timelapse);
        mCaptureSettingViewPage.setPageDataList(mPageDataList);
    }

    /**
     * Settings are sent only when the tab really changes and a ready camera is bound. updateUI
     * always runs, so the radio group and the page stay in step even when the same tab is selected
     * again.
     */
    private void onCaptureModeChange(GoCaptureSettingUtils.CaptureMode captureMode) {
        if (mCaptureMode != captureMode) {
            mCaptureMode = captureMode;
            if (mCameraBle != null && mCameraBle.isReady()) {
                updateAllSetting();
            }
        }
        updateUI();
    }

    /**
     * The shutter toggles. A working camera is stopped, and an idle one goes through the storage
     * check and the countdown in tryStartCameraWork. Without a bound camera the press does
     * nothing.
     */
    private void onShutterClick() {
        if (mCameraBle == null) return;

        if (mCameraBle.isCameraWorking()) {
            stopCameraWork();
        } else {
            tryStartCameraWork();
        }
    }

    /**
     * Stores the switch value for the current tab and sends only that option. Night view goes
     * through setNightViewMode, which may show a tip first.
     */
    private void onCaptureSettingCheckChange(CaptureSetting captureSetting, boolean checked) {
        switch (captureSetting) {
            case RAW:
                GoCaptureSettingUtils.setRawMode(mCaptureMode, checked);
                updateRAW();
                break;
            case LOG:
                GoCaptureSettingUtils.setLogMode(mCaptureMode, checked);
                updateLOG();
                break;
            case DASHBOARD:
                GoCaptureSettingUtils.setDashboardOpened(mCaptureMode, checked);
                updateDashboard();
                break;
            case NIGHT_VIEW_MODE:
                setNightViewMode(checked);
                break;
        }
    }

    /**
     * Routes a tapped selector row to its picker. Each picker stores the chosen value and sends it
     * through its update or set method.
     */
    private void showCaptureSettingPicker(CaptureSetting captureSetting) {
        switch (captureSetting) {
            case MODE:
                showModePicker();
                break;
            case LATENCY:
                showLatencyPicker();
                break;
            case EV_INTERVAL:
                showEVIntervalPicker();
                break;
            case INTERVAL:
                showIntervalPicker();
                break;
            case CAPTURE_DURATION:
                showCaptureDurationPicker();
                break;
            case RECORD_DURATION:
                showRecordDurationPicker();
                break;
            case RECORD_PER_DURATION:
                showRecordPerDurationPicker();
                break;
            case SPEED_FACTOR:
                showSpeedFactorPicker();
                break;
        }
    }

    /**
     * Copies the camera's state into the local store: the shutter click mode, the running capture
     * type (which also picks the tab), and every supported setting of all eight modes. Durations
     * arrive from the camera in seconds and are stored in milliseconds; for example, a 30 s record
     * duration becomes 30000.
     */
    private void syncCameraToApp() {
        if (mCameraBle == null) return;

        // Remembered so that setRecordDuration can later turn the quick-capture click mode off and
        // back on around the 5-minute record duration.
        mOldQuickCaptureState = mCameraBle.getBtnShutdownClickMode();

        // Only a working camera decides the tab; an idle one leaves the current tab and mode as
        // they are.
        if (mCameraBle.isCameraWorking()) {
            switch (mCameraBle.getCaptureType()) {
                case NORMAL_CAPTURE:
                    mCaptureMode = GoCaptureSettingUtils.CaptureMode.CAPTURE;
                    GoCaptureSettingUtils.setMode(mCaptureMode, Mode.CAPTURE_NORMAL);
                    break;
                case HDR_CAPTURE:
                    mCaptureMode = GoCaptureSettingUtils.CaptureMode.CAPTURE;
                    GoCaptureSettingUtils.setMode(mCaptureMode, Mode.HDR_CAPTURE);
                    break;
                case INTERVAL_SHOOTING:
                    mCaptureMode = GoCaptureSettingUtils.CaptureMode.CAPTURE;
                    GoCaptureSettingUtils.setMode(mCaptureMode, Mode.INTERVAL_CAPTURE);
                    break;
                case NORMAL_RECORD:
                    mCaptureMode = GoCaptureSettingUtils.CaptureMode.RECORD;
                    GoCaptureSettingUtils.setMode(mCaptureMode, Mode.RECORD_NORMAL);
                    break;
                case BULLET_TIME:
                    mCaptureMode = GoCaptureSettingUtils.CaptureMode.RECORD;
                    GoCaptureSettingUtils.setMode(mCaptureMode, Mode.SLOW_MOTION);
                    break;
                case INTERVAL_RECORD:
                    mCaptureMode = GoCaptureSettingUtils.CaptureMode.RECORD;
                    GoCaptureSettingUtils.setMode(mCaptureMode, Mode.INTERVAL_RECORD);
                    break;
                case TIMELAPSE:
                    mCaptureMode = GoCaptureSettingUtils.CaptureMode.TIMELAPSE;
                    GoCaptureSettingUtils.setMode(mCaptureMode, Mode.TIMELAPSE);
                    break;
                case STATIC_TIMELAPSE:
                    mCaptureMode = GoCaptureSettingUtils.CaptureMode.TIMELAPSE;
                    GoCaptureSettingUtils.setMode(mCaptureMode, Mode.STATIC_TIMELAPSE);
                    break;
            }
        }
        // Scrolls to the tab's page, which is index 1 for CAPTURE given the page order built in
        // initSettingPageData.
        mCaptureSettingViewPage.scrollToPage(getPageIndexOfCaptureMode(mCaptureMode));

        // All eight modes are read, not just the current tab's mode, because each mode keeps its
        // own stored values and later tab or mode switches show them.
        for (Mode mode : new Mode[]{
                Mode.CAPTURE_NORMAL,
                Mode.HDR_CAPTURE,
                Mode.INTERVAL_CAPTURE,
                Mode.RECORD_NORMAL,
                Mode.SLOW_MOTION,
                Mode.INTERVAL_RECORD,
                Mode.TIMELAPSE,
                Mode.STATIC_TIMELAPSE
        }) {
            // Photo-option settings are fetched with mode.mPhotoOptionsValue. Interval, durations
            // and speed factor come from the timelapse parameters in the slot that
            // getTimelapseMode picks.
            for (CaptureSetting captureSetting : GoCaptureSettingUtils.getSupportedCaptureSettingList(mode)) {
                switch (captureSetting) {
                    case RAW:
                        GoCaptureSettingUtils.setRawMode(mode, mCameraBle.getIsRaw(mode.mPhotoOptionsValue));
                        break;
                    case LOG:
                        GoCaptureSettingUtils.setLogMode(mode, mCameraBle.getIsLog(mode.mPhotoOptionsValue));
                        break;
                    case NIGHT_VIEW_MODE:
                        GoCaptureSettingUtils.setExposureMode(mode, mCameraBle.getExposureMode(mode.mPhotoOptionsValue, false));
                        break;
                    case EV_INTERVAL:
                        GoCaptureSettingUtils.setEVInterval(mode, EVInterval.getEvIntervalForValue(mCameraBle.getExposureEV(mode.mPhotoOptionsValue)));
                        break;
                    case INTERVAL:
                        GoCaptureSettingUtils.setInterval(mode, Interval.getIntervalForValue(mCameraBle.getTimelapseParams(getTimelapseMode(mode)).mIntervalMs));
                        break;
                    case CAPTURE_DURATION:
                        GoCaptureSettingUtils.setCaptureDuration(mode, Integer.valueOf(mCameraBle.getTimelapseParams(getTimelapseMode(mode)).mDurationS * 1000));
                        break;
                    // Record duration has two sources: the plain record duration for normal and
                    // slow-motion video, and the timelapse parameters for the three
                    // timelapse-style modes. Both are seconds turned into milliseconds.
                    case RECORD_DURATION:
                        if (mode == Mode.RECORD_NORMAL || mode == Mode.SLOW_MOTION) {
                            GoCaptureSettingUtils.setRecordDuration(mode, mCameraBle.getRecordDurationS(mode.mPhotoOptionsValue) * 1000);
                        }
                        if (mode == Mode.STATIC_TIMELAPSE || mode == Mode.TIMELAPSE || mode == Mode.INTERVAL_RECORD) {
                            GoCaptureSettingUtils.setRecordDuration(mode, mCameraBle.getTimelapseParams(getTimelapseMode(mode)).mDurationS * 1000);
                        }
                        break;
                    case RECORD_PER_DURATION:
                        GoCaptureSettingUtils.setRecordPerDuration(mode, mCameraBle.getRecordDurationS(mode.mPhotoOptionsValue) * 1000);
                        break;
                    case SPEED_FACTOR:
                        GoCaptureSettingUtils.setSpeedFactor(mode, mCameraBle.getTimelapseParams(getTimelapseMode(mode)).mAccelerateFequency);
                        break;
                }
            }
        }

        // The sync choice becomes true when a static timelapse or interval record is running,
        // replacing the value restored from the preference.
        mCanWakeUpCamera = mCameraBle.getBtnShutdownClickMode() == 1;
        mIsSyncOptionsToCamera = mCameraBle.isStaticTimelapseRecording() || mCameraBle.isIntervalRecording();
    }

    /**
     * Keeps the screen on while a camera is bound; it is called after each bind or unbind.
     */
    private void updateScreenWaked() {
        if (mCameraBle != null) {
            setScreenAlwaysWaked(true);
        } else {
            setScreenAlwaysWaked(false);
        }
    }

    /**
     * Storage is checked before anything else, so a missing or full card shows its snackbar and no
     * countdown starts. With a latency above zero the count restarts from the beginning, and
     * startCameraWork runs only if a camera is still bound when it ends; with zero latency the
     * work starts at once.
     */
    private void tryStartCameraWork() {
        if (!checkStorage()) return;

        if (GoCaptureSettingUtils.getLatency(mCaptureMode) > 0) {
            if (mCountDownView.isCounting()) {
                mCountDownView.stopCount();
            }
            // The listener checks mCameraBle again because the camera can disconnect during the
            // count.
            mCountDownView.setOnCaptureCountDownListener(() -> {
                if (mCameraBle != null) {
                    startCameraWork();
                }
            });
            mCountDownView.startCount(GoCaptureSettingUtils.getLatency(mCaptureMode));
            // Redraws so the countdown shows and the shutter, page scrolling and mode panel are
            // locked during the count.
            updateUI();
        } else {
            startCameraWork();
        }
    }

    /**
     * Maps the current tab's stored mode to the matching camera start call. RAW and the HDR
     * bracket values are read from the store at this moment, so they follow the latest picker
     * choice.
     */
    private void startCameraWork() {
        switch (GoCaptureSettingUtils.getMode(mCaptureMode)) {
            case CAPTURE_NORMAL:
                mCameraBle.startNormalCapture(GoCaptureSettingUtils.getIsRawMode(mCaptureMode), getExtraMetaData());
                break;
            case HDR_CAPTURE:
                mCameraBle.startHDRCapture(GoCaptureSettingUtils.getEVInterval(mCaptureMode).mValues, GoCaptureSettingUtils.getIsRawMode(mCaptureMode), getExtraMetaData());
                break;
            case INTERVAL_CAPTURE:
                mCameraBle.startIntervalShooting(getExtraMetaData());
                break;
            case RECORD_NORMAL:

                // When the camera's normal record duration is 300 seconds, a note dialog appears
                // first unless its checkbox was ticked before. In that case recording starts from
                // the dialog's primary button, which also saves the checkbox state.
                if (mCameraBle.getRecordDurationS(Mode.RECORD_NORMAL.mPhotoOptionsValue) == 5 * 60) {
                    if (!SharedPreferenceUtils.getBoolean("setting_go_capture_activity_fpv_checkbox_checked", false)) {
                        ConfirmDialog confirmDialog = new ConfirmDialog();
                        confirmDialog.setTitle(R.string.setting_go_capture_activity_fpv_note_title);
                        confirmDialog.setDescription(R.string.setting_go_capture_activity_fpv_note_des_2);
                        confirmDialog.setCheckBoxVisible(true);
                        confirmDialog.setCheckBoxChecked(SharedPreferenceUtils.getBoolean("setting_go_capture_activity_fpv_checkbox_checked", false));
                        confirmDialog.setCheckBoxText(R.string.setting_go_capture_activity_fpv_check_box_text);
                        confirmDialog.setPrimaryBtnVisible(true);
                        confirmDialog.setSecondaryBtnVisible(false);
                        confirmDialog.setBtnPrimaryText(R.string.setting_go_capture_activity_fpv_pri_btn_test);
                        confirmDialog.setCanceledOnTouchOutside(true);
                        confirmDialog.setCheckBoxCenter(true);
                        confirmDialog.setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                            @Override
                            public void onBtnPrimaryClicked() {
                                mCameraBle.startNormalRecord();
                                SharedPreferenceUtils.setBoolean("setting_go_capture_activity_fpv_checkbox_checked", confirmDialog.isCheckBoxChecked());
                            }

                            @Override
                            public void onBtnSecondaryClicked() {

                            }
                        });
                        confirmDialog.show(getSupportFragmentManager(), TAG_CAPTURE_FPV_NOTE);
                    } else {
                        mCameraBle.startNormalRecord();
                    }
                } else {
                    mCameraBle.startNormalRecord();
                }
                break;
            case SLOW_MOTION:
                mCameraBle.startBulletTime();
                break;
            case INTERVAL_RECORD:
                mCameraBle.startIntervalRecord(getExtraMetaData());
                break;
            case TIMELAPSE:
                mCameraBle.startTimelapse();
                break;
            case STATIC_TIMELAPSE:
                mCameraBle.startStaticTimelapse();
                break;
        }
    }

    /**
     * Stops the work that matches the current tab's mode. Single and HDR photos have no case here;
     * while they run, updateUI keeps the shutter disabled.
     */
    private void stopCameraWork() {
        switch (GoCaptureSettingUtils.getMode(mCaptureMode)) {
            case INTERVAL_CAPTURE:
                mCameraBle.stopIntervalShooting();
                break;
            case RECORD_NORMAL:
                mCameraBle.stopNormalRecord(getExtraMetaData());
                break;
            case SLOW_MOTION:
                mCameraBle.stopBulletTime(getExtraMetaData());
                break;
            case INTERVAL_RECORD:
                mCameraBle.stopIntervalRecord();
                break;
            case TIMELAPSE:
                mCameraBle.stopTimelapse(getExtraMetaData());
                break;
            case STATIC_TIMELAPSE:
                mCameraBle.stopStaticTimelapse(getExtraMetaData());
                break;
        }
    }

    /**
     * Returns true only for storage state 0. States 1 to 5 each show their own message in a
     * snackbar and return false, and any other value returns false with no message.
     */
    private boolean checkStorage() {
        int sdCardState = mCameraBle.getStorageCardState();
        switch (sdCardState) {
            case 0:
                return true;
            case 1:
                showCheckStorageToast(FrameworksStringUtils.getInstance().getString(R.string.capture_camera_storage_no_sd_card));
                return false;
            case 2:
                showCheckStorageToast(FrameworksStringUtils.getInstance().getString(R.string.capture_camera_storage_no_space));
                return false;
            case 3:
                showCheckStorageToast(FrameworksStringUtils.getInstance().getString(R.string.capture_camera_storage_invalid_format));
                return false;
            case 4:
                showCheckStorageToast(FrameworksStringUtils.getInstance().getString(R.string.capture_camera_storage_write_protected));
                return false;
            case 5:
                showCheckStorageToast(FrameworksStringUtils.getInstance().getString(R.string.capture_camera_storage_other_error));
                return false;
        }
        return false;
    }

    /**
     * Replaces any storage snackbar already shown, so only the newest is on screen; its button
     * hides it.
     */
    private void showCheckStorageToast(String text) {
        if (mCheckStorageToast != null) hideToast(mCheckStorageToast);
        mCheckStorageToast = new InstaToast();
        mCheckStorageToast
                .setType(InstaToast.Type.Snackbar)
                .setInfoText(text)
                .setOperationText(R.string.sure)
                .setOnOperationClicked(new InstaToast.IOnOperationClickedListener() {
                    @Override
                    public void onOperationClicked() {
                        hideToast(mCheckStorageToast);
                    }
                });
        showToast(mCheckStorageToast);
    }

    /**
     * Hides and forgets the storage snackbar. An SD-card event calls this before checking again,
     * so a stale message is not left on screen.
     */
    private void hideCheckStorageToast() {
        if (mCheckStorageToast != null) {
            hideToast(mCheckStorageToast);
            mCheckStorageToast = null;
        }
    }

    /*********************************************************************
     * Capture Status Listener
     ********************************************************************/

    @Override
    public void onCaptureStatusChanged(BaseCamera.CaptureType captureType, BaseCamera.CaptureStatus captureStatus, String[] paramNames, Integer paramValues) {
        // While the camera works, the reported capture type overrides the tab. The matching Mode
        // is found, and if it differs from the tab's stored mode, the tab, stored mode and page
        // follow the camera and all settings are sent. For example, a BULLET_TIME report while on
        // the photo tab switches to RECORD with SLOW_MOTION stored.
        if (mCameraBle.isCameraWorking()) {
            // Starting from the tab's own mode means an unlisted capture type leaves it unchanged
            // and causes no switch.
            Mode targetMode = GoCaptureSettingUtils.getMode(mCaptureMode);
            switch (captureType) {
                case NORMAL_CAPTURE:
                    targetMode = Mode.CAPTURE_NORMAL;
                    break;
                case HDR_CAPTURE:
                    targetMode = Mode.HDR_CAPTURE;
                    break;
                case INTERVAL_SHOOTING:
                    targetMode = Mode.INTERVAL_CAPTURE;
                    break;
                case NORMAL_RECORD:
                    targetMode = Mode.RECORD_NORMAL;
                    break;
                case BULLET_TIME:
                    targetMode = Mode.SLOW_MOTION;
                    break;
                case INTERVAL_RECORD:
                    targetMode = Mode.INTERVAL_RECORD;
                    break;
                case TIMELAPSE:
                    targetMode = Mode.TIMELAPSE;
                    break;
                case STATIC_TIMELAPSE:
                    targetMode = Mode.STATIC_TIMELAPSE;
                    break;
            }
            if (targetMode != GoCaptureSettingUtils.getMode(mCaptureMode)) {
                switch (targetMode) {
                    case CAPTURE_NORMAL:
                    case HDR_CAPTURE:
                    case INTERVAL_CAPTURE:
                        mCaptureMode = GoCaptureSettingUtils.CaptureMode.CAPTURE;
                        break;
                    case RECORD_NORMAL:
                    case SLOW_MOTION:
                    case INTERVAL_RECORD:
                        mCaptureMode = GoCaptureSettingUtils.CaptureMode.RECORD;
                        break;
                    case TIMELAPSE:
                    case STATIC_TIMELAPSE:
                        mCaptureMode = GoCaptureSettingUtils.CaptureMode.TIMELAPSE;
                        break;
                }
                GoCaptureSettingUtils.setMode(mCaptureMode, targetMode);
                mCaptureSettingViewPage.scrollToPage(getPageIndexOfCaptureMode(mCaptureMode));

                updateAllSetting();
            }
        }

        // The button shape follows the status. IDLE resets the progress and the elapsed time, and
        // STARTING keeps the start shape. WORKING and STOPPING show the progress stop button only
        // for normal and bullet-time video, whose progress onCaptureTimeChanged fills, and a plain
        // stop button for the other modes.
        switch (captureStatus) {
            case IDLE:
                mCaptureBtn.setType(GoCaptureBtn.Type.StartBtn);
                mCaptureBtn.setProgress(0);
                mCaptureWorkingTip.setTime(0);
                break;
            case STARTING:
                mCaptureBtn.setType(GoCaptureBtn.Type.StartBtn);
                break;
            case WORKING:
            case STOPPING:
                if (mCameraBle.isNormalRecording() || mCameraBle.isBulletTimeRecording()) {
                    mCaptureBtn.setType(GoCaptureBtn.Type.ProgressStopBtn);
                } else {
                    mCaptureBtn.setType(GoCaptureBtn.Type.StopBtn);
                }
                break;
        }

        updateUI();
    }

    /**
     * Updates the elapsed time. For normal or bullet-time video it also sets the button progress
     * to elapsed over the stored record duration; for example, 7500 of 15000 gives 0.5. A stored
     * duration of zero is skipped so that nothing is divided by it.
     */
    @Override
    public void onCaptureTimeChanged(long duration) {
        mCaptureWorkingTip.setTime(duration);
        if (mCameraBle.isNormalRecording() || mCameraBle.isBulletTimeRecording()) {
            if (GoCaptureSettingUtils.getRecordDuration(mCaptureMode) > 0) {
                mCaptureBtn.setProgress((float) duration / ((float) GoCaptureSettingUtils.getRecordDuration(mCaptureMode)));
            }
        }
    }

    @Override
    public void onCaptureCountChanged(int count) {

    }

    /*********************************************************************
     * UI
     ********************************************************************/

    private DotCountHelper mReconnectDotCountHelper = new DotCountHelper();

    /**
     * Page models in the order built by initSettingPageData. updateSettingPageData rewrites their
     * enable flag and tip before each notifyDataUpdate.
     */
    private ArrayList<GoCaptureSettingPage.PageData> mPageDataList;
    private ImageView mBackBtn;
    private GoCaptureSettingPage mCaptureSettingViewPage;
    private GoCaptureBtn mCaptureBtn;
    private RadioGroup mCaptureModePanel;
    private RadioButton mModeCaptureRb;
    private RadioButton mModeRecordRb;
    private RadioButton mModeTimelapseRb;
    private ImageView mCameraStatusIv;
    private TextView mStorageTv;
    private CountDownView mCountDownView;
    private GoCaptureWorkingTip mCaptureWorkingTip;
    /**
     * The current reconnect snackbar. reconnectCamera replaces it with a result snackbar, and
     * hideReconnectToast clears it.
     */
    private InstaToast mReconnectToast;
    private InstaToast mCheckStorageToast;
    private InstaToast mBatteryLowToast;
    /**
     * Kept so that a disconnect can dismiss the night view tip.
     */
    private ConfirmDialog mNightViewModeTipDiaog;
    /**
     * The shutter click mode read from the camera at the last sync.
     */
    private int mOldQuickCaptureState;
    /**
     * True only while updateCaptureModeUI toggles the radio buttons.
     */
    private boolean mCaptureModeToggleProtect;

    /**
     * Recomputes the whole screen from mCameraBle, the countdown and mCaptureMode, in three
     * states. The busy state (starting, stopping, counting down, or a single or HDR photo in
     * progress) locks everything. WORKING enables the shutter so it can stop the work. Any other
     * state is idle, with scrolling and the mode panel available. Without a camera the shutter is
     * disabled and the storage text shows an ellipsis.
     */
    private void updateUI() {
        if (mCameraBle == null) {

            mCaptureBtn.setEnabled(false);
            mCaptureSettingViewPage.setScrollEnable(true);
            mCaptureModePanel.setVisibility(View.VISIBLE);
            mCaptureWorkingTip.setVisibility(View.GONE);
            mCountDownView.setVisibility(View.GONE);
            mStorageTv.setText("...");
        } else {
            if (mCameraBle.getCaptureStatus() == BaseCamera.CaptureStatus.STARTING
                    || mCameraBle.getCaptureStatus() == BaseCamera.CaptureStatus.STOPPING
                    || mCountDownView.isCounting()
                    || mCameraBle.isNormalCapturing()
                    || mCameraBle.isHDRCapturing()) {

                mCaptureSettingViewPage.setScrollEnable(false);
                mCaptureBtn.setEnabled(false);
                mCaptureModePanel.setVisibility(View.GONE);
                // During the countdown the countdown view replaces the working tip; otherwise the
                // tip is shown.
                mCaptureWorkingTip.setVisibility(mCountDownView.isCounting() ? View.GONE : View.VISIBLE);
                mCountDownView.setVisibility(mCountDownView.isCounting() ? View.VISIBLE : View.GONE);
            } else if (mCameraBle.getCaptureStatus() == BaseCamera.CaptureStatus.WORKING) {

                mCaptureSettingViewPage.setScrollEnable(false);
                mCaptureBtn.setEnabled(true);
                mCaptureModePanel.setVisibility(View.GONE);
                mCaptureWorkingTip.setVisibility(View.VISIBLE);
                mCountDownView.setVisibility(View.GONE);
            } else {

                mCaptureBtn.setEnabled(true);
                mCaptureSettingViewPage.setScrollEnable(true);
                mCaptureModePanel.setVisibility(View.VISIBLE);
                mCaptureWorkingTip.setVisibility(View.GONE);
                mCountDownView.setVisibility(View.GONE);
            }

            mCaptureWorkingTip.updateCaptureStatus(mCameraBle.getCaptureStatus());

            // update storage
            switch (mCaptureMode) {
                case CAPTURE:
                    // Example: with 624 MiB usable, a non-RAW count is 624 / 1.8 = 346 and a RAW
                    // count is 624 / 18 = 34, both rounded down. HDR divides by three, so 346
                    // becomes 115.
                    int count = getStorageEstimatedCaptureCount(GoCaptureSettingUtils.getIsRawMode(mCaptureMode));
                    if (GoCaptureSettingUtils.getMode(mCaptureMode) == Mode.HDR_CAPTURE) count /= 3;
                    mStorageTv.setText(FrameworksStringUtils.getInstance().getString(R.string.capture_storage_photo, count + ""));
                    break;
                case RECORD:
                case TIMELAPSE:
                    // Times under a minute show whole seconds; longer times show whole minutes
                    // rounded down. So 45000 ms shows as 45s and 124000 ms shows as 2min.
                    if (getStorageEstimatedRecordTime() < 60 * 1000) {
                        mStorageTv.setText(FrameworksStringUtils.getInstance().getString(R.string.capture_storage_video, (getStorageEstimatedRecordTime() / 1000) + "s"));
                    } else {
                        mStorageTv.setText(FrameworksStringUtils.getInstance().getString(R.string.capture_storage_video, (getStorageEstimatedRecordTime() / 60 / 1000) + "min"));
                    }
                    break;
            }
        }

        // These three run in every state, including when no camera is bound.
        updateCameraStatusIcon();
        updateSettingPageData();
        updateCaptureModeUI();
    }

    /**
     * Only the current tab's page is enabled, and only while the camera is idle and no countdown
     * runs; with no camera every page is disabled. Each page then gets either an error tip or its
     * normal info tip.
     */
    private void updateSettingPageData() {
        for (GoCaptureSettingPage.PageData pageData : mPageDataList) {
            if (mCameraBle == null) {
                pageData.mIsEnable = false;
            } else {
                if (pageData.mCaptureMode == mCaptureMode) {
                    pageData.mIsEnable = mCameraBle.getCaptureStatus() == BaseCamera.CaptureStatus.IDLE && !mCountDownView.isCounting();
                } else {
                    pageData.mIsEnable = false;
                }
            }

            // For modes other than the three photo modes, a storage shortfall is reported first. A
            // battery shortfall is reported only if storage suffices and the camera is not
            // charging. Either one sets tipChecked to false, so the info tip below does not
            // replace the error.
            boolean tipChecked = true;
            // 判断存储空间、电量是否可录制
            if (mCameraBle != null && GoCaptureSettingUtils.getMode(pageData.mCaptureMode) != Mode.CAPTURE_NORMAL
                    && GoCaptureSettingUtils.getMode(pageData.mCaptureMode) != Mode.HDR_CAPTURE
                    && GoCaptureSettingUtils.getMode(pageData.mCaptureMode) != Mode.INTERVAL_CAPTURE) {
                long storageEstimatedRecordTimeMs = getStorageEstimatedRecordTime();
                long batteryEstimatedRecordTimeMs = getBatteryEstimatedRecordTime();
                long curModeStorageEstimatedRecordTime = getCurModeStorageEstimatedRecordTime();
                int recordDuration = 0;
                if (pageData.mCaptureMode == GoCaptureSettingUtils.CaptureMode.CAPTURE) {
                    recordDuration = GoCaptureSettingUtils.getCaptureDuration(pageData.mCaptureMode);
                } else {
                    recordDuration = GoCaptureSettingUtils.getRecordDuration(pageData.mCaptureMode);
                }
                // A shortfall means the expected recorded length exceeds what the free space
                // allows. The tip prints the duration; for example, 300000 ms prints as 5min and
                // 30000 ms prints as 30s.
                if (curModeStorageEstimatedRecordTime > storageEstimatedRecordTimeMs) {
                    pageData.mTipType = GoCaptureSettingPage.PageData.TipType.ERROR;
                    if (recordDuration < 60 * 1000) {
                        pageData.mTipString = FrameworksStringUtils.getInstance().getString(R.string.capture_tip_low_storage, (recordDuration / 1000) + "s");
                    } else {
                        pageData.mTipString = FrameworksStringUtils.getInstance().getString(R.string.capture_tip_low_storage, (recordDuration / 60 / 1000) + "min");
                    }
                    tipChecked = false;
                } else if (recordDuration > batteryEstimatedRecordTimeMs
                        && !mCameraBle.isCharging()) {
                    pageData.mTipType = GoCaptureSettingPage.PageData.TipType.ERROR;
                    if (recordDuration < 60 * 1000) {
                        pageData.mTipString = FrameworksStringUtils.getInstance().getString(R.string.capture_tip_low_battery, (recordDuration / 1000) + "s");
                    } else {
                        pageData.mTipString = FrameworksStringUtils.getInstance().getString(R.string.capture_tip_low_battery, (recordDuration / 60 / 1000) + "min");
                    }
                    tipChecked = false;
                }
            }

            // 判断错误提示时是否显示普通Tip提示
            if (tipChecked) {
                // Info tips per mode. Durations go into the strings in whole seconds, so a 15000
                // ms record duration gives 15. Interval record, timelapse and static timelapse
                // each choose a disconnected, working or planned text depending on the camera.
                switch (GoCaptureSettingUtils.getMode(pageData.mCaptureMode)) {
                    case CAPTURE_NORMAL:
                        pageData.mTipType = GoCaptureSettingPage.PageData.TipType.INFO;
                        pageData.mTipString = FrameworksStringUtils.getInstance().getString(R.string.capture_tip_capture_normal);
                        break;
                    case HDR_CAPTURE:
                        pageData.mTipType = GoCaptureSettingPage.PageData.TipType.INFO;
                        pageData.mTipString = FrameworksStringUtils.getInstance().getString(R.string.capture_tip_hdr_capture);
                        break;
                    case INTERVAL_CAPTURE:
                        pageData.mTipType = GoCaptureSettingPage.PageData.TipType.INFO;
                        pageData.mTipString = FrameworksStringUtils.getInstance().getString(R.string.capture_tip_interval_capture);
                        break;
                    case RECORD_NORMAL:
                        pageData.mTipType = GoCaptureSettingPage.PageData.TipType.INFO;
                        pageData.mTipString = FrameworksStringUtils.getInstance().getString(R.string.capture_tip_record_normal, (GoCaptureSettingUtils.getRecordDuration(pageData.mCaptureMode) / 1000));
                        break;
                    case SLOW_MOTION:
                        pageData.mTipType = GoCaptureSettingPage.PageData.TipType.INFO;
                        pageData.mTipString = FrameworksStringUtils.getInstance().getString(R.string.capture_tip_slow_motion, (GoCaptureSettingUtils.getRecordDuration(pageData.mCaptureMode) / 1000));
                        break;
                    case INTERVAL_RECORD:
                        if (mCameraBle == null) {
                            if (mCameraWillShutdownWhenWorking) {
                                pageData.mTipType = GoCaptureSettingPage.PageData.TipType.INFO;
                                pageData.mTipString = FrameworksStringUtils.getInstance().getString(R.string.capture_tip_interval_record_working);
                            } else {
                                pageData.mTipType = GoCaptureSettingPage.PageData.TipType.INFO;
                                pageData.mTipString = FrameworksStringUtils.getInstance().getString(R.string.capture_tip_interval_record_disconnect);
                            }
                        } else {
                            if (mCameraBle.isIntervalRecording()) {
                                pageData.mTipType = GoCaptureSettingPage.PageData.TipType.INFO;
                                pageData.mTipString = FrameworksStringUtils.getInstance().getString(R.string.capture_tip_interval_record_working);
                            } else {
                                pageData.mTipType = GoCaptureSettingPage.PageData.TipType.INFO;
                                // The planned interval record tip shows the clip count that
                                // CaptureUtils derives from the total duration and the interval.
                                pageData.mTipString = FrameworksStringUtils.getInstance().getString(R.string.capture_tip_interval_record, CaptureUtils.getRecordCount(GoCaptureSettingUtils.getRecordDuration(pageData.mCaptureMode), GoCaptureSettingUtils.getInterval(pageData.mCaptureMode)));
                            }
                        }
                        break;
                    case TIMELAPSE:
                        if (mCameraBle == null) {
                            pageData.mTipType = GoCaptureSettingPage.PageData.TipType.INFO;
                            pageData.mTipString = FrameworksStringUtils.getInstance().getString(R.string.capture_tip_timelapse_disconnect);
                        } else {
                            if (mCameraBle.isTimelapseRecording()) {
                                pageData.mTipType = GoCaptureSettingPage.PageData.TipType.INFO;
                                // The cast applies to the millisecond result before dividing by
                                // 1000, so a final length of 20500.7 ms becomes 20500 and then 20
                                // seconds.
                                pageData.mTipString = FrameworksStringUtils.getInstance().getString(R.string.capture_tip_timelapse_working, (int) CaptureUtils.getTimelapseFinalDurationTimeMs(GoCaptureSettingUtils.getRecordDuration(pageData.mCaptureMode), GoCaptureSettingUtils.getSpeedFactor(pageData.mCaptureMode)) / 1000);
                            } else {
                                pageData.mTipType = GoCaptureSettingPage.PageData.TipType.INFO;
                                pageData.mTipString = FrameworksStringUtils.getInstance().getString(R.string.capture_tip_timelapse, (int) CaptureUtils.getTimelapseFinalDurationTimeMs(GoCaptureSettingUtils.getRecordDuration(pageData.mCaptureMode), GoCaptureSettingUtils.getSpeedFactor(pageData.mCaptureMode)) / 1000);
                            }
                        }
                        break;
                    case STATIC_TIMELAPSE:
                        if (mCameraBle == null) {
                            if (mCameraWillShutdownWhenWorking) {
                                pageData.mTipType = GoCaptureSettingPage.PageData.TipType.INFO;
                                pageData.mTipString = FrameworksStringUtils.getInstance().getString(R.string.capture_tip_static_timelapse_working);
                            } else {
                                pageData.mTipType = GoCaptureSettingPage.PageData.TipType.INFO;
                                pageData.mTipString = FrameworksStringUtils.getInstance().getString(R.string.capture_tip_static_timelapse_disconnect);
                            }
                        } else {
                            if (mCameraBle.isStaticTimelapseRecording()) {
                                pageData.mTipType = GoCaptureSettingPage.PageData.TipType.INFO;
                                pageData.mTipString = FrameworksStringUtils.getInstance().getString(R.string.capture_tip_static_timelapse_working);
                            } else {
                                pageData.mTipType = GoCaptureSettingPage.PageData.TipType.INFO;
                                pageData.mTipString = FrameworksStringUtils.getInstance().getString(R.string.capture_tip_static_timelapse, (int) CaptureUtils.getStaticTimelapseFinalDurationTimeS(GoCaptureSettingUtils.getRecordDuration(pageData.mCaptureMode), GoCaptureSettingUtils.getInterval(pageData.mCaptureMode)));
                            }
                        }
                        break;
                }
            }
        }
        // Notifies the page view once, after every page has been updated.
        mCaptureSettingViewPage.notifyDataUpdate();
    }

    /**
     * Shows the disconnect icon when no camera is bound. Otherwise it shows a charging or normal
     * battery icon whose drawable level is the battery level divided by ten, so 75 gives level 7.
     */
    private void updateCameraStatusIcon() {
        if (mCameraBle == null) {
            mCameraStatusIv.setImageResource(R.drawable.ic_capture_camera_disconnect);
        } else {
            mCameraStatusIv.setImageResource(mCameraBle.isCharging() ? R.drawable.ic_capture_battery_charging : R.drawable.ic_capture_battery_normal);
            mCameraStatusIv.setImageLevel(mCameraBle.getBatteryLevel() / 10);
        }
    }

    /**
     * Checks the radio button for mCaptureMode and scrolls to its page. RadioButton.toggle only
     * checks an unchecked button, so the current button stays checked.
     */
    private void updateCaptureModeUI() {
        mCaptureModeToggleProtect = true;
        switch (mCaptureMode) {
            case CAPTURE:
                mModeCaptureRb.toggle();
                break;
            case TIMELAPSE:
                mModeTimelapseRb.toggle();
                break;
            case RECORD:
                mModeRecordRb.toggle();
                break;
        }
        mCaptureModeToggleProtect = false;
        mCaptureSettingViewPage.scrollToPage(getPageIndexOfCaptureMode(mCaptureMode));
    }

    /**
     * Choosing a mode sends all of the tab's supported settings, not just the mode, and then
     * redraws.
     */
    private void showModePicker() {
        showDefaultPicker(
                GoCaptureSettingUtils.getSupportedModeList(mCaptureMode),
                GoCaptureSettingUtils.getMode(mCaptureMode),
                CaptureUtils::getModeName,
                (value) -> {
                    GoCaptureSettingUtils.setMode(mCaptureMode, value);
                    updateAllSetting();
                    updateUI();
                });
    }

    /**
     * The latency is stored here and read in tryStartCameraWork as the countdown length.
     */
    private void showLatencyPicker() {
        showDefaultPicker(
                GoCaptureSettingUtils.getSupportedLatencyList(),
                GoCaptureSettingUtils.getLatency(mCaptureMode),
                CaptureUtils::getLatencyName,
                (value) -> {
                    GoCaptureSettingUtils.setLatency(mCaptureMode, value);
                    updateLatency();
                    updateUI();
                });
    }

    /**
     * The chosen bracket is stored for startHDRCapture, and its third value is sent at once as the
     * exposure EV.
     */
    private void showEVIntervalPicker() {
        showDefaultPicker(
                GoCaptureSettingUtils.getSupportedEVIntervalList(mCaptureMode),
                GoCaptureSettingUtils.getEVInterval(mCaptureMode),
                CaptureUtils::getEVIntervalName,
                (value) -> {
                    GoCaptureSettingUtils.setEVInterval(mCaptureMode, value);
                    updateEVInterval();
                    updateUI();
                });
    }

    /**
     * Goes through setInterval, so dependent durations and RAW are corrected before the interval
     * is sent.
     */
    private void showIntervalPicker() {
        showDefaultPicker(
                GoCaptureSettingUtils.getSupportedIntervalList(mCaptureMode),
                GoCaptureSettingUtils.getInterval(mCaptureMode),
                CaptureUtils::getIntervalName,
                (value) -> {
                    setInterval(value);
                    updateUI();
                });
    }

    private void showCaptureDurationPicker() {
        showDefaultPicker(
                GoCaptureSettingUtils.getSupportCaptureDurationList(mCaptureMode),
                GoCaptureSettingUtils.getCaptureDuration(mCaptureMode),
                CaptureUtils::getCaptureDurationName,
                (value) -> {
                    setCaptureDuration(value);
                    updateUI();
                });
    }

    /**
     * The label depends on the tab's mode, and the choice goes through setRecordDuration for the
     * quick-capture and dependency rules.
     */
    private void showRecordDurationPicker() {
        showDefaultPicker(
                GoCaptureSettingUtils.getSupportRecordDurationList(mCaptureMode),
                GoCaptureSettingUtils.getRecordDuration(mCaptureMode),
                value -> CaptureUtils.getRecordDurationName(value, GoCaptureSettingUtils.getMode(mCaptureMode)),
                (value) -> {
                    setRecordDuration(value);
                    updateUI();
                });
    }

    private void showRecordPerDurationPicker() {
        showDefaultPicker(
                GoCaptureSettingUtils.getSupportRecordPerDurationList(mCaptureMode),
                GoCaptureSettingUtils.getRecordPerDuration(mCaptureMode),
                CaptureUtils::getRecordPerDurationName,
                (value) -> {
                    GoCaptureSettingUtils.setRecordPerDuration(mCaptureMode, value);
                    updateRecordPerDuration();
                    updateUI();
                });
    }

    private void showSpeedFactorPicker() {
        showDefaultPicker(
                GoCaptureSettingUtils.getSupportSpeedFactorList(mCaptureMode),
                GoCaptureSettingUtils.getSpeedFactor(mCaptureMode),
                CaptureUtils::getSpeedFactorName,
                (value) -> {
                    setSpeedFactor(value);
                    updateUI();
                });
    }

    /**
     * Shared picker. It lists the values through func, starts at the index of oldValue (indexOf
     * gives -1 when the value is not in the list), and on confirm passes the element at the picked
     * index to listener.
     */
    private <T> void showDefaultPicker(List<T> list, T oldValue, InstaPicker.IConvertFunc<T, String> func, IDefaultPickerListener<T> listener) {
        InstaPicker picker = new InstaPicker();
        picker.setCancelable(true);
        picker.setFullScreen(false);
        picker.setDataList(list, func);
        picker.setInitializePosition(list.indexOf(oldValue));
        picker.setPickerListener(v -> {
            if (listener != null) {
                listener.onSelectedConfirm(list.get(v));
            }
        });
        picker.show(getSupportFragmentManager(), TAG_INSTA_PICKER);
    }

    /**********************************************************
     * 设置有依赖关系的项
     *********************************************************/
    private void setInterval(Interval interval) {
        // Stores the interval, then corrects the settings that depend on it for the current mode
        // before sending it. Interval capture checks capture duration and RAW again, interval
        // record checks record and per-clip duration, and static timelapse checks record duration.
        // Each check sends its setting only if it had to change it.
        GoCaptureSettingUtils.setInterval(mCaptureMode, interval);
        switch (GoCaptureSettingUtils.getMode(mCaptureMode)) {
            case INTERVAL_CAPTURE:
                checkCaptureDurationValid();
                checkRawValid();
                break;
            case INTERVAL_RECORD:
                checkRecordDurationValid();
                checkRecordPerDurationValid();
                break;
            case STATIC_TIMELAPSE:
                checkRecordDurationValid();
                break;
        }
        updateInterval();
    }

    /**
     * In interval capture, RAW is checked again against the new capture duration before the
     * duration is sent.
     */
    private void setCaptureDuration(int captureDuration) {
        GoCaptureSettingUtils.setCaptureDuration(mCaptureMode, captureDuration);
        switch (GoCaptureSettingUtils.getMode(mCaptureMode)) {
            case INTERVAL_CAPTURE:
                checkRawValid();
                break;
        }
        updateCaptureDuration();
    }

    /**
     * For TIMELAPSE, the record duration is checked against the supported list before the speed
     * factor is sent.
     */
    private void setSpeedFactor(int speedFactor) {
        GoCaptureSettingUtils.setSpeedFactor(mCaptureMode, speedFactor);
        switch (GoCaptureSettingUtils.getMode(mCaptureMode)) {
            case TIMELAPSE:
                checkRecordDurationValid();
                break;
        }
        updateSpeedFactor();
    }

    /**
     * For normal video, the 5-minute duration and the camera's normal-record quick-capture click
     * mode exclude each other. Choosing 5 minutes while the remembered click mode is normal record
     * turns that mode off with a toast. Moving from 5 minutes to another value turns it back on.
     */
    private void setRecordDuration(Integer recordDuration) {

        switch (GoCaptureSettingUtils.getMode(mCaptureMode)) {
            case RECORD_NORMAL:
                if (recordDuration == 5 * 60 * 1000) {

                    if (mOldQuickCaptureState == Mode.convertToCameraMode(Mode.RECORD_NORMAL)) {
                        showToast(FrameworksStringUtils.getInstance().getString(R.string.setting_go_quick_capture_disabled_toast));
                        mCameraBle.setBtnShutdownClickMode(Mode.convertToCameraMode(Mode.NONE));
                    }

                    GoCaptureSettingUtils.setRecordDuration(mCaptureMode, recordDuration);
                } else {

                    // A 1-minute choice only adds a warning toast.
                    if (recordDuration == 1 * 60 * 1000) {
                        showToast(new InstaToast().setInfoText(R.string.camera_record_one_minute_warn));
                    }

                    // The old stored duration is read before the new one is saved, because it
                    // decides whether the value is moving away from 5 minutes.
                    if (mOldQuickCaptureState == Mode.convertToCameraMode(Mode.RECORD_NORMAL)
                            && GoCaptureSettingUtils.getRecordDuration(mCaptureMode) == 5 * 60 * 1000) {
                        mCameraBle.setBtnShutdownClickMode(Mode.convertToCameraMode(Mode.RECORD_NORMAL));
                        showToast(FrameworksStringUtils.getInstance().getString(R.string.setting_go_quick_capture_enabled_toast));
                    }

                    GoCaptureSettingUtils.setRecordDuration(mCaptureMode, recordDuration);

                }
                break;
            // The per-clip duration is checked before the new total is saved.
            case INTERVAL_RECORD:
                checkRecordPerDurationValid();
                GoCaptureSettingUtils.setRecordDuration(mCaptureMode, recordDuration);
                break;
            default:
                GoCaptureSettingUtils.setRecordDuration(mCaptureMode, recordDuration);
                break;
        }

        updateRecordDuration();
    }

    /**
     * Checking stores exposure mode 4 and unchecking stores 0 for the tab, and the value is then
     * sent. The tip dialog, shown unless its do-not-show-again preference is set, does not hold
     * this up: the value is stored and sent right after the dialog is shown, and the primary
     * button only saves the checkbox.
     */
    private void setNightViewMode(boolean checked) {
        if (checked) {
            if (!SharedPreferenceUtils.getBoolean("capture_night_view_mode_tip_do_not_show_again", false)) {
                View customView = getLayoutInflater().inflate(R.layout.view_capture_night_view_mode_dialog_custom, new FrameLayout(this), false);
                TextView normalTv = customView.findViewById(R.id.capture_night_view_mode_normal_tv);
                normalTv.setText(FrameworksStringUtils.getInstance().getString(R.string.capture_setting_nigth_view_mode_tip_normal));
                TextView nightViewModeTv = customView.findViewById(R.id.capture_night_view_mode_night_view_mode_tv);
                nightViewModeTv.setText(FrameworksStringUtils.getInstance().getString(R.string.capture_setting_nigth_view_mode_tip_night_view_mode));

                mNightViewModeTipDiaog = new ConfirmDialog();
                mNightViewModeTipDiaog
                        .setTitle(R.string.capture_setting_nigth_view_mode_tip_night_view_mode)
                        .setDescription(R.string.capture_setting_nigth_view_mode_tip_description)
                        .setCheckBoxText(R.string.capture_setting_nigth_view_mode_tip_do_not_show_again)
                        .setCheckBoxVisible(true)
                        .setCheckBoxChecked(false)
                        .setBtnPrimaryText(R.string.confirm)
                        .setPrimaryBtnVisible(true)
                        .setSecondaryBtnVisible(false)
                        .setCustomView(customView)
                        .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                            @Override
                            public void onBtnPrimaryClicked() {
                                SharedPreferenceUtils.setBoolean("capture_night_view_mode_tip_do_not_show_again", mNightViewModeTipDiaog.isCheckBoxChecked());
                            }

                            @Override
                            public void onBtnSecondaryClicked() {

                            }
                        });
                mNightViewModeTipDiaog.show(getSupportFragmentManager(), TAG_NIGHT_VIEW_MODE);
            }

            GoCaptureSettingUtils.setExposureMode(mCaptureMode, 4);
        } else {
            GoCaptureSettingUtils.setExposureMode(mCaptureMode, 0);
        }
        updateNightViewMode();
    }

    /**
     * Falls back to the first supported capture duration when the stored one is not in the list,
     * and sends it; the list must not be empty.
     */
    private void checkCaptureDurationValid() {
        List<Integer> supportCaptureDurationList = GoCaptureSettingUtils.getSupportCaptureDurationList(mCaptureMode);
        if (supportCaptureDurationList.indexOf(GoCaptureSettingUtils.getCaptureDuration(mCaptureMode)) == -1) {
            GoCaptureSettingUtils.setCaptureDuration(mCaptureMode, supportCaptureDurationList.get(0));
            updateCaptureDuration();
        }
    }

    /**
     * Turns RAW off and sends that when RAW is on but the current mode, interval and capture
     * duration together do not support it. RAW is never turned on here.
     */
    private void checkRawValid() {
        boolean isSupportRaw = GoCaptureSettingUtils.getIsSupportRaw(
                GoCaptureSettingUtils.getMode(mCaptureMode),
                GoCaptureSettingUtils.getInterval(mCaptureMode),
                GoCaptureSettingUtils.getCaptureDuration(mCaptureMode)
        );
        if (GoCaptureSettingUtils.getIsRawMode(mCaptureMode) && !isSupportRaw) {
            GoCaptureSettingUtils.setRawMode(mCaptureMode, false);
            updateRAW();
        }
    }

    /**
     * Falls back to the first supported record duration when the stored one is not in the list,
     * and sends it.
     */
    private void checkRecordDurationValid() {
        List<Integer> supportRecordDurationList = GoCaptureSettingUtils.getSupportRecordDurationList(mCaptureMode);
        if (supportRecordDurationList.indexOf(GoCaptureSettingUtils.getRecordDuration(mCaptureMode)) == -1) {
            GoCaptureSettingUtils.setRecordDuration(mCaptureMode, supportRecordDurationList.get(0));
            updateRecordDuration();
        }
    }

    /**
     * Falls back to the first supported per-clip duration when the stored one is not in the list,
     * and sends it.
     */
    private void checkRecordPerDurationValid() {
        List<Integer> supportRecordPerDurationList = GoCaptureSettingUtils.getSupportRecordPerDurationList(mCaptureMode);
        if (supportRecordPerDurationList.indexOf(GoCaptureSettingUtils.getRecordPerDuration(mCaptureMode)) == -1) {
            GoCaptureSettingUtils.setRecordPerDuration(mCaptureMode, supportRecordPerDurationList.get(0));
            updateRecordPerDuration();
        }
    }

    /**********************************************************
     * 更新相机设置
     *********************************************************/

    private void updateAllSetting() {
        // Sends each setting the tab supports between beginOptionsTransaction and
        // commitOptionsTransaction on the bound camera, so mCameraBle must not be null. The update
        // methods called from pickers and switches send outside such a transaction.
        mCameraBle.beginOptionsTransaction();
        for (CaptureSetting captureSetting : GoCaptureSettingUtils.getSupportedCaptureSettingList(mCaptureMode)) {
            switch (captureSetting) {
                case MODE:
                    updateMode();
                    break;
                case LATENCY:
                    updateLatency();
                    break;
                case EV_INTERVAL:
                    updateEVInterval();
                    break;
                case INTERVAL:
                    updateInterval();
                    break;
                case CAPTURE_DURATION:
                    updateCaptureDuration();
                    break;
                case RECORD_DURATION:
                    updateRecordDuration();
                    break;
                case RECORD_PER_DURATION:
                    updateRecordPerDuration();
                    break;
                case SPEED_FACTOR:
                    updateSpeedFactor();
                    break;
                case RAW:
                    updateRAW();
                    break;
                case LOG:
                    updateLOG();
                    break;
                case DASHBOARD:
                    updateDashboard();
                    break;
                case NIGHT_VIEW_MODE:
                    updateNightViewMode();
                    break;
            }
        }
        mCameraBle.commitOptionsTransaction();
    }

    /**
     * The mode only updates the working tip; the camera gets the mode through the start call
     * chosen in startCameraWork.
     */
    private void updateMode() {
        Mode mode = GoCaptureSettingUtils.getMode(mCaptureMode);
        mCaptureWorkingTip.setMode(mode);
    }

    private void updateLatency() {
        GoCaptureSettingUtils.getLatency(mCaptureMode);
    }

    /**
     * Sends the third entry of the bracket's values as the exposure EV for the current mode's
     * options.
     */
    private void updateEVInterval() {
        EVInterval bracket = GoCaptureSettingUtils.getEVInterval(mCaptureMode);
        mCameraBle.setExposureEV(getCurFuncMode(), bracket.mValues[2]);
    }

    /**
     * A read-modify-write of the current mode's timelapse parameters, so fields other than the
     * interval keep the camera's values.
     */
    private void updateInterval() {
        Interval interval = GoCaptureSettingUtils.getInterval(mCaptureMode);
        mCaptureWorkingTip.setInterval(interval);
        TimelapseParams params = mCameraBle.getTimelapseParams(getCurTimelapseMode());
        params.mIntervalMs = interval.mValue;
        mCameraBle.setTimelapseParams(getCurTimelapseMode(), params);
    }

    /**
     * The capture duration is stored in ms and sent as whole seconds, so 2500 becomes 2.
     */
    private void updateCaptureDuration() {
        int duration = GoCaptureSettingUtils.getCaptureDuration(mCaptureMode);
        TimelapseParams params = mCameraBle.getTimelapseParams(getCurTimelapseMode());
        params.mDurationS = duration / 1000;
        mCameraBle.setTimelapseParams(getCurTimelapseMode(), params);
    }

    /**
     * Normal and slow-motion video send the duration as the record length of their own options,
     * and the three timelapse-style modes put it into their timelapse parameters. Other modes send
     * nothing.
     */
    private void updateRecordDuration() {
        int duration = GoCaptureSettingUtils.getRecordDuration(mCaptureMode);
        Mode mode = GoCaptureSettingUtils.getMode(mCaptureMode);
        if (mode == Mode.RECORD_NORMAL || mode == Mode.SLOW_MOTION) {
            mCameraBle.setRecordDurationS(getCurFuncMode(), duration / 1000);
        }
        if (mode == Mode.STATIC_TIMELAPSE || mode == Mode.TIMELAPSE || mode == Mode.INTERVAL_RECORD) {
            TimelapseParams params = mCameraBle.getTimelapseParams(getCurTimelapseMode());
            params.mDurationS = duration / 1000;
            mCameraBle.setTimelapseParams(getCurTimelapseMode(), params);
        }
    }

    /**
     * The per-clip duration is sent, in whole seconds, as the record length of the current mode's
     * options.
     */
    private void updateRecordPerDuration() {
        int duration = GoCaptureSettingUtils.getRecordPerDuration(mCaptureMode);
        mCameraBle.setRecordDurationS(getCurFuncMode(), duration / 1000);
    }

    private void updateSpeedFactor() {
        int speedFactor = GoCaptureSettingUtils.getSpeedFactor(mCaptureMode);
        mCaptureWorkingTip.setSpeedFactor(speedFactor);
        TimelapseParams params = mCameraBle.getTimelapseParams(getCurTimelapseMode());
        params.mAccelerateFequency = speedFactor;
        mCameraBle.setTimelapseParams(getCurTimelapseMode(), params);
    }

    private void updateRAW() {
        boolean isRaw = GoCaptureSettingUtils.getIsRawMode(mCaptureMode);
        mCameraBle.setRaw(getCurFuncMode(), isRaw);
    }

    private void updateLOG() {
        boolean isLog = GoCaptureSettingUtils.getIsLogMode(mCaptureMode);
        mCameraBle.setLog(getCurFuncMode(), isLog);
    }

    private void updateDashboard() {
    }

    private void updateNightViewMode() {
        int exposureMode = GoCaptureSettingUtils.getExposureMode(mCaptureMode);
        mCameraBle.setExposureOptions(getCurFuncMode(), exposureMode, 1, 0.5, false);
    }

    /**
     * Shows the sync switch with its current value. A change is kept in memory and in the
     * capture_setting_sync_options preference, and the screen then redraws.
     */
    private void showOptionsSyncDialog() {
        GoCaptureOptionsSyncDialog dialog = new GoCaptureOptionsSyncDialog();
        dialog.setOptionsSyncChecked(mIsSyncOptionsToCamera);
        dialog.setListener(checked -> {
            mIsSyncOptionsToCamera = checked;
            SharedPreferenceUtils.setBoolean("capture_setting_sync_options", checked);
            updateUI();
        });
        dialog.show(getSupportFragmentManager(), TAG_OPTIONS_SYNC);
    }

    /**
     * Shows a reconnect snackbar whose text gains dots from the dot helper, then asks
     * ConnectManager to reconnect the last device. Cancelling the snackbar or tapping its button
     * stops the automatic connect. When the result arrives, the snackbar and dots stop. Error
     * -14054 and any other non-zero code each show a retry snackbar that calls this method again,
     * while 0 shows nothing more.
     */
    private void reconnectCamera() {
        mReconnectToast = new InstaToast()
                .setType(InstaToast.Type.Snackbar)
                .setInfoText(R.string.capture_reconnect_camera)
                .setOperationText(R.string.cancel)
                .setOnCancelListener(() -> {
                    ConnectManager.getInstance().cancelAutoConnect();
                })
                .setOnOperationClicked(() -> {
                    hideReconnectToast();
                    ConnectManager.getInstance().cancelAutoConnect();
                });
        showToast(mReconnectToast);
        mReconnectDotCountHelper.setCountCallback((curDotCount) -> {
            // Each tick rebuilds the text from the base string plus curDotCount dots, so a count
            // of 3 gives three trailing dots.
            String infoString
                    = FrameworksStringUtils.getInstance().getString(R.string.capture_reconnect_camera) + Strings.repeat(".", curDotCount);
            mReconnectToast.setInfoText(infoString);
            refreshToast(mReconnectToast);
        });
        mReconnectDotCountHelper.startCount();
        ConnectManager.getInstance().reconnectLastDevice((errorCode) -> {
            hideToast(mReconnectToast);
            mReconnectDotCountHelper.stopCount();

            if (errorCode == -14054) {
                mReconnectToast = new InstaToast()
                        .setType(InstaToast.Type.Snackbar)
                        .setInfoText(R.string.connect_camera_open_ble)
                        .setOperationText(R.string.retry)
                        .setOnOperationClicked(() -> {
                            hideToast(mReconnectToast);
                            reconnectCamera();
                        });
                showToast(mReconnectToast);
            } else if (errorCode != 0) {
                mReconnectToast = new InstaToast()
                        .setType(InstaToast.Type.Snackbar)
                        .setInfoText(R.string.capture_failed_to_reconnect)
                        .setOperationText(R.string.retry)
                        .setOnOperationClicked(() -> {
                            hideToast(mReconnectToast);
                            reconnectCamera();
                        });
                showToast(mReconnectToast);
            }
        });
    }

    /**
     * Hides the reconnect snackbar, drops the reference and stops the dot animation; binding a
     * camera calls this.
     */
    private void hideReconnectToast() {
        hideToast(mReconnectToast);
        mReconnectToast = null;
        mReconnectDotCountHelper.stopCount();
    }

    /**
     * A linear search of the page list that returns -1 when no page matches.
     */
    private int getPageIndexOfCaptureMode(GoCaptureSettingUtils.CaptureMode captureMode) {
        for (int i = 0; i < mPageDataList.size(); ++i) {
            if (mPageDataList.get(i).mCaptureMode == captureMode) return i;
        }
        return -1;
    }

    /**
     * Estimates, in ms, how long the battery lasts in the current mode from fixed per-setting
     * factors. Normal and slow-motion video use the record duration, interval record uses the
     * per-clip duration scaled by the interval, timelapse uses the speed factor, and static
     * timelapse uses the interval. Long.MAX_VALUE means no estimate, so the battery check then
     * never fails.
     */
    private long getBatteryEstimatedRecordTime() {
        int batteryLevel = mCameraBle.getBatteryLevel();

        switch (GoCaptureSettingUtils.getMode(mCaptureMode)) {
            case RECORD_NORMAL:
                int recordDuration = GoCaptureSettingUtils.getRecordDuration(mCaptureMode);
                if (recordDuration == 15000) {
                    // Example: battery level 50 with a 15000 ms duration gives 50 / 2.5 * 15000 =
                    // 300000 ms.
                    return (long) (batteryLevel / 2.5f * 15000f);
                } else if (recordDuration == 30000) {
                    return (long) (batteryLevel / 2.857143f * 30000f);
                }
                return Long.MAX_VALUE;
            case SLOW_MOTION:
                int bulletRecordDuration = GoCaptureSettingUtils.getRecordDuration(mCaptureMode);
                if (bulletRecordDuration == 15000) {
                    return (long) (batteryLevel / 2.1276596f * 15000f);
                } else if (bulletRecordDuration == 30000) {
                    return (long) (batteryLevel / 4f * 30000f);
                }
                return Long.MAX_VALUE;
            case INTERVAL_RECORD:
                int recordPerDuration = GoCaptureSettingUtils.getRecordPerDuration(mCaptureMode);
                if (recordPerDuration == 15000) {
                    return (long) (batteryLevel / 1.6666666f * GoCaptureSettingUtils.getInterval(mCaptureMode).mValue);
                } else if (recordPerDuration == 30000) {
                    return (long) (batteryLevel / 2.857143f * GoCaptureSettingUtils.getInterval(mCaptureMode).mValue);
                }
                // falls through: estimate by speed factor, then by interval
            case TIMELAPSE:
                // Example: level 50 at speed factor 15 gives 50 / 2.3809524 * 3600000, roughly
                // 75,600,000 ms.
                int speedFactor = GoCaptureSettingUtils.getSpeedFactor(mCaptureMode);
                if (speedFactor == 6) {
                    return (long) (batteryLevel / 2.4691358024691357 * 3600000);
                } else if (speedFactor == 15) {
                    return (long) (batteryLevel / 2.3809524f * 3600000f);
                } else if (speedFactor == 30) {
                    return (long) (batteryLevel / 2.150537634408602 * 3600000);
                }
                // falls through: estimate by interval
            case STATIC_TIMELAPSE:
                // Intervals outside this table, and modes not listed in the outer switch such as
                // the photo modes, end at Long.MAX_VALUE.
                switch (GoCaptureSettingUtils.getInterval(mCaptureMode)) {
                    case INTERVAL_10:
                        return (long) (batteryLevel / 3.508771929824561 * 3600000);
                    case INTERVAL_20:
                        return (long) (batteryLevel / 1.7857143f * 3600000f);
                    case INTERVAL_30:
                        return (long) (batteryLevel / 1.2987013f * 3600000f);
                    case INTERVAL_60:
                        return (long) (batteryLevel / 0.5988024f * 3600000f);
                    case INTERVAL_120:
                        return (long) (batteryLevel / 0.32258064f * 3600000f);
                }
                break;
        }

        return Long.MAX_VALUE;
    }

    /**
     * One second of recording per whole 5 MiB of usable space. For example, 624 MiB usable gives
     * 124 after integer division, so 124000 ms.
     */
    private long getStorageEstimatedRecordTime() {
        return (getStorageFreeSpace() / (5 * 1024 * 1024)) * 1000;
    }

    /**
     * 获取当前模式存储效果下的可录制时长
     */
    private long getCurModeStorageEstimatedRecordTime() {
        // The expected recorded length for the current mode in ms, compared against
        // getStorageEstimatedRecordTime. Interval record multiplies the clip count by the per-clip
        // duration, so 10 clips of 15000 ms give 150000. Static timelapse turns the seconds from
        // CaptureUtils into ms. The photo modes return 0.
        switch (GoCaptureSettingUtils.getMode(mCaptureMode)) {
            case RECORD_NORMAL:
                return GoCaptureSettingUtils.getRecordDuration(mCaptureMode);
            case SLOW_MOTION:
                return GoCaptureSettingUtils.getRecordDuration(mCaptureMode);
            case INTERVAL_RECORD:
                return CaptureUtils.getRecordCount(GoCaptureSettingUtils.getRecordDuration(mCaptureMode), GoCaptureSettingUtils.getInterval(mCaptureMode)) * GoCaptureSettingUtils.getRecordPerDuration(mCaptureMode);
            case TIMELAPSE:
                return (long) CaptureUtils.getTimelapseFinalDurationTimeMs(GoCaptureSettingUtils.getRecordDuration(mCaptureMode), GoCaptureSettingUtils.getSpeedFactor(mCaptureMode));
            case STATIC_TIMELAPSE:
                return (long) (CaptureUtils.getStaticTimelapseFinalDurationTimeS(GoCaptureSettingUtils.getRecordDuration(mCaptureMode), GoCaptureSettingUtils.getInterval(mCaptureMode)) * 1000f);
            default:
                return 0;
        }
    }

    /**
     * Integer division rounds the count down.
     */
    private int getStorageEstimatedCaptureCount(boolean isRaw) {
        if (isRaw) {
            return (int) (getStorageFreeSpace() / (18 * 1024 * 1024));
        } else {
            return (int) (getStorageFreeSpace() / 1887436.8);
        }
    }

    /**
     * Holds back 400 MiB of the camera's reported free space and never goes below zero, so a
     * nearly full card gives zero estimates rather than negative ones.
     */
    private long getStorageFreeSpace() {
        return Math.max(mCameraBle.getStorageFreeSpace() - 400 * 1024 * 1024, 0);
    }

    /**
     * The options index of the tab's stored mode, used by every per-mode camera setter here.
     */
    private int getCurFuncMode() {
        return GoCaptureSettingUtils.getMode(mCaptureMode).mPhotoOptionsValue;
    }

    private int getCurTimelapseMode() {
        return getTimelapseMode(GoCaptureSettingUtils.getMode(mCaptureMode));
    }

    /**
     * A fixed timelapse-parameter slot per mode: interval capture 2, interval record 4, static
     * timelapse 3 and timelapse 1; other modes get -1.
     */
    private int getTimelapseMode(Mode mode) {
        switch (mode) {
            case INTERVAL_CAPTURE:
                return 2;
            case INTERVAL_RECORD:
                return 4;
            case STATIC_TIMELAPSE:
                return 3;
            case TIMELAPSE:
                return 1;
            default:
                return -1;
        }
    }

    private byte[] getExtraMetaData() {
        return new byte[0];
    }

    /**
     * Handles connection changes of BLE cameras after the first focus, filtered by event id -1000.
     * Leaving READY unbinds the camera, hides its battery toast and dismisses the night view
     * dialog. It starts an automatic reconnect only if the camera is idle, the screen is in front,
     * no ready non-BLE primary camera exists and the shutdown flag is clear. Becoming ready binds
     * the camera, clears the reconnect snackbar, then syncs and sends the settings; the screen is
     * redrawn in either case.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangeEvent(CameraStatusChangedEvent event) {
        if (event.getEventId() != -1000) return;
        if (!mIsInit) return;
        BaseCamera camera = event.getBaseCamera();
        if (camera.getConnectType() != BaseCamera.ConnectType.BLE) return;

        if (event.getOldCameraStatus() == BaseCamera.CameraStatus.READY) {
            mCameraBle.setCaptureStatusChangedListener(null);
            mCameraBle = null;

            BaseCamera primaryCamera = CameraManager.getInstance().getPrimaryActiveCamera(true);
            if (camera.isIdle() && isActivityForeground()
                    && (primaryCamera == null
                    || primaryCamera.getConnectType() == BaseCamera.ConnectType.BLE
                    || !primaryCamera.isReady())
                    && !mCameraWillShutdownWhenWorking) {
                reconnectCamera();
            }
            hideToast(mBatteryLowToast);

            if (mNightViewModeTipDiaog != null) {
                mNightViewModeTipDiaog.dismiss();
            }
        }

        if (camera.isReady()) {
            mCameraBle = camera;
            mCameraBle.setCaptureStatusChangedListener(this);
            mCameraWillShutdownWhenWorking = false;
            hideReconnectToast();
            syncCameraToApp();
            updateAllSetting();
        }

        updateUI();
        updateScreenWaked();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraSDCardStateChangedEvent(CameraSDCardStateChangedEvent event) {
        // Events about other cameras are skipped by comparing the event's camera with the bound
        // one. A card change clears the old storage snackbar and checks again, which shows a new
        // snackbar if the card still cannot be used.
        if (event.getEventId() != -1001) return;
        if (mCameraBle != event.getBaseCamera()) return;

        hideCheckStorageToast();
        checkStorage();
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStorageChangeEvent(CameraStorageChangedEvent event) {
        // Storage and battery updates only redraw, which refreshes the storage text, battery icon
        // and tips.
        if (event.getEventId() != -1002) return;
        if (mCameraBle != event.getBaseCamera()) return;

        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraBatteryUpdateEvent(CameraBatteryUpdateEvent event) {
        if (event.getEventId() != -1005) return;
        if (mCameraBle != event.getBaseCamera()) return;

        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraBatteryLowEvent(CameraBatteryLowEvent event) {
        // A low-battery warning stays up for 10 seconds; the reference is kept so that a
        // disconnect can hide it.
        if (event.getEventId() != -1006) return;
        if (mCameraBle != event.getBaseCamera()) return;

        mBatteryLowToast = new InstaToast()
                .setType(InstaToast.Type.Warn)
                .setInfoText(R.string.capture_battery_low)
                .setDuration(10000L);
        showToast(mBatteryLowToast);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraTemperatureChangeEvent(CameraTemperatureChangeEvent event) {
        // Each matching temperature event shows the overheat warning toast.
        if (event.getEventId() != -1007) return;
        if (mCameraBle != event.getBaseCamera()) return;

        showToast(new InstaToast().setType(InstaToast.Type.Warn).setInfoText(R.string.capture_can_not_record_by_overheat));
    }

    /**
     * Receives the element chosen in showDefaultPicker.
     */
    private interface IDefaultPickerListener<T> {

        void onSelectedConfirm(T value);
    }
}
