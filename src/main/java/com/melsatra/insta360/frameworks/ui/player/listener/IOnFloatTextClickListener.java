package com.melsatra.insta360.frameworks.ui.player.listener;

import com.melsatra.insta360.frameworks.ui.player.widget.text.FloatTextData;

/**
 * 描述：浮动文字点击监听
 */
public interface IOnFloatTextClickListener {
    /**
     * 浮动文字点击回调
     *
     * @param floatTextData 浮动文字数据
     */
    void onFloatTextClick(FloatTextData floatTextData);
}
