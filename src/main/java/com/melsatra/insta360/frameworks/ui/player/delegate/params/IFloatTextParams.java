/*
 * Exposes a replaceable list of floating text entries through a getter and setter pair, plus the
 * screen ratio.
 */
package com.melsatra.insta360.frameworks.ui.player.delegate.params;

import com.melsatra.insta360.frameworks.ui.player.widget.text.FloatTextData;

import java.util.List;

public interface IFloatTextParams {

    List<FloatTextData> getFloatTextDataList();

    void setFloatTextDataList(List<FloatTextData> floatTextDataList);

    int[] getScreenRatio();
}
