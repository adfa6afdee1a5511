/*
 * Shows a stacked list of toasts in a dialog that takes no focus and does not block touches,
 * drawing them in a RecyclerView backed by a ToastAdapter. Toasts enter through add or
 * addAndRemove. Those with a Future disappear type get a delayed removal message sent to a
 * ToastHandler that wraps the same adapter. An adapter data observer dismisses the dialog once the
 * list is empty. Dismissal calls release, then notifies each extra dismiss listener and clears
 * them. After release the handler and adapter are null, so the list methods must not be called
 * again.
 */
package com.melsatra.insta360.editor.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.editor.R;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.ui.view.toast.ToastAdapter;
import com.melsatra.insta360.frameworks.ui.view.toast.ToastPopupWindow;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import java.util.HashSet;
import java.util.Iterator;

public class ToastDialog extends Dialog {

    private static final Logger sLogger = Logger.getLogger(ToastDialog.class);

    private ToastPopupWindow.ToastHandler mHandler;
    private ToastAdapter mAdapter;

    /**
     * Extra dismiss listeners, called after the dialog's own dismiss handling. Because this is a
     * HashSet, adding one listener twice keeps a single entry, and the call order is not defined.
     */
    private HashSet<OnDismissListener> mDismissListenerArraySet = new HashSet<>();

    /**
     * Delay in milliseconds used when a toast's duration is -1.
     */
    private static final long REMOVE_DELAY = 3000;
    /**
     * Most toasts add keeps in the list; at this count add hands the new toast to
     * removeMostPosibilityAndAdd instead of appending it.
     */
    private static final int AIR_TOAST_SIZE = 5;

