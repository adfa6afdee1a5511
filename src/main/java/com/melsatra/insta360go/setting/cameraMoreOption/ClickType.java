/*
 * Describes the four button actions (shutdown-button click, single, double and triple click) and
 * which capture modes each can be set to. Each constant's constructor stores ten feature flags and
 * builds its mode list once from them. getSelectedMode reads the mode the camera currently holds
 * for that button, and syncSelectedMode2Camera writes a new one back. Both convert between Mode
 * and the camera's own value through Mode's converters. hasDefiniteName and getDefiniteName
 * together decide whether Mode.NONE gets a special display string.
 */
package com.melsatra.insta360go.setting.cameraMoreOption;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.camera.BaseCamera;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360go.R;
import com.melsatra.insta360go.camera.settings.Mode;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public enum ClickType {
    ShutDownClick(true, false, false,
            true, true, true,
            true, true, true, false),

    Click(false, false, false,
            true, true, true,
            true, true, true, false),

    DoubleClick(false, false, false,
            true, true, true,
            true, true, true, false),

    TripleClick(false, false, false,
            true, true, true,
            true, true, true, false);

    /**
     * Used only by getDefiniteName, to report a mode that has no definite name.
     */
    private static final Logger sLogger = Logger.getLogger(ClickType.class);

    /**
     * 为 true 时 {@link Mode#NONE} 使用明确的显示名称
     * @see ClickType#getDefiniteName
     * @see ClickType#hasDefiniteName
     */
    private boolean mIsDefiniteNoneModeName;

    /**
     * The two countdown flags are only returned by their getters. The capture, record,
     * slow-motion, time-lapse and gyro-calibration flags decide which modes initModeList adds.
     */
    private boolean mIsSupportNormalCaptureCountDown;
    private boolean mIsSupportHDRCaptureCountDown;
    private boolean mIsSupportCaptureNormal;
    private boolean mIsSupportHDRCapture;
    private boolean mIsSupportRecordNormal;
    private boolean mIsSupportSlowMotion;
    private boolean mIsSupportIntervalCapture;
    private boolean mIsSupportTimeLapse;
    private boolean mIsSupportGyroCalibration;

    private List<Mode> mModeList;

    ClickType(boolean isDefiniteNoneModeName, boolean isSupportNormalCaptureCountDown, boolean isSupportHDRCaptureCountDown,
              boolean isSupportCaptureNormal, boolean isSupportHDRCapture, boolean isSupportRecordNormal,
              boolean isSupportSlowMotion, boolean isSupportIntervalCapture, boolean isSupportTimeLapse, boolean isSupportGyroCalibration) {
        mIsDefiniteNoneModeName = isDefiniteNoneModeName;
        mIsSupportNormalCaptureCountDown = isSupportNormalCaptureCountDown;
        mIsSupportHDRCaptureCountDown = isSupportHDRCaptureCountDown;
        mIsSupportCaptureNormal = isSupportCaptureNormal;
        mIsSupportHDRCapture = isSupportHDRCapture;
        mIsSupportRecordNormal = isSupportRecordNormal;
        mIsSupportSlowMotion = isSupportSlowMotion;
        mIsSupportIntervalCapture = isSupportIntervalCapture;
        mIsSupportTimeLapse = isSupportTimeLapse;
        mIsSupportGyroCalibration = isSupportGyroCalibration;
        // Runs last in the constructor because initModeList reads the flags assigned just above.
        // Moving it earlier would leave every flag false and the list holding only Mode.NONE.
        mModeList = initModeList();
    }

    public boolean isSupportNormalCaptureCountDown() {
        return mIsSupportNormalCaptureCountDown;
    }

    public boolean isSupportHDRCaptureCountDown() {
        return mIsSupportHDRCaptureCountDown;
    }

    /**
     * Returns the list built at construction itself, so a caller's changes affect every later user
     * of this constant.
     */
    public List<Mode> getModeList() {
        return mModeList;
    }

    /** 初始化模式列表 */
    private List<Mode> initModeList() {
        // Mode.NONE is always first, then the supported modes in a fixed order. With the flags
        // given above, every constant gets the same five entries: NONE, CAPTURE_NORMAL,
        // RECORD_NORMAL, SLOW_MOTION and TIMELAPSE, since gyro calibration is false for all four.
        mModeList = new ArrayList<>();
        mModeList.add(Mode.NONE);

        if (mIsSupportCaptureNormal) {
            mModeList.add(Mode.CAPTURE_NORMAL);
        }

        if (mIsSupportRecordNormal) {
            mModeList.add(Mode.RECORD_NORMAL);
        }

        if (mIsSupportSlowMotion) {
            mModeList.add(Mode.SLOW_MOTION);
        }

        if (mIsSupportTimeLapse) {
            mModeList.add(Mode.TIMELAPSE);
        }

        if (mIsSupportGyroCalibration) {
            mModeList.add(Mode.GYRO_CALIBRATION);
        }
        return mModeList;
    }

    @NotNull
    public Mode getSelectedMode(BaseCamera mBaseCamera) {
        // Each constant reads its own button's stored value from the camera and converts it to a
        // Mode. The trailing return falls back to the single-click value.
        switch (this) {
            case ShutDownClick:
                return Mode.convertToMode(mBaseCamera.getBtnShutdownClickMode());
            case Click:
                return Mode.convertToMode(mBaseCamera.getBtnClickMode());
            case DoubleClick:
                return Mode.convertToMode(mBaseCamera.getBtnDoubleClickMode());
            case TripleClick:
                return Mode.convertToMode(mBaseCamera.getBtnTripleClickMode());
        }
        return Mode.convertToMode(mBaseCamera.getBtnClickMode());
    }

    public void syncSelectedMode2Camera(BaseCamera basecamera, Mode selectedMode) {
        // Mirror of getSelectedMode: the Mode is converted to the camera's value and written
        // through the setter for this button only. Nothing is returned or confirmed here.
        switch (this) {
            case ShutDownClick:
                basecamera.setBtnShutdownClickMode(Mode.convertToCameraMode(selectedMode));
                break;
            case Click:
                basecamera.setBtnClickMode(Mode.convertToCameraMode(selectedMode));
                break;
            case DoubleClick:
                basecamera.setBtnDoubleClickMode(Mode.convertToCameraMode(selectedMode));
                break;
            case TripleClick:
                basecamera.setBtnTripleClickMode(Mode.convertToCameraMode(selectedMode));
                break;
        }
    }

    /**
     * {@link ClickType#getDefiniteName} 用来作为{@link Mode#NONE}的显示值,
     * 函数主要作用为判断目前的模式是否为 {@link Mode#NONE}
     * @param mode
     */
    public boolean hasDefiniteName(Mode mode) {
        // True only when the mode is NONE and this constant's flag is set, which among the four
        // constants holds just for ShutDownClick.
        return mode == Mode.NONE ? mIsDefiniteNoneModeName : false;
    }

    public String getDefiniteName(Mode mode) {
        // Callers should check hasDefiniteName first: any other combination logs an error and
        // yields an empty string instead of a name.
        if (mode == Mode.NONE && mIsDefiniteNoneModeName) {
            return FrameworksStringUtils.getInstance().getString(R.string.capture_mode_none_definite_name);
        }
        sLogger.e("This mode " + mode.name() + "does not have definite name.");
        return "";
    }
}
