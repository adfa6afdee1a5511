/* Stand-in for the render SDK's dolly-zoom callbacks (the session render drives them). */
package com.melsatra.arvbmg.dollyzoom;

public class DollyZoom {
    public interface IDollzoomInitCallback {
        /** rects is a float[] {left, top, right, bottom} in 0..1 of the view. */
        void initCallback(boolean detectSuccess, int mode, String detectImagePath, Object rects);
    }

    public interface IDollyzoomRectCallback {
        void updateRect(Object rects);
    }
}
