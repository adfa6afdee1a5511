/*
 * Keeps the floating text (caption) overlay of the player in sync with its data and the player's
 * size. The view and the params object can be supplied in either order, and whichever setter
 * completes the pair pushes the data into the view. After updateFloatTextViewSize has stored an
 * aspect ratio, each data entry is copied and given a text size picked from that ratio and its
 * vertical gravity. Until then the params list is passed through unchanged. The size update also
 * lays the view out at the ratio's own dimensions and scales it up or down to fill the player
 * area.
 */
package com.melsatra.insta360.frameworks.ui.player.delegate;

import android.view.Gravity;
import android.widget.FrameLayout;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.player.delegate.params.IFloatTextParams;
import com.melsatra.insta360.frameworks.ui.player.widget.text.FloatTextData;
import com.melsatra.insta360.frameworks.ui.player.widget.text.FloatTextView;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import java.util.ArrayList;
import java.util.List;

public class FloatTextDelegate {

    private static final Logger sLogger = Logger.getLogger(FloatTextDelegate.class);

    private FloatTextView mFloatTextView;
    private IFloatTextParams mFloatTextParams;
    /**
     * Copy of the ratio last passed to updateFloatTextViewSize; while it is null,
     * applyFloatTextData leaves text sizes untouched, and reset clears it again.
     */
    private int[] mScreenRatio;

    public void reset() {
        mFloatTextView = null;
        mFloatTextParams = null;
        mScreenRatio = null;
    }

    /**
     * True only when params are set and their data list is non-null and non-empty.
     */
    public boolean supportFloatText() {
        return mFloatTextParams != null && mFloatTextParams.getFloatTextDataList() != null && !mFloatTextParams.getFloatTextDataList().isEmpty();
    }

    public void setFloatTextView(FloatTextView floatTextView) {
        mFloatTextView = floatTextView;

        // Data is applied only once both view and params exist, because applyFloatTextData
        // dereferences both.
        if (mFloatTextParams != null) {
            applyFloatTextData();
        }
    }

    public void setFloatTextParams(IFloatTextParams floatTextParams) {
        mFloatTextParams = floatTextParams;

        if (mFloatTextView != null) {
            applyFloatTextData();
        }
    }

    public void setFloatTextData(List<FloatTextData> floatTextDataList) {
        // The new list is stored on the params object, so without params the call is dropped; it
        // reaches the view only if a view is already set.
        if (mFloatTextParams != null) {
            mFloatTextParams.setFloatTextDataList(floatTextDataList);
            if (mFloatTextView != null) {
                applyFloatTextData();
            }
        }
    }

    public void updateFloatTextViewSize(FrameLayout.LayoutParams layoutParams, int[] screenRatio) {
        if (mFloatTextView == null || mFloatTextParams == null) {
            return;
        }

        // Copies the first two entries, so later writes to the caller's array do not change the
        // stored ratio.
        mScreenRatio = new int[]{screenRatio[0], screenRatio[1]};

        int oldWidth;
        int oldHeight;
        // Fits the player box to the ratio by shrinking one side with integer math. Example: box
        // 1080x1080, ratio 1920x1080 gives 1080*1080/1920 = 607, which is not above 1080, so the
        // height becomes 607.
        if (layoutParams.width * screenRatio[1] / screenRatio[0] > layoutParams.height) {   // 定高
            layoutParams.width = layoutParams.height * screenRatio[0] / screenRatio[1];
        } else {    // 定宽
            layoutParams.height = layoutParams.width * screenRatio[1] / screenRatio[0];
        }
        if (screenRatio.length == 2) {
            oldWidth = layoutParams.width;
            oldHeight = layoutParams.height;
            sLogger.d("player view size: " + oldWidth + " x " + oldHeight);
            sLogger.d("float text size: " + screenRatio[0] + " x " + screenRatio[1]);
            // The scale maps the ratio-sized view onto the fitted box. Continuing the example:
            // scaleX = 1080/1920 = 0.5625 and scaleY = 607/1080 ≈ 0.562.
            float scaleX = oldWidth * 1.0f / screenRatio[0];
            float scaleY = oldHeight * 1.0f / screenRatio[1];
            // The view is laid out at the ratio's own width and height, and the scale set below
            // makes it cover the fitted box.
            layoutParams.width = screenRatio[0];
            layoutParams.height = screenRatio[1];
            mFloatTextView.setLayoutParams(layoutParams);
            sLogger.d("float text scale: " + scaleX + " x " + scaleY);
            float result = scaleX / scaleY;
            // Because of integer rounding in the fit, the two scales differ slightly; a difference
            // beyond 1% is only logged.
            if (result > 1.01 || result < 0.99) {
                sLogger.e("the scaleX / scaleY result is " + result + ", may be error!");
            }
            mFloatTextView.setScaleX(scaleX);
            mFloatTextView.setScaleY(scaleY);
        }

        applyFloatTextData();
    }

