/*
 * Callback that is given the position of the page just selected.
 */
package com.melsatra.insta360.editor.single.player.helper;

public interface OnPageChangeListener {
    void onPageSelected(int position);
}
