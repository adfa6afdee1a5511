/*
 * A full-width popup whose content is rebuilt from its flags on every showAtLocation: the caller
 * sets which items show and their states, then shows it. A switch writes its new value into its
 * own flag before calling the listener, so the next show starts from it; an action only calls the
 * listener and leaves the flags to the caller's setters. Rotation, purple removal and delete have
 * no visibility flag and are always present. The download-from-camera item appears only while its
 * status is not DOWNLOADED and is the one item updated in place after showing.
 */
package com.melsatra.insta360.editor.single.player;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360.editor.R;

/**
 * Settings panel of the older players: a column of switches and actions, built when shown from
 * the flags set before. A switch flips its own flag and then tells the listener; an action only
 * tells the listener.
 */
public class PlayerSettingPopupWindow extends PopupWindow {

    /**
     * DOWNLOADED, the default, leaves the download item out; UNDOWNLOADED makes a tap call the
     * listener; DOWNLOADING shows progress and ignores taps.
     */
    public enum CameraWorkDownloadStatus {
        UNDOWNLOADED, DOWNLOADING, DOWNLOADED
    }

    /** Every callback has an empty default: each player listens to the items it shows. */
    public interface IPlayerSettingChanged {
        default void onVRModeClicked() {}
        default void onLutChanged(boolean on) {}
        default void onLogoChanged(boolean on) {}
        default void onAntiShakeClicked() {}
        default void onDirectionalAntiShakeClicked() {}
        default void onRemovePurpleChanged(boolean on) {}
        default void onDeleteClicked() {}
        default void onDownloadCameraWorkClicked() {}
        default void onOffsetOptimizeChanged(boolean on) {}
        default void onDashBoardClicked() {}
        default void onShellStitchClicked(boolean on) {}
        default void onTutorialClicked() {}
        default void onClearAllFreeCaptureClicked() {}
        default void onDrifterOptimizeClicked() {}
        default void onFileInfoClicked() {}
        default void onHDRChanged(boolean on) {}
        default void onSeamlessChanged(boolean on) {}
        default void onRotationChanged(boolean on) {}
        default void onGyroAutoChanged(boolean on) {}
    }

    /**
     * A no-op listener at the start, so taps on a panel shown before
     * setPlayerSettingChangedListener reach empty methods.
     */
    private IPlayerSettingChanged mListener = new IPlayerSettingChanged() {};

    /**
     * Current on/off states; the panel reads them only while being built, and switch taps write
     * them back.
     */
    private boolean mAntiShakeOn, mDirectionalAntiShakeOn, mOffsetOptimizeOn, mShellStitchOn, mLutOn, mLogoOn,
            mDrifferOptimizeOn, mHDROn, mSeamlessOn, mRotationOn, mAutoFixOn, mRemovePurpleOn;
    /**
     * When false the seamless switch still shows its state but is disabled; starts true.
     */
    private boolean mSeamlessEnabled = true;
    /**
     * All start false, so each of these items stays hidden until its setter turns it on.
     */
    private boolean mAntiShakeVisible, mDirectionalAntiShakeVisible, mOffsetOptimizeVisible, mShellStitchVisible,
            mLutVisible, mLogoVisible, mVRModeVisible, mClearAllFreeCaptureVisible, mFileInfoVisible, mHDRVisible,
            mTutorialVisible, mDrifferOptimizeVisible, mDashBoardVisible, mSeamlessVisible, mAutoFixVisible;
    /**
     * Null means the default clear-all label is used.
     */
    private String mClearAllFreeCaptureText;
    private CameraWorkDownloadStatus mDownloadStatus = CameraWorkDownloadStatus.DOWNLOADED;
    /**
     * Formatted into the label while the status is DOWNLOADING.
     */
    private int mDownloadProgress;
    /**
     * Download item of the most recently built panel, or null when that panel had none; status and
     * progress setters update it directly.
     */
    private TextView mDownloadView;