    /**
     * Callers guarantee that view and params are non-null. The params list itself is never
     * modified: each entry is copied before resizing.
     */
    private void applyFloatTextData() {
        if (mScreenRatio != null && mFloatTextParams.getFloatTextDataList() != null) {
            ArrayList<FloatTextData> floatTextDataList = new ArrayList<>();
            for (FloatTextData floatTextData : mFloatTextParams.getFloatTextDataList()) {
                floatTextDataList.add(fixFloatTextSize(floatTextData, mScreenRatio));
            }
            mFloatTextView.setFloatTextData(floatTextDataList);
        } else {
            mFloatTextView.setFloatTextData(mFloatTextParams.getFloatTextDataList());
        }
    }

    // 按画幅比例和文字位置调整字幕大小
    private FloatTextData fixFloatTextSize(FloatTextData floatTextData, int[] screenRatio) {
        // Works on a copy so that repeated applies start again from the unmodified source data.
        FloatTextData data = floatTextData.copy();

        if (screenRatio != null && screenRatio.length >= 2) {
            // Ratios are compared by cross-multiplying, so any scale of the ratio matches. For
            // example, 1080x1920 gives 1080*16 = 17280 and 1920*9 = 17280, so it counts as 9:16.
            if (screenRatio[0] * 16 == screenRatio[1] * 9) {        // 9:16
                // In every branch, text whose vertical gravity is anything other than bottom gets
                // the larger size, and bottom-aligned text gets the smaller one.
                if ((data.getGravity() & Gravity.VERTICAL_GRAVITY_MASK) != Gravity.BOTTOM) {
                    data.setTextSize(FrameworksSystemUtils.dp2px(35.5f));
                } else {
                    data.setTextSize(FrameworksSystemUtils.dp2px(24.9f));
                }
            } else if (screenRatio[0] == screenRatio[1]) {          // 1:1
                if ((data.getGravity() & Gravity.VERTICAL_GRAVITY_MASK) != Gravity.BOTTOM) {
                    data.setTextSize(FrameworksSystemUtils.dp2px(20f));
                } else {
                    data.setTextSize(FrameworksSystemUtils.dp2px(14f));
                }
            } else if (screenRatio[0] * 9 == screenRatio[1] * 16) { // 16:9
                if ((data.getGravity() & Gravity.VERTICAL_GRAVITY_MASK) != Gravity.BOTTOM) {
                    data.setTextSize(FrameworksSystemUtils.dp2px(23.7f));
                } else {
                    data.setTextSize(FrameworksSystemUtils.dp2px(16.6f));
                }
            } else if (Math.abs(screenRatio[0] * 1.0f / screenRatio[1] - 2.35f) < 0.001f) {            // 2.35:1
                if ((data.getGravity() & Gravity.VERTICAL_GRAVITY_MASK) != Gravity.BOTTOM) {
                    data.setTextSize(FrameworksSystemUtils.dp2px(23.7f));
                } else {
                    data.setTextSize(FrameworksSystemUtils.dp2px(16.6f));
                }
            } else {
                // An unknown ratio is logged, then given the same sizes as 16:9 and 2.35:1.
                sLogger.e("don't support this screen ratio!!! ratio = " + screenRatio[0] + " : " + screenRatio[1]);

                if ((data.getGravity() & Gravity.VERTICAL_GRAVITY_MASK) != Gravity.BOTTOM) {
                    data.setTextSize(FrameworksSystemUtils.dp2px(23.7f));
                } else {
                    data.setTextSize(FrameworksSystemUtils.dp2px(16.6f));
                }
            }
        }

        return data;
    }

    /**
     * Only the position is passed to the view; the seeking flag is not used here.
     */
    public void updateFloatTextView(boolean seeking, long position) {
        if (mFloatTextView != null) {
            mFloatTextView.update(position);
        }
    }

    public void setFloatTextClickEnable(boolean enable) {
        if (mFloatTextView != null) {
            mFloatTextView.setFloatTextClickEnable(enable);
        }
    }

    public void setOnFloatTextClickListener(FloatTextView.IOnFloatTextClickListener listener) {
        if (mFloatTextView != null) {
            mFloatTextView.setOnFloatTextClickListener(listener);
        }
    }

}
