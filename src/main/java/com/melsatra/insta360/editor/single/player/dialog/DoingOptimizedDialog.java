/*
 * Shows a full-screen progress dialog that the user cannot dismiss. Its title is a base text
 * followed by one to three dots, and the dot count changes every DOT_COUNT_INTERVAL milliseconds.
 * A main-looper Handler drives the dots: onResume starts the cycle, each tick advances the count
 * and redraws, and onStop removes it. The Type decides whether the description and cancel button
 * are shown, and a cancel tap is passed to the registered listener. updateUI reads the views bound
 * in onCreateView, so it must only run after the view exists.
 */
package com.melsatra.insta360.editor.single.player.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.melsatra.insta360.editor.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class DoingOptimizedDialog extends DialogFragment {

    /**
     * Milliseconds between dot changes, and also the delay before the first change after onResume.
     */
    private static final int DOT_COUNT_INTERVAL = 750;     // 动态点变化间隔

    public enum Type {
        DoingOptimized,     // 正在优化
        Canceling,          // 正在取消
    }

    public interface IDoingOptimizedCancelClickListener {
        void onCancelClick();
    }

    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Type mType = Type.DoingOptimized;

    private TextView mTitle;
    private TextView mDescription;
    private TextView mCancelBtn;

    private String mBaseTitle;
    private int dotCount = 1;

    private IDoingOptimizedCancelClickListener mDoingOptimizedCancelClickListener;

    private Runnable mDotRunnable = new Runnable() {
        @Override
        public void run() {
            // Cycles 1 → 2 → 3 → 1: with dotCount 3, (3 % 3) + 1 gives 1.
            dotCount = (dotCount % 3) + 1;
            updateUI();
            // Reposting itself keeps the loop alive until onStop removes it.
            mHandler.postDelayed(this, DOT_COUNT_INTERVAL);
        }
    };

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DoingOptimizedDialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Cancelable is turned off on both the dialog and the fragment, so the back key and
        // outside taps leave it open and only code can close it.
        setCancelable(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Hides the navigation bar in immersive-sticky mode, and the match-parent size makes the
        // dialog fill the window.
        lp.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_player_setting_doing_optimized, container, false);
        mTitle = view.findViewById(R.id.dialog_doing_optimized_title);
        mDescription = view.findViewById(R.id.dialog_doing_optimized_description);
        mCancelBtn = view.findViewById(R.id.dialog_doing_optimized_cancel_btn);
        // With no listener set, a tap does nothing.
        mCancelBtn.setOnClickListener(v -> {
            if (mDoingOptimizedCancelClickListener != null) {
                mDoingOptimizedCancelClickListener.onCancelClick();
            }
        });

        // Draws the initial state at once, so the title and buttons match mType before the first
        // dot tick.
        updateUI();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Removing first means repeated onResume calls never queue a second loop.
        mHandler.removeCallbacks(mDotRunnable);
        mHandler.postDelayed(mDotRunnable, DOT_COUNT_INTERVAL);
    }

    @Override
    public void onStop() {
        // Stops the loop while the dialog is not visible; it restarts on the next onResume.
        mHandler.removeCallbacks(mDotRunnable);
        super.onStop();
    }

    public void updateUI() {
        // 更新标题
        char[] dots = new char[dotCount];
        // A new char array is filled with '\0', so replacing those characters with '.' gives
        // dotCount dots, e.g. 2 → "..".
        mTitle.setText(mBaseTitle + new String(dots).replace('\0', '.'));

        // 更新文案
        switch (mType) {
            case DoingOptimized:
                mDescription.setText(FrameworksStringUtils.getInstance().getString(R.string.player_setting_doing_optimized_description));
                mDescription.setVisibility(View.VISIBLE);

                mCancelBtn.setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
                mCancelBtn.setVisibility(View.VISIBLE);
                break;
            case Canceling:
                // Canceling hides both, leaving only the animated title.
                mDescription.setVisibility(View.GONE);
                mCancelBtn.setVisibility(View.GONE);
                break;
        }
    }

    public void setBaseTitle(String title) {
        mBaseTitle = title;
    }

    /**
     * Only Canceling replaces the base title. The views are not refreshed here, so the change
     * shows at the next dot tick or when the view is created.
     */
    public void setType(Type type) {
        mType = type;
        switch (mType) {
            case Canceling:
                mBaseTitle = FrameworksStringUtils.getInstance().getString(R.string.canceling);
                break;
        }
    }

    public void setOnDoingOptimizedCancelClickListener(IDoingOptimizedCancelClickListener doingOptimizedCancelClickListener) {
        mDoingOptimizedCancelClickListener = doingOptimizedCancelClickListener;
    }

}