    public PlayerSettingPopupWindow() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // With a background drawable set, outside touch and focus let a tap outside, or the back
        // key, dismiss the popup.
        setOutsideTouchable(true);
        setFocusable(true);
        // The 0xCC alpha makes the black background about 80% opaque.
        setBackgroundDrawable(new ColorDrawable(0xCC000000));
    }

    public void setPlayerSettingChangedListener(IPlayerSettingChanged listener) {
        mListener = listener;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Because the content is built here, setter calls made while the popup is open apply only
        // at the next show, apart from the download item.
        setContentView(buildPanel(parent.getContext()));
        super.showAtLocation(parent, gravity, x, y);
    }

    private LinearLayout buildPanel(Context context) {
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        if (mAntiShakeVisible) {
            // Anti-shake is an action that adds a check mark to its label when on; a tap does not
            // change mAntiShakeOn, so the caller must set it before the next show.
            addAction(panel, context.getString(R.string.player_setting_anti_shake) + (mAntiShakeOn ? " \u2713" : ""),
                    () -> mListener.onAntiShakeClicked());
        }
        if (mDirectionalAntiShakeVisible) {
            addAction(panel, context.getString(R.string.player_setting_directional_anti_shake)
                    + (mDirectionalAntiShakeOn ? " \u2713" : ""), () -> mListener.onDirectionalAntiShakeClicked());
        }
        if (mAutoFixVisible) {
            addSwitch(panel, context.getString(R.string.player_setting_auto_fix), mAutoFixOn, on -> {
                mAutoFixOn = on;
                mListener.onGyroAutoChanged(on);
            });
        }
        // Rotation has no visibility flag and always shows.
        addSwitch(panel, context.getString(R.string.player_setting_rotation), mRotationOn, on -> {
            mRotationOn = on;
            mListener.onRotationChanged(on);
        });
        if (mHDRVisible) {
            addSwitch(panel, context.getString(R.string.player_setting_hdr), mHDROn, on -> {
                mHDROn = on;
                mListener.onHDRChanged(on);
            });
        }
        if (mSeamlessVisible) {
            CheckBox seamless = addSwitch(panel, context.getString(R.string.player_setting_seamless), mSeamlessOn, on -> {
                mSeamlessOn = on;
                mListener.onSeamlessChanged(on);
            });
            // Disabled when mSeamlessEnabled is false; the checkbox still shows mSeamlessOn.
            seamless.setEnabled(mSeamlessEnabled);
        }
        if (mOffsetOptimizeVisible) {
            addSwitch(panel, context.getString(R.string.player_setting_offset_optimize), mOffsetOptimizeOn, on -> {
                mOffsetOptimizeOn = on;
                mListener.onOffsetOptimizeChanged(on);
            });
        }
        if (mShellStitchVisible) {
            addSwitch(panel, context.getString(R.string.player_setting_shell_stitch), mShellStitchOn, on -> {
                mShellStitchOn = on;
                // Passes the new state even though the callback is named as a click.
                mListener.onShellStitchClicked(on);
            });
        }
        if (mDrifferOptimizeVisible) {
            // The flag flips but the callback carries no value; the new state can be read through
            // isDrifferOptimizeOn.
            addSwitch(panel, context.getString(R.string.player_setting_drifter_optimize), mDrifferOptimizeOn, on -> {
                mDrifferOptimizeOn = on;
                mListener.onDrifterOptimizeClicked();
            });
        }
        if (mLutVisible) {
            addSwitch(panel, context.getString(R.string.player_setting_lut), mLutOn, on -> {
                mLutOn = on;
                mListener.onLutChanged(on);
            });
        }
        if (mLogoVisible) {
            addSwitch(panel, context.getString(R.string.player_setting_logo), mLogoOn, on -> {
                mLogoOn = on;
                mListener.onLogoChanged(on);
            });
        }
        addSwitch(panel, context.getString(R.string.player_setting_remove_purple), mRemovePurpleOn, on -> {
            mRemovePurpleOn = on;
            mListener.onRemovePurpleChanged(on);
        });
        if (mVRModeVisible) {
            addAction(panel, context.getString(R.string.player_setting_vr_mode), () -> mListener.onVRModeClicked());
        }
        if (mDashBoardVisible) {
            addAction(panel, context.getString(R.string.player_setting_dashboard), () -> mListener.onDashBoardClicked());
        }
        if (mClearAllFreeCaptureVisible) {
            // A label the caller set replaces the default one.
            addAction(panel, mClearAllFreeCaptureText != null ? mClearAllFreeCaptureText
                    : context.getString(R.string.player_setting_clear_all_free_capture),
                    () -> mListener.onClearAllFreeCaptureClicked());
        }
        if (mFileInfoVisible) {
            addAction(panel, context.getString(R.string.player_setting_file_info), () -> mListener.onFileInfoClicked());
        }
        if (mTutorialVisible) {
            addAction(panel, context.getString(R.string.player_setting_tutorial), () -> mListener.onTutorialClicked());
        }
        if (mDownloadStatus != CameraWorkDownloadStatus.DOWNLOADED) {
            // Added with an empty label that updateDownloadText fills in right after; a tap is
            // forwarded only while UNDOWNLOADED, so a tap during a download does nothing.
            mDownloadView = addAction(panel, "", () -> {
                if (mDownloadStatus == CameraWorkDownloadStatus.UNDOWNLOADED) {
                    mListener.onDownloadCameraWorkClicked();
                }
            });
            updateDownloadText();
        } else {
            // Cleared so later status updates do not touch the item of an older panel.
            mDownloadView = null;
        }
        // Delete always comes last.
        addAction(panel, context.getString(R.string.player_setting_delete), () -> mListener.onDeleteClicked());
        return panel;
    }

    private interface OnSwitch {
        void onSwitch(boolean on);
    }

    private CheckBox addSwitch(LinearLayout panel, String label, boolean on, OnSwitch onSwitch) {
        CheckBox box = new CheckBox(panel.getContext());
        box.setText(label);
        // Checked before the listener is attached, so setting the starting state sends no
        // callback.
        box.setChecked(on);
        box.setOnCheckedChangeListener((v, checked) -> onSwitch.onSwitch(checked));
        panel.addView(box);
        return box;
    }

    private TextView addAction(LinearLayout panel, String label, Runnable onClick) {
        TextView view = new TextView(panel.getContext());
        view.setText(label);
        // Padding is in pixels, not dp.
        view.setPadding(24, 24, 24, 24);
        view.setOnClickListener(v -> onClick.run());
        panel.addView(view);
        return view;
    }

    private void updateDownloadText() {
        // With no panel built yet, or a last panel without a download item, there is nothing to
        // update; the status still applies at the next show.
        if (mDownloadView == null) {
            return;
        }
        // A status set to DOWNLOADED while the popup is open hides the item in place rather than
        // rebuilding the panel.
        mDownloadView.setVisibility(mDownloadStatus == CameraWorkDownloadStatus.DOWNLOADED ? View.GONE : View.VISIBLE);
        Context context = mDownloadView.getContext();
        // DOWNLOADING formats the progress into its label, e.g. 40 into
        // player_setting_downloading; any other status shows the download prompt.
        mDownloadView.setText(mDownloadStatus == CameraWorkDownloadStatus.DOWNLOADING
                ? context.getString(R.string.player_setting_downloading, mDownloadProgress)
                : context.getString(R.string.player_setting_download_from_camera));
    }

    /**
     * Takes effect at once only on a panel built with a download item; a panel built while
     * DOWNLOADED gets the item at the next show.
     */
    public void setDownloadFromCameraStatus(CameraWorkDownloadStatus status) {
        mDownloadStatus = status;
        updateDownloadText();
    }

    public void setDownloadFromCameraProgress(int progress) {
        mDownloadProgress = progress;
        updateDownloadText();
    }

    /**
     * Getters exist only for anti-shake, directional anti-shake and drifter optimize; the panel
     * itself never changes the first two.
     */
    public boolean isAntiShakeOn() { return mAntiShakeOn; }
    public void setAntiShakeOn(boolean on) { mAntiShakeOn = on; }
    public boolean isDirectionalAntiShakeOn() { return mDirectionalAntiShakeOn; }
    public void setDirectionalAntiShakeOn(boolean on) { mDirectionalAntiShakeOn = on; }
    public boolean isDrifferOptimizeOn() { return mDrifferOptimizeOn; }
    public void setDrifferOptimizeOn(boolean on) { mDrifferOptimizeOn = on; }
    public void setOffsetOptimizeOn(boolean on) { mOffsetOptimizeOn = on; }
    public void setShellStitchOn(boolean on) { mShellStitchOn = on; }
    public void setLutOn(boolean on) { mLutOn = on; }
    public void setLogoOn(boolean on) { mLogoOn = on; }
    public void setHDROn(boolean on) { mHDROn = on; }
    public void setSeamlessOn(boolean on) { mSeamlessOn = on; }
    public void setSeamlessEnabled(boolean enabled) { mSeamlessEnabled = enabled; }
    public void setRotationOn(boolean on) { mRotationOn = on; }
    public void setAutoFixOn(boolean on) { mAutoFixOn = on; }
    public void setClearAllFreeCaptureText(String text) { mClearAllFreeCaptureText = text; }

    /**
     * Visibility setters take effect at the next show.
     */
    public void setAntiShakeVisibility(boolean visible) { mAntiShakeVisible = visible; }
    public void setDirectionalAntiShakeVisibility(boolean visible) { mDirectionalAntiShakeVisible = visible; }
    public void setOffsetOptimizeVisibility(boolean visible) { mOffsetOptimizeVisible = visible; }
    public void setShellStitchVisibility(boolean visible) { mShellStitchVisible = visible; }
    public void setLutVisibility(boolean visible) { mLutVisible = visible; }
    public void setLogoVisibility(boolean visible) { mLogoVisible = visible; }
    public void setVRModeVisibility(boolean visible) { mVRModeVisible = visible; }
    public void setClearAllFreeCaptureVisibility(boolean visible) { mClearAllFreeCaptureVisible = visible; }
    public void setFileInfoVisibility(boolean visible) { mFileInfoVisible = visible; }
    public void setHDRVisibility(boolean visible) { mHDRVisible = visible; }
    public void setTutorialVisibility(boolean visible) { mTutorialVisible = visible; }
    public void setDrifferOptimizeItemVisible(boolean visible) { mDrifferOptimizeVisible = visible; }
    public void setDashBoardItemVisibility(boolean visible) { mDashBoardVisible = visible; }
    public void setSeamlessVisibility(boolean visible) { mSeamlessVisible = visible; }
    public void setAutoFixVisibility(boolean visible) { mAutoFixVisible = visible; }
}
