package com.melsatra.insta360.editor.function.freecapture.singlefish;

import com.melsatra.insta360.frameworks.ui.player.params.Record;

/**
 * View contract for single fish free capture; the presenter only toggles the Roll edit controls
 * through it.
 */
public interface ISingleFishFreeCaptureView {

    // 显示 Roll 编辑
    void showRollEdit(final Record recode);

    // 隐藏 Roll 编辑
    void hideRollEdit();

}