    /**
     * Only change, range-removal and move events are checked, so inserting toasts never triggers a
     * dismiss.
     */
    private final RecyclerView.AdapterDataObserver mObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            checkIsNeedDismiss();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            checkIsNeedDismiss();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            checkIsNeedDismiss();
        }
    };

    /**
     * Does nothing after release, because mAdapter is null by then; otherwise an empty list closes
     * the dialog.
     */
    private void checkIsNeedDismiss() {
        if (mAdapter == null) {
            return;
        }

        if (mAdapter.getItemCount() == 0) {
            dismiss();
        }
    }



    public ToastDialog(Context context, InstaToast.ToastTheme theme) {
        super(context);

        View air_toast_list_root = LayoutInflater.from(context).inflate(R.layout.popup_air_toast_list, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setContentView(air_toast_list_root, layoutParams);

        RecyclerView recyclerView = air_toast_list_root.findViewById(R.id.air_toast_recycler_view);

        // Replaces the layout params from the inflated layout with a width that depends on
        // orientation.
        recyclerView.setLayoutParams(getLayoutParams(context));
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        mAdapter = new ToastAdapter(theme);
        recyclerView.setAdapter(mAdapter);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The handler wraps the same adapter, so delayed removal messages act on the list shown
        // here.
        mHandler = new ToastPopupWindow.ToastHandler(mAdapter);

        mAdapter.registerAdapterDataObserver(mObserver);

        // release runs before the extra listeners, so they see a dialog whose list is already
        // cleared and detached.
        setOnDismissListener(dialog -> {
            sLogger.d("dismiss invoke");
            release();

            Iterator<OnDismissListener> onDismissListenerIterator = mDismissListenerArraySet.iterator();
            while (onDismissListenerIterator.hasNext()) {
                OnDismissListener onDismissListener = onDismissListenerIterator.next();
                onDismissListener.onDismiss(ToastDialog.this);
            }
            // Clearing means each registered listener fires at most once for this dialog.
            clearAllDismissListener();
        });

        setCanceledOnTouchOutside(false);

        // 去除默认弹窗阴影和透明度
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.getDecorView().setPadding(0, 0, 0, 0);
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            window.setLayout(-1, -2);
            // NOT_FOCUSABLE together with NOT_TOUCH_MODAL lets key input and touches outside the
            // dialog reach the window behind it.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

            WindowManager.LayoutParams layoutParametersImmersive = window.getAttributes();
            if (layoutParametersImmersive != null) {
                layoutParametersImmersive.dimAmount = 0F;

                // 设置出现位置
                layoutParametersImmersive.gravity = Gravity.TOP;

            }
        }
    }

    private LinearLayout.LayoutParams getLayoutParams(Context context) {
        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the list is a fixed 344dp wide instead of full width.
            return new LinearLayout.LayoutParams(FrameworksSystemUtils.dp2px(344), LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }


    public void add(InstaToast toast) {
        // Example: with 4 toasts the new one is appended; with 5 the adapter's replace path is
        // used.
        if (mAdapter.getItemCount() < AIR_TOAST_SIZE) {
            mAdapter.add(toast);
        } else {
            mAdapter.removeMostPosibilityAndAdd(toast);
        }

        disappearIfNeed(toast);
    }

    private void disappearIfNeed(InstaToast toast) {
        // Snackbar and Close toasts never get a timed removal, whatever their disappear type.
        if ((toast.getType() != InstaToast.Type.Snackbar) &&
                (toast.getType() != InstaToast.Type.Close)) {
            // 根据DisappearType判断是否是过一段时间消失
            if (toast.getDisappearType() == InstaToast.DisappearType.Future) {
                // 发送消息让消息在指定时间后消失
                Message message = Message.obtain();
                message.what = ToastPopupWindow.ToastHandler.KEY_REMOVE_AIR_TOAST;
                // The toast id goes in arg1 so the handler can find which toast to remove.
                message.arg1 = toast.getId();
                long milli = toast.getDuration();
                // Example: a duration of -1 waits 3000 ms, and a duration of 1500 waits 1500 ms.
                long delay = (milli == -1) ? REMOVE_DELAY : milli;
                mHandler.sendMessageDelayed(message, delay);
            }
        }
    }

    public void addDismissListener(OnDismissListener onDismissListener) {
        mDismissListenerArraySet.add(onDismissListener);
    }

    public void removeDismissListener(OnDismissListener onDismissListener) {
        mDismissListenerArraySet.remove(onDismissListener);
    }

    public void clearAllDismissListener() {
        mDismissListenerArraySet.clear();
    }

    /**
     * Adds without the AIR_TOAST_SIZE check used by add, and only the added toast gets a timed
     * removal.
     */
    public void addAndRemove(InstaToast add, InstaToast remove) {
        mAdapter.add(add);
        mAdapter.remove(remove);

        disappearIfNeed(add);
    }

    public void remove(InstaToast remove) {
        mAdapter.remove(remove);
    }

    public void removeAll() {
        mAdapter.removeAll();
    }

    public void refresh(InstaToast toast) {
        mAdapter.refresh(toast);
    }

    /**
     * Overrides the TOP gravity set in the constructor; the attributes are changed before show so
     * the first layout uses them.
     */
    public void showToast(int gravity, int offsetY) {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParametersImmersive = window.getAttributes();
            if (layoutParametersImmersive != null) {
                layoutParametersImmersive.gravity = gravity;
                layoutParametersImmersive.y = offsetY;
            }
        }

        show();
    }

    /**
     * Runs its cleanup once; later calls stop at the null check.
     */
    public void release() {
        sLogger.d("release");
        if (mHandler == null || mAdapter == null) {
            return;
        }
        sLogger.d("do release");
        // Pending timed removals are dropped so none run after the list is cleared.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        // If removeAll notifies observers, the observer is still registered here and can call
        // dismiss; the nested release then returns at the null-handler check.
        mAdapter.removeAll();
        mAdapter.unregisterAdapterDataObserver(mObserver);
        mAdapter = null;

        // Clears the dialog's own dismiss listener, so a later dismiss does not run release or the
        // extra listeners again.
        setOnDismissListener(null);
    }

}
