/*
 * Draws a divider drawable after each visible child of a RecyclerView and reserves matching space
 * for it. The constructor loads the drawable and checks the orientation. getItemOffsets adds the
 * drawable's intrinsic height (vertical list) or width (horizontal list) to the bottom or right of
 * each item. onDraw then paints the drawable into that gap for every attached child. Both paths
 * read the same mDivider and mOrientation, so the space reserved and the size painted match.
 */
package com.melsatra.insta360.editor.single.player.newPlayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.editor.R;

public class DividerEditItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Only these two values pass setOrientation; any other int throws.
     */
    public static final int HORIZONTAL_LIST = 0;

    public static final int VERTICAL_LIST = 1;

    private Drawable mDivider;

    private int mOrientation;

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    public DividerEditItemDecoration(Context context, int orientation) {
        // The divider comes from an app drawable resource. Its intrinsic size sets both the item
        // offset and the painted thickness.
        mDivider = context.getResources().getDrawable(R.drawable.divider_player_new_speed);
        setOrientation(orientation);
    }

    /**
     * 设置方向
     */
    public void setOrientation(int orientation) {
        // Rejecting other values here lets onDraw and getItemOffsets treat anything that is not
        // VERTICAL_LIST as horizontal.
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

    /**
     * 画分割线
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (mOrientation == VERTICAL_LIST) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    /**
     * Spans the divider across the parent's width minus left and right padding, starting just
     * below each child's bottom margin. For example, a child whose bottom is 200, with margin 8
     * and a 2-pixel-high divider, gets bounds from top 208 to bottom 210.
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView v = new RecyclerView(parent.getContext());
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    /**
     * Mirrors drawVertical: the divider runs the padded height of the parent and sits just right
     * of each child's right margin.
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDivider.getIntrinsicWidth();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    /**
     * 画偏移效果
     */
    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // Only the trailing edge gets space, so the last item also gets a gap after it.
        if (mOrientation == VERTICAL_LIST) {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(),0);
        }
    }
}
