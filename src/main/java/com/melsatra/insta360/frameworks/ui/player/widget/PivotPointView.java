/*
 * Shows a single marker image over this layout, centered on a given point, or hides it. The image
 * view is created hidden at construction, then positioned by showPoint or hidden by hidePoint.
 */
package com.melsatra.insta360.frameworks.ui.player.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melsatra.insta360.frameworks.R;

public class PivotPointView extends RelativeLayout {

    private ImageView mPointView;
    private Drawable mPointDrawable;

    public PivotPointView(Context context) {
        this(context, null);
    }

    public PivotPointView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PivotPointView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PivotPointView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initView(context);
    }

    private void initView(Context context) {
        mPointView = new ImageView(context);
        mPointView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The drawable is kept so that showPoint can read its intrinsic size when centering the
        // marker.
        mPointDrawable = context.getResources().getDrawable(R.drawable.ic_pivot_point);
        mPointView.setImageDrawable(mPointDrawable);
        mPointView.setVisibility(GONE);
        addView(mPointView);
    }

    /**
     * Expects at least two values, x then y, in this layout's coordinates, because setX and setY
     * place the child relative to its parent; null hides the marker.
     */
    public void showPoint(float[] point) {
        if (point == null) {
            mPointView.setVisibility(GONE);
            return;
        }
        // This uses integer halves of the intrinsic size: a 25 px wide drawable for x 100 is
        // placed at 88.
        mPointView.setX(point[0] - (mPointDrawable.getIntrinsicWidth() / 2));
        mPointView.setY(point[1] - (mPointDrawable.getIntrinsicHeight() / 2));
        mPointView.setVisibility(VISIBLE);
    }

    public void hidePoint() {
        if (mPointView.getVisibility() != GONE) {
            mPointView.setVisibility(GONE);
        }
    }
}
