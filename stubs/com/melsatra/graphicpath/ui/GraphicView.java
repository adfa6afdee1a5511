/* Stand-in for the render engine's drawing surface: a TextureView that shows nothing (no renderer). */
package com.melsatra.graphicpath.ui;

import android.content.Context;
import android.view.TextureView;

public class GraphicView extends TextureView {
    public GraphicView(Context context) {
        super(context);
    }

    /** The surface paints its own frames: a TextureView refuses a background drawable. */
    @Override
    public void setBackgroundColor(int color) {
    }

    public void destroy() {
    }
}
