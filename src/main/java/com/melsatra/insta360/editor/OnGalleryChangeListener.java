/*
 * Callback, annotated for the UI thread, that signals that the gallery's file list has changed.
 */
package com.melsatra.insta360.editor;

import androidx.annotation.UiThread;

public interface OnGalleryChangeListener {

    /**
     * 文件列表有改动
     *
     */
    @UiThread
    void onGalleryChange();
}
