/*
 * Keeps the ordered list of InstaToast items shown in the popup's RecyclerView and binds each one
 * to a ToastView, using one theme fixed at construction. ToastPopupWindow and its handler change
 * the list through add, removeMostPosibilityAndAdd, remove by object or by id, removeAll and
 * refresh, and each change sends its own notification. Tapping the icon of a Snackbar or Close
 * toast runs its cancel listener and removes it here.
 */
package com.melsatra.insta360.frameworks.ui.view.toast;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.frameworks.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class ToastAdapter extends RecyclerView.Adapter<ToastViewHolder> {

    private final Logger sLogger = Logger.getLogger(ToastAdapter.class);

    private List<InstaToast> mInstaToasts;
    private InstaToast.ToastTheme mTheme;

    public ToastAdapter(InstaToast.ToastTheme theme) {
        mInstaToasts = new ArrayList<>();
        this.mTheme = theme;
    }

    @Override
    public ToastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ToastView toastView = new ToastView(parent.getContext());
        return new ToastViewHolder(toastView);
    }

    @Override
    public void onBindViewHolder(ToastViewHolder holder, int position) {
        InstaToast instaToast = mInstaToasts.get(position);
        holder.toastView.setToast(instaToast, mTheme, new ToastView.IOnClickToastIconListener() {
            @Override
            public void onClick(InstaToast toast) {
                // The view only forwards icon taps for these two types, so this check repeats the
                // rule set in ToastView.setToast.
                if (toast.getType() == InstaToast.Type.Snackbar || toast.getType() == InstaToast.Type.Close) {
                    InstaToast.IOnCancelListener cancelListener = toast.getOnCancelListener();
                    if (cancelListener != null) {
                        cancelListener.onCancel();
                    }
                    remove(toast);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mInstaToasts.size();
    }

    public void add(InstaToast instaToast) {
        mInstaToasts.add(instaToast);
        // The first item after an empty list gets a full refresh; every later one animates in at
        // its own index.
        if (mInstaToasts.size() == 1) {
            notifyDataSetChanged();
        } else {
            notifyItemInserted(mInstaToasts.indexOf(instaToast));
        }
    }

    /**
     * Makes room for one toast: it drops the first toast that is neither Snackbar nor Close,
     * otherwise the oldest one at index 0, then appends the new one. On an empty list nothing is
     * added.
     */
    public void removeMostPosibilityAndAdd(InstaToast instaToast) {
        for (int i = 0; i < getItemCount(); i++) {
            InstaToast toast = mInstaToasts.get(i);
            if (toast.getType() != InstaToast.Type.Snackbar && toast.getType() != InstaToast.Type.Close) {
                remove(toast);
                add(instaToast);
                return;
            }
        }

        if (mInstaToasts.size() > 0) {
            remove(mInstaToasts.get(0));
            add(instaToast);
        }
    }

    public void remove(InstaToast instaToast) {
        int index = mInstaToasts.indexOf(instaToast);
        if (index != -1) {
            mInstaToasts.remove(index);
        }
        notifyDataSetChanged();
    }

    public void remove(int id) {
        // Stops after the first match, because continuing the for-each after the list has shrunk
        // would throw ConcurrentModificationException.
        for (InstaToast toast : mInstaToasts) {
            if (toast.getId() == id) {
                remove(toast);
                break;
            }
        }
    }

    public void removeAll() {
        int size = mInstaToasts.size();
        mInstaToasts.clear();
        // size is read before clear so the notified range covers every row that was removed.
        notifyItemRangeRemoved(0, size);
    }

    public void refresh(InstaToast instaToast) {
        int index = mInstaToasts.indexOf(instaToast);
        if (index > -1) {
            // A non-null payload lets DefaultItemAnimator reuse the same holder instead of
            // cross-fading, and the row is rebound through onBindViewHolder.
            notifyItemChanged(index, "");
        }
    }
}
