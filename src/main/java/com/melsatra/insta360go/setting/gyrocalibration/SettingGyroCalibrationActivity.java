/*
 * Runs a one-screen gyroscope calibration for the camera connected over BLE, driven by a
 * four-value State. onCreateByFrameworks binds views, draws the Init screen and closes the
 * activity unless a ready BLE camera exists. The button then moves Init to Calibrating and calls
 * calibrateGyro with this activity as callback, and onCalibrateGyroResult moves to
 * CalibrateSuccess or CalibrateFail. Every state change goes through updateUI, which owns the
 * icon, texts, button and dot animator. Back is ignored while Calibrating, and a status event that
 * leaves this camera not ready closes the screen.
 */
package com.melsatra.insta360go.setting.gyrocalibration;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.camera.BaseCamera;
import com.melsatra.insta360.frameworks.camera.BaseCameraController;
import com.melsatra.insta360.frameworks.camera.CameraManager;
import com.melsatra.insta360.frameworks.event.CameraStatusChangedEvent;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.util.AnimationUtils;
import com.melsatra.insta360go.R;
import com.melsatra.insta360go.setting.BaseCameraSettingActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingGyroCalibrationActivity extends BaseCameraSettingActivity implements BaseCameraController.ICalibrateGyroCallback {

    /**
     * Camera taken from CameraManager at creation; the click handler and the status event both use
     * this same reference, and the event check compares by identity.
     */
    private BaseCamera mBaseCamera;

    /**
     * Init waits for the user, Calibrating waits for the camera callback, and the two result
     * states only let the user leave.
     */
    private enum State {
        Init,
        Calibrating,
        CalibrateSuccess,
        CalibrateFail,
    }

    private HeaderBar mHeaderBar;
    private ImageView mIvIcon;
    private TextView mTvTitle;
    private TextView mTvDesc;
    private Button mBtnNext;

    private State mState;

    /**
     * Animator returned by startDotAnimation when Calibrating is entered, kept so a result or
     * destruction can cancel it; null until then.
     */
    private ValueAnimator mValueAnimator;

    public static void launch(Context context) {
        Intent intent = new Intent(context, SettingGyroCalibrationActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_setting_gyro_calibration);

        mHeaderBar = findViewById(R.id.setting_gyro_calibration_activity_header_bar);
        mIvIcon = findViewById(R.id.setting_gyro_calibration_activity_iv_icon);
        mTvTitle = findViewById(R.id.setting_gyro_calibration_activity_tv_title);
        mTvDesc = findViewById(R.id.setting_gyro_calibration_activity_tv_desc);
        mBtnNext = findViewById(R.id.setting_gyro_calibration_activity_btn_next);

        // The state must be set before updateUI, which switches on it; the camera lookup comes
        // after, so the Init screen is drawn even when the activity then finishes.
        mState = State.Init;
        initData();
        updateUI();

        mBaseCamera = CameraManager.getInstance().getCameraByConnectType(BaseCamera.ConnectType.BLE);
        if (mBaseCamera == null || !mBaseCamera.isReady()) {
            finish();
            return;
        }
    }

    private void initData() {
        setSupportAdapter(false);
        setSupportBle(true);

        // Clicks in Calibrating fall through the switch and do nothing. State is set to
        // Calibrating before calibrateGyro so that a result delivered during that call is not
        // overwritten afterwards.
        mBtnNext.setOnClickListener((v) -> {
            switch (mState) {
                case Init:
                    mState = State.Calibrating;
                    updateUI();
                    sLogger.d("start calibrateGyro");
                    mBaseCamera.calibrateGyro(this);
                    break;
                case CalibrateSuccess:
                case CalibrateFail:
                    finish();
                    break;
            }
        });

        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_gyro_calibration));

        // Init hides this title; it is first shown in Calibrating, where the dot animation runs
        // over mTvTitle.
        mTvTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_gyro_calibration_calibrating_title));
        mTvDesc.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_gyro_calibration_start_description));
    }

    @Override
    public void onCalibrateGyroResult(int code) {
        // A result can arrive after the user or a status event closed the screen; the views are
        // then left alone.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        sLogger.d("onGoCameraBleCalibrateGyroResult: " + code);

        // Only code 0 counts as success; any other value, negative included, shows the failure
        // screen.
        if (code == 0) {
            mState = State.CalibrateSuccess;
        } else {
            mState = State.CalibrateFail;
        }
        updateUI();
    }

    /**
     * Each branch sets visibility explicitly so it undoes the previous state's settings.
     * Calibrating uses INVISIBLE rather than GONE, so the button keeps its layout space, and both
     * result branches cancel the dot animation before replacing the title text.
     */
    private void updateUI() {
        switch (mState) {
            case Init:
                mIvIcon.setImageResource(R.drawable.ic_setting_gyro_calibration_start);
                mTvTitle.setVisibility(View.GONE);
                mTvDesc.setVisibility(View.VISIBLE);
                mBtnNext.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_gyro_calibration_start_next));
                break;
            case Calibrating:
                mIvIcon.setImageResource(R.drawable.ic_setting_gyro_calibration_calibrating);
                mTvTitle.setVisibility(View.VISIBLE);
                mTvDesc.setVisibility(View.GONE);
                mBtnNext.setVisibility(View.INVISIBLE);
                mValueAnimator = AnimationUtils.startDotAnimation(FrameworksStringUtils.getInstance().getString(R.string.setting_gyro_calibration_calibrating_title), mTvTitle);
                break;
            case CalibrateSuccess:
                if (mValueAnimator != null) {
                    mValueAnimator.cancel();
                }
                mIvIcon.setImageResource(R.drawable.ic_setting_gyro_calibration_success);
                mTvTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_gyro_calibration_calibrate_success_title));
                mTvTitle.setVisibility(View.VISIBLE);
                mTvDesc.setVisibility(View.GONE);
                mBtnNext.setVisibility(View.VISIBLE);
                mBtnNext.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_gyro_calibration_calibrate_finish));
                break;
            case CalibrateFail:
                if (mValueAnimator != null) {
                    mValueAnimator.cancel();
                }
                mIvIcon.setImageResource(R.drawable.ic_setting_gyro_calibration_fail);
                mTvTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_gyro_calibration_calibrate_fail_title));
                mTvTitle.setVisibility(View.VISIBLE);
                mTvDesc.setVisibility(View.GONE);
                mBtnNext.setVisibility(View.VISIBLE);
                mBtnNext.setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The user cannot leave before the callback reports a result.
        if (mState == State.Calibrating) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onDestroyByFrameworks() {
        // Cancels the animator when the activity is destroyed while Calibrating, so it no longer
        // runs against mTvTitle.
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
            mValueAnimator = null;
        }
        super.onDestroyByFrameworks();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onCameraStatusChangedEvent(CameraStatusChangedEvent event) {
        // Only event id -1000 is handled, and the screen closes only when it concerns this
        // activity's camera and that camera is no longer ready.
        if (event.getEventId() == -1000) {
            BaseCamera baseCamera = event.getBaseCamera();
            if (baseCamera == mBaseCamera && !mBaseCamera.isReady()) {
                finish();
            }
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
