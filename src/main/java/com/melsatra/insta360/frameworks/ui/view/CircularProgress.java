package com.melsatra.insta360.frameworks.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The round, endlessly turning loading indicator; callers only show and hide it.
 */
public class CircularProgress extends ProgressBar {

    public CircularProgress(Context context) {
        this(context, null);
    }

    public CircularProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    /**
     * Ring thickness in pixels, applied as inner padding so the spinner sits inside the border.
     */
    public void setBorderWidth(int borderWidth) {
        setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
    }
}
