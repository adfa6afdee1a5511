/* Stand-in for the render engine's drawing surface: a TextureView that shows nothing (no renderer). */
package com.melsatra.graphicpath.ui;

import android.content.Context;
import android.view.TextureView;

public class GraphicView extends TextureView {
    public GraphicView(Context context) {
        super(context);
    }

    public void destroy() {
    }
}
