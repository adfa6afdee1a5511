/*
 * Keeps the item typed as ToastView so ToastAdapter binds it without casting itemView.
 */
package com.melsatra.insta360.frameworks.ui.view.toast;

import androidx.recyclerview.widget.RecyclerView;

class ToastViewHolder extends RecyclerView.ViewHolder {

    ToastView toastView;

    public ToastViewHolder(ToastView itemView) {
        super(itemView);
        toastView = itemView;
    }
}
