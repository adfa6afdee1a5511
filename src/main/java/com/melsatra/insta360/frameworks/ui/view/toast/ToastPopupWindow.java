/*
 * Shows a vertical RecyclerView of toasts in a sub-panel popup window and caps it at
 * AIR_TOAST_SIZE entries. add and addAndRemove pass toasts to ToastAdapter, then schedule timed
 * removal through ToastHandler, which carries only the toast's id and holds the adapter weakly.
 * Snackbar, Close and DisappearType.Never toasts get no timer; they leave through an explicit
 * remove or removeAll, by being displaced when the list is full, or, for Snackbar and Close,
 * through a tap on their icon.
 */
package com.melsatra.insta360.frameworks.ui.view.toast;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ToastPopupWindow extends PopupWindow {

    private static final Logger sLogger = Logger.getLogger(ToastPopupWindow.class);

    /**
     * Largest number of toasts kept at once; add swaps one out rather than grow past this.
     */
    private static final int AIR_TOAST_SIZE = 5;
    private static final long REMOVE_DELAY = 3000;

    private RecyclerView mRecyclerView;
    private ToastAdapter mAdapter;
    private ToastHandler mHandler;

    public ToastPopupWindow(Context context, InstaToast.ToastTheme theme) {
        // The focusable flag passed here is overridden by setFocusable(false) below.
        super(LayoutInflater.from(context).inflate(R.layout.popup_air_toast_list, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mRecyclerView = (RecyclerView) getContentView().findViewById(R.id.air_toast_recycler_view);
        // Width is chosen from the orientation at construction time only.
        mRecyclerView.setLayoutParams(getLayoutParams(context));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        mAdapter = new ToastAdapter(theme);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // The implicit Handler() constructor binds to the constructing thread's Looper, so delayed
        // removals run on that thread.
        mHandler = new ToastHandler(mAdapter);

        setOutsideTouchable(false);
        setFocusable(false);
        setTouchable(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
        } else {
            // setWindowLayoutType is not public before API 23, so call it through reflection
            try {
                Method method = PopupWindow.class.getDeclaredMethod("setWindowLayoutType", int.class);
                if (method != null) {
                    method.invoke(this, WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
                }
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    private LinearLayout.LayoutParams getLayoutParams(Context context) {
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // A fixed 344dp width in landscape; full width otherwise.
            return new LinearLayout.LayoutParams(FrameworksSystemUtils.dp2px(344), LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    public void add(InstaToast instaToast) {
        // Example: with five toasts shown, a sixth goes through removeMostPosibilityAndAdd, so the
        // count stays at five.
        if (mAdapter.getItemCount() < AIR_TOAST_SIZE) {
            mAdapter.add(instaToast);
        } else {
            mAdapter.removeMostPosibilityAndAdd(instaToast);
        }
        // A timer is scheduled in both branches, whether the toast was appended or swapped in.
        disappearIfNeed(instaToast);
    }

    private void disappearIfNeed(InstaToast instaToast) {
        if (instaToast.getType() != InstaToast.Type.Snackbar && instaToast.getType() != InstaToast.Type.Close &&
                instaToast.getDisappearType() == InstaToast.DisappearType.Future) {
            Message message = Message.obtain();
            message.what = ToastHandler.KEY_REMOVE_AIR_TOAST;
            // The id, not the object, travels in the message, so if the toast is already gone the
            // later remove(int) finds nothing and changes nothing.
            message.arg1 = instaToast.getId();
            long duration = instaToast.getDuration();
            // Example: duration -1 gives 3000 ms; setDuration(5000) gives 5000 ms.
            mHandler.sendMessageDelayed(message, duration == -1 ? REMOVE_DELAY : duration);
        }
    }

    public void addAndRemove(InstaToast instaToast, InstaToast remove) {
        // Adds first and then removes, without checking AIR_TOAST_SIZE.
        mAdapter.add(instaToast);
        mAdapter.remove(remove);
        disappearIfNeed(instaToast);
    }

    public void remove(InstaToast instaToast) {
        // Any pending timed message for this toast stays queued and later finds no matching id.
        mAdapter.remove(instaToast);
    }

    public void removeAll() {
        mAdapter.removeAll();
    }

    public void refresh(InstaToast instaToast) {
        mAdapter.refresh(instaToast);
    }

    public static class ToastHandler extends Handler {

        public static final int KEY_REMOVE_AIR_TOAST = 101;

        /**
         * Held weakly so queued delayed messages do not keep the adapter reachable; once it is
         * collected, messages are dropped.
         */
        private WeakReference<ToastAdapter> mAdapter;

        public ToastHandler(ToastAdapter adapter) {
            mAdapter = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Other message codes are only passed to super.
            if (msg.what == KEY_REMOVE_AIR_TOAST && mAdapter.get() != null) {
                mAdapter.get().remove(msg.arg1);
            }
        }
    }
}
