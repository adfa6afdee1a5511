/*
 * Base type through which each font class supplies its Typeface.
 */
package com.melsatra.insta360.frameworks.ui.player.widget.text.font;

import android.graphics.Typeface;

public abstract class TextFont {

    public abstract Typeface getTypeface();
}
