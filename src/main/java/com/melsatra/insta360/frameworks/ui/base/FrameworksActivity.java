/*
 * Base activity that gates setup on the application's launch state. onCreate proceeds only when
 * the application flag says the process launched; otherwise it reports a crash or low-memory kill
 * and finishes. When ready it registers accelerometer and magnetometer listeners (unless the class
 * carries NoOrientationControl), registers with EventBus if any public method has @Subscribe, and
 * applies the stored language locale before calling onCreateByFrameworks. The final onDestroy
 * undoes that setup, and calls onDestroyByFrameworks, only when mIsAppProcessReady was set. It
 * also offers helpers that hop to the main thread for one shared toast popup and one reusable
 * loading dialog, plus fullscreen, wake-lock and analytics page tracking.
 */
package com.melsatra.insta360.frameworks.ui.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.ui.view.toast.ToastPopupWindow;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FrameworksActivity extends AppCompatActivity {

    protected static final Logger sLogger = Logger.getLogger(FrameworksActivity.class);

    /**
     * Created lazily by the first toast and positioned only then; later toasts are added to the
     * same popup. Reset to null by hideToast so the next toast builds and positions a fresh one.
     */
    private ToastPopupWindow mToastPopupWindow;
    /**
     * Built once on first showLoading and reused afterwards; hiding only dismisses it, it is not
     * released.
     */
    private Dialog mLoadingDialog;
    /**
     * Not changed by this class's lifecycle methods; it only changes through
     * setActivityForeground.
     */
    private boolean mIsActivityForeground = false;
    private SensorManager mSensorManager;
    private OrientationListener mOrientationListener;

    /**
     * Non-null only while setScreenAlwaysWaked(true) is in effect; released both by
     * setScreenAlwaysWaked(false) and by onDestroy.
     */
    private PowerManager.WakeLock mWakeLock;

    /**
     * Records whether onCreate did the full setup, so onDestroy tears down only what was actually
     * registered.
     */
    private boolean mIsAppProcessReady;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Hook that runs before super.onCreate, so subclass work here happens ahead of the
        // platform's own creation steps and ahead of the launch check.
        onCreateBefore(savedInstanceState);
        super.onCreate(savedInstanceState);

        sLogger.d(getClass().getSimpleName() + " onCreate()");

        boolean isAppProcessLaunchedSuccessfully = FrameworksApplication.getInstance().mIsAppProcessLaunchedSuccessfully;
        if (isAppProcessLaunchedSuccessfully) {
            mIsAppProcessReady = true;

            // 注册方向sensor
            boolean noOrientationControl = getClass().getAnnotation(NoOrientationControl.class) != null;
            if (!noOrientationControl) {
                mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                mOrientationListener = new OrientationListener();
                // Both sensors are registered because the rotation matrix in calculateOrientation
                // needs gravity and geomagnetic readings together.
                mSensorManager.registerListener(mOrientationListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
                mSensorManager.registerListener(mOrientationListener, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);
            }

            // getMethods covers public methods, inherited ones included; one @Subscribe method is
            // enough to register, so the loop stops at the first one.
            for (Method method : getClass().getMethods()) {
                if (method.getAnnotation(Subscribe.class) != null) {
                    // EventBus throws if the same subscriber is registered twice, hence the check.
                    if (!EventBus.getDefault().isRegistered(this)) {
                        EventBus.getDefault().register(this);
                    }
                    break;
                }
            }

            // 设置语言
            syncLanguage();
            Resources resources = getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            Configuration configuration = resources.getConfiguration();
            // Forces the resources configuration to the stored language's locale, so strings
            // loaded from here on resolve in that language regardless of the system locale.
            configuration.setLocale(LanguageManager.getInstance().getCurrentLanguage().getLocale());
            resources.updateConfiguration(configuration, displayMetrics);

            // Subclass setup runs only after sensors, EventBus and locale are in place, and never
            // when the process is not ready.
            onCreateByFrameworks(savedInstanceState);
        } else {
            mIsAppProcessReady = false;

            sLogger.e("FrameworksActivity onCreate but app process is not launched");

            // Lets the application handle a restart after a native crash or low-memory kill
            // instead of running this activity in a half-initialised process.
            FrameworksApplication.getInstance().onAppProcessNativeCrashedOrLowMemoryKilled();

            // Calls super.finish directly, skipping this class's finish override, so the
            // all-activities-destroyed callback is not triggered from this path.
            super.finish();
        }
    }

    @CallSuper
    protected void onCreateBefore(Bundle savedInstanceState) {
        // Do nothing
    }

    @CallSuper
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        sLogger.d(getClass().getSimpleName() + " onCreateByFrameworks()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(getClass().getSimpleName());
        // Language is re-synced on every resume and configuration change, not just at creation.
        syncLanguage();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        syncLanguage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    protected final void onDestroy() {
        sLogger.d(getClass().getSimpleName() + " onDestroy()");

        if (mIsAppProcessReady) {
            onDestroyByFrameworks();

            // 隐藏全局Toast
            hideToast();

            // 隐藏全局Loading弹窗
            hideLoading();
            // Drops the caller's cancel listener so the reused dialog no longer holds it after the
            // activity is gone.
            if (mLoadingDialog != null) {
                mLoadingDialog.setOnCancelListener(null);
            }

            // 解注册eventbus
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }

            // 取消注册方向监听
            if (mSensorManager != null && mOrientationListener != null) {
                mSensorManager.unregisterListener(mOrientationListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
                mSensorManager.unregisterListener(mOrientationListener, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
                // The listener is nulled but the field reset below happens even if no listener was
                // registered.
                mOrientationListener = null;
            }
            mSensorManager = null;
        }

        // Runs whether or not the process was ready, because setScreenAlwaysWaked does not depend
        // on onCreate's setup.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        mWakeLock = null;

        super.onDestroy();
    }

    @CallSuper
    protected void onDestroyByFrameworks() {
        sLogger.d(getClass().getSimpleName() + " onDestroyByFrameworks()");
    }

    private void syncLanguage() {
        LanguageManager.getInstance().syncLanguage();
    }

    /*=============== Toast相关接口 ===============*/

    /**
     * 调用方在主线程使用时默认会在同步调用，如果在子线程调用，会被自动抛到主线程调用
     */
    public void showToast(final InstaToast toast) {
        // On the main thread the toast is shown synchronously; from any other thread it is posted
        // with runOnUiThread and shown later.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            showToastSafelyWithMarginTop(toast, getDefaultToastTop());
        } else {
            runOnUiThread(() -> showToastSafelyWithMarginTop(toast, getDefaultToastTop()));
        }
    }

    public void showToast(String text) {
        showToast(new InstaToast().setType(InstaToast.Type.Info).setInfoText(text));
    }

    public void showToast(String text, InstaToast.Type infoToast) {
        showToast(new InstaToast().setType(infoToast).setInfoText(text));
    }

    /**
     * 调用方在主线程使用时默认会在同步调用，如果在子线程调用，会被自动抛到主线程调用
     */
    public void showToast(final InstaToast toast, final int marginTop) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            showToastSafelyWithMarginTop(toast, marginTop);
        } else {
            runOnUiThread(() -> showToastSafelyWithMarginTop(toast, marginTop));
        }
    }

    private void showToastSafelyWithMarginTop(InstaToast toast, int marginTop) {
        // Toasts requested while the activity is finishing or destroyed are dropped with only a
        // log line.
        if (isFinishing() || isDestroyed()) {
            sLogger.e("show toast error for activity finishing or destroyed");
            return;
        }

        Window window = getWindow();
        // Showing a popup window needs a decor view that is attached and has a window token;
        // before that, the request is dropped.
        if (window == null || window.getDecorView() == null || window.getDecorView().getWindowToken() == null) {
            sLogger.e("show toast error for window or decor view or window token is null");
            return;
        }

        // marginTop is applied only when the popup is first created; while it exists, calls with a
        // different margin just add the toast to the already placed popup.
        if (mToastPopupWindow == null) {
            mToastPopupWindow = new ToastPopupWindow(this, getAirToastTheme());

            // 以android.R.id.content作为父View，顶部对齐
            View parentView = window.getDecorView().findViewById(android.R.id.content);
            mToastPopupWindow.showAtLocation(parentView, Gravity.TOP, 0, marginTop);
        }
        mToastPopupWindow.add(toast);
    }

    /**
     * 调用方在主线程使用时默认会在同步调用，如果在子线程调用，会被自动抛到主线程调用
     */
    public void hideToast() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            hideToastSafely();
        } else {
            runOnUiThread(() -> hideToastSafely());
        }
    }

    /**
     * Removes every queued toast, dismisses the popup and clears the field, so the next showToast
     * recreates it at the requested margin.
     */
    private void hideToastSafely() {
        if (mToastPopupWindow != null) {
            mToastPopupWindow.removeAll();
            mToastPopupWindow.dismiss();
            mToastPopupWindow = null;
        }
    }

    /**
     * 调用方在主线程使用时默认会在同步调用，如果在子线程调用，会被自动抛到主线程调用
     */
    public void hideToast(InstaToast toast) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            hideToastSafely(toast);
        } else {
            runOnUiThread(() -> hideToastSafely(toast));
        }
    }

    /**
     * No-op when no popup exists; the toast is removed from the queue without dismissing the
     * popup.
     */
    private void hideToastSafely(InstaToast toast) {
        if (mToastPopupWindow != null) {
            mToastPopupWindow.remove(toast);
        }
    }

    /**
     * 调用方在主线程使用时默认会在同步调用，如果在子线程调用，会被自动抛到主线程调用
     */
    public void refreshToast(InstaToast toast) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            refreshToastSafely(toast);
        } else {
            runOnUiThread(() -> refreshToastSafely(toast));
        }
    }

    private void refreshToastSafely(InstaToast toast) {
        if (mToastPopupWindow != null) {
            mToastPopupWindow.refresh(toast);
        }
    }

    /**
     * Places toasts 56dp from the top, plus the status bar when it is visible. For example, if
     * dp2px(56) gives 168 px and the status bar is 72 px, a non-fullscreen activity uses 240 and a
     * fullscreen one uses 168.
     */
    private int getDefaultToastTop() {
        if (isFullScreen()) {
            return FrameworksSystemUtils.dp2px(56.0F);
        } else {
            return FrameworksSystemUtils.dp2px(56.0F) + FrameworksSystemUtils.getStatusBarHeight();
        }
    }

    /**
     * 调整Air Toast的主题
     */
    public InstaToast.ToastTheme getAirToastTheme() {
        // Subclasses override this to pick the theme; it is read only when the popup is first
        // created.
        return InstaToast.ToastTheme.dark;
    }

    /*=============== Dialog相关接口 ===============*/

    public void showLoading() {
        // Not cancelable and with no cancel listener.
        showLoading(false, null);
    }

    public void showLoading(final boolean canCancel, final DialogInterface.OnCancelListener cancelListener) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            showLoadingSafely(canCancel, cancelListener);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoadingSafely(canCancel, cancelListener);
                }
            });
        }
    }

    private void showLoadingSafely(final boolean canCancel, final DialogInterface.OnCancelListener cancelListener) {
        if (isFinishing() || isDestroyed()) {
            sLogger.e("show loading error for activity finishing or destroyed");
            return;
        }

        // Window flags are chosen from isFullScreen at first creation only; a later fullscreen
        // change does not update the reused dialog.
        if (mLoadingDialog == null) {
            mLoadingDialog = new Dialog(FrameworksActivity.this, R.style.dialog_loading);
            View view = LayoutInflater.from(FrameworksActivity.this).inflate(R.layout.dialog_loading, null);
            mLoadingDialog.setContentView(view);
            WindowManager.LayoutParams attributes = mLoadingDialog.getWindow().getAttributes();
            if (isFullScreen()) {
                mLoadingDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // Matches the activity's immersive fullscreen flags so showing the dialog does not
                // bring back the system bars; otherwise the dialog window fills the screen.
                attributes.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            } else {
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            }
            mLoadingDialog.getWindow().setAttributes(attributes);
        }

        TextView loadingTv = mLoadingDialog.findViewById(R.id.loading_text);
        // Text is cleared on every call, even when the dialog is already showing.
        loadingTv.setText("");

        // Cancelability and the cancel listener are applied only when the dialog is not yet
        // showing; a second call while it is visible keeps the first call's settings.
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.setCancelable(canCancel);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.setOnCancelListener(cancelListener);
            mLoadingDialog.show();
        }
    }

    public void hideLoading() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            hideLoadingSafely();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoadingSafely();
                }
            });
        }
    }

    /**
     * Only dismisses; the dialog object and its listener are kept for reuse.
     */
    private void hideLoadingSafely() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    public void updateLoadingText(String loadingText) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            updateLoadingTextSafely(loadingText);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateLoadingTextSafely(loadingText);
                }
            });
        }
    }

    /**
     * Public and does no thread hop itself, unlike updateLoadingText. It only updates a showing
     * dialog, so text set before showLoading is lost because showLoadingSafely clears it.
     */
    public void updateLoadingTextSafely(String text) {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            TextView loadingTv = mLoadingDialog.findViewById(R.id.loading_text);
            loadingTv.setText(text);
        }
    }

    /*=============== Activity前后台相关接口 ===============*/

    /**
     * 标识当前Activity是否在前台
     *
     * @param mActivityForeground 是否在前台
     */
    public void setActivityForeground(boolean mActivityForeground) {
        // The application's activity tracker sets it as the activity resumes and pauses.
        this.mIsActivityForeground = mActivityForeground;
    }

    public boolean isActivityForeground() {
        return mIsActivityForeground;
    }

    /**
     * The activity itself; MVP views built on this class override it.
     */
    public Context getContext() {
        return this;
    }

    /*=============== 控制onCreate默认被调用的方法 ===============*/

    /**
     * @param isFullScreen true: 进入Activity全屏模式 false: 退出Activity全屏模式(默认)
     */
    protected void setFullScreen(boolean isFullScreen) {
        // Sets or clears FLAG_FULLSCREEN, which isFullScreen reads. Toast placement and new
        // loading dialogs follow it; clearing leaves the immersive system UI flags as they were.
        Window window = getWindow();
        if (isFullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            window.setAttributes(attributes);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * @return 当前是否是全屏模式
     */
    public boolean isFullScreen() {
        // Bit test on the window flags: true only when the FLAG_FULLSCREEN bit is set, whatever
        // the other flags are.
        return (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) ==
                WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    @SuppressLint("InvalidWakeLockTag")
    public void setScreenAlwaysWaked(boolean flag) {
        // When the application keeps the screen awake globally this method does nothing, including
        // for flag false.
        if (FrameworksApplication.getInstance().isScreenAlwaysWaked()) {
            return;
        }
        if (flag) {
            PowerManager pm = (PowerManager) getApplication().getSystemService(POWER_SERVICE);
            if (mWakeLock == null) {
                // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness, and
                // ON_AFTER_RELEASE resets the user-activity timer on release so the screen does
                // not go dark immediately. The tag is this activity's toString, which differs per
                // instance.
                mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, toString());
            }
            // Wake locks are reference-counted by default, so acquiring an already-held lock again
            // would need a matching extra release; the check keeps a single hold.
            if (!mWakeLock.isHeld()) {
                mWakeLock.acquire();
            }
        } else {
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            mWakeLock = null;
        }
    }

    /**
     * Only the two portrait orientations are applied here; landscape results still reach this
     * hook, but they take effect only if a subclass override requests them.
     */
    protected void onChangeOrientation(int currentOrientation, int newOrientation) {
        if (newOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT ||
                newOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            // NOTE: 默认只应用竖屏和反向竖屏，横屏方向交由子类处理
            setRequestedOrientation(newOrientation);
        }
    }

    @Override
    public void finish() {
        super.finish();

        // Runs after the activity has been asked to finish. When fewer than two activities are
        // launched and launchMainActivityOnFinish returns true, the configuration is told that all
        // activities are gone.
        if (FrameworksApplication.getInstance().getLaunchedActivityCount() < 2 &&
                launchMainActivityOnFinish()) {
            // 当前启动的Activity不足2个时，通知所有Activity已销毁
            FrameworksApplication.getInstance().getFrameworksConfig().onAllActivityDestroyed(FrameworksActivity.this);
        }
    }

    /**
     * 覆写这个方法返回false来控制finish Activity时是否启动main Activity
     */
    protected boolean launchMainActivityOnFinish() {
        return true;
    }

    /**
     * Turns raw accelerometer and magnetometer events into a requested screen orientation and
     * passes changes to onChangeOrientation.
     */
    private class OrientationListener implements SensorEventListener {

        /**
         * Hold the latest reading of each sensor; each event replaces the reference with that
         * event's values array rather than copying it.
         */
        private float[] mAccelerometerValues = new float[3];
        private float[] mMagneticFieldValues = new float[3];

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                mMagneticFieldValues = event.values;
            }

            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                mAccelerometerValues = event.values;
            }

            // Recalculates on every event from either sensor, using the newest stored reading of
            // the other.
            updateOrientation();
        }

        private void updateOrientation() {
            int orientation = calculateOrientation();
            int currentOrientation = FrameworksActivity.this.getRequestedOrientation();
            // The hook fires only when the computed orientation differs from the currently
            // requested one.
            if (currentOrientation != orientation) {
                onChangeOrientation(currentOrientation, orientation);
            }
        }

        private int calculateOrientation() {
            // 获取是否开启了自动旋转
            int autoFlag;
            try {
                // With auto-rotate off, or the setting missing, the result is always portrait, so
                // the sensors cannot rotate the screen.
                autoFlag = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
            if (autoFlag == 0) {
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }

            float[] values = new float[3];
            float[] R = new float[9];
            // Builds the device rotation matrix from the latest gravity and magnetic readings;
            // getOrientation then fills azimuth, pitch and roll in radians.
            SensorManager.getRotationMatrix(R, null, mAccelerometerValues, mMagneticFieldValues);
            SensorManager.getOrientation(R, values);
            // 转换为角度
            values[1] = (float) Math.toDegrees(values[1]);
            values[2] = (float) Math.toDegrees(values[2]);

            int currentOrientation = FrameworksActivity.this.getRequestedOrientation();

            int orientation = currentOrientation;
            // The axis with the larger tilt decides portrait versus landscape, and it must exceed
            // 45 degrees or the current orientation is kept. For example, pitch 60 and roll -10
            // gives reverse portrait; pitch 20 and roll -70 gives landscape; pitch 30 and roll 20
            // keeps the current one.
            if (Math.abs(values[1]) >= Math.abs(values[2])) {
                if (Math.abs(values[1]) > 45) {
                    if (values[1] > 0) {
                        // 反向竖屏
                        if (FrameworksActivity.this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                        }
                    } else {
                        // 正向竖屏
                        if (FrameworksActivity.this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        }
                    }
                }
            } else {
                if (Math.abs(values[2]) > 45) {
                    if (values[2] > 0) {
                        // 反向横屏
                        if (currentOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                        }
                    } else {
                        // 正向横屏
                        if (currentOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        }
                    }
                }
            }

            return orientation;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }
}
