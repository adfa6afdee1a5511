package com.melsatra.insta360.editor.widget;

public interface OnTabChangeListener {
    /**
     * Called with the position of the tab that was switched to.
     */
    void onTabChanged(int newPosition);
}
