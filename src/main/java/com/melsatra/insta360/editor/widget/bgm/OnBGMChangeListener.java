/*
 * Callback that receives the newly chosen background music data.
 */
package com.melsatra.insta360.editor.widget.bgm;

import com.melsatra.insta360.editor.widget.bgm.data.BGMData;

public interface OnBGMChangeListener {
    void onBGMChanged(BGMData data);
}
