/*
 * Gives the first and last items of a RecyclerView a leading or trailing offset of half the free
 * space, so each end item can sit centred in the list, while middle items get no offset. The item
 * size comes from the laid-out view, or from a manual measure when the view has not been laid out
 * yet.
 */
package com.melsatra.insta360.editor.single.player.helper;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class CenterEdgeDecoration extends RecyclerView.ItemDecoration {

    /**
     * Compared with RecyclerView.HORIZONTAL; any other value is treated as vertical.
     */
    private int orientation;

    public CenterEdgeDecoration(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Measures the child against the parent's measured size, with an exact width and an
     * unspecified height, and returns {width, height}; the margins are added when containsDecor is
     * true.
     */
    private int[] measureChild(View child, ViewGroup parent, boolean containsDecor) {
        final int parentWidthSpec = View.MeasureSpec.makeMeasureSpec(parent.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
        final int parentHeightSpec = View.MeasureSpec.makeMeasureSpec(parent.getMeasuredHeight(), View.MeasureSpec.UNSPECIFIED);
        final int widthSpec = ViewGroup.getChildMeasureSpec(parentWidthSpec,
                parent.getPaddingLeft() + parent.getPaddingRight(), child.getLayoutParams().width);
        final int heightSpec = ViewGroup.getChildMeasureSpec(parentHeightSpec,
                parent.getPaddingTop() + parent.getPaddingBottom(), child.getLayoutParams().height);
        child.measure(widthSpec, heightSpec);
        if (containsDecor) {
            final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            return new int[]{childWidth, childHeight};
        }
        return new int[]{child.getMeasuredWidth(), child.getMeasuredHeight()};
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager == null) {
            return;
        }
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
        int count = manager.getItemCount();
        // Nothing to centre when the list is empty or the view has no adapter position.
        if (count == 0 || position == RecyclerView.NO_POSITION) {
            return;
        }
        // Only positions 0 and count - 1 pass. A single item (count 1) is position 0, so it gets
        // only the start offset.
        if (0 < position && position < count - 1) {
            return;
        }
        int width = view.getWidth();
        int height = view.getHeight();
        // A view that has not been laid out reports a zero size, so it is measured here with its
        // margins included.
        if (width == 0 || height == 0) {
            int[] size = measureChild(view, parent, true);
            width = size[0];
            height = size[1];
        }
        if (orientation == RecyclerView.HORIZONTAL) {
            if (position == 0) {
                // E.g. parent 1080 wide, item 200 wide: the left offset is (1080 - 200) / 2 = 440,
                // which centres the item when the list is at its start.
                outRect.left = (parent.getMeasuredWidth() - width) / 2;
            } else if (position == count - 1) {
                outRect.right = (parent.getMeasuredWidth() - width) / 2;
            }
        } else {
            if (position == 0) {
                outRect.top = (parent.getMeasuredHeight() - height) / 2;
            } else if (position == count - 1) {
                outRect.bottom = (parent.getMeasuredHeight() - height) / 2;
            }
        }
    }
}
