/*
 * Sets fixed spacing around list items for a linear RecyclerView. The axis is chosen from whether
 * the layout manager scrolls horizontally. The first item gets the edge space before it, the last
 * item gets the edge space after it, and every other item gets the divider space after it.
 */
package com.melsatra.insta360.editor.utils.recyclerview.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Space items out
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    // end space
    private int edgeSpacing = 0;
    // step space
    private int dividerSpacing = 0;

    public SpaceItemDecoration(int edgeSpacing, int dividerSpacing) {
        this.edgeSpacing = edgeSpacing;
        this.dividerSpacing= dividerSpacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm == null) return;
        // The position comes from the layout manager, not the adapter, and nothing is offset until
        // a layout manager is attached.
        int pos = lm.getPosition(view);

        if (lm.canScrollHorizontally()) {
            if (pos == 0) {
                outRect.set(edgeSpacing, 0, dividerSpacing, 0);
            } else if (pos == lm.getItemCount()-1) {
                outRect.set(0, 0, edgeSpacing, 0);
            } else {
                outRect.set(0, 0, dividerSpacing, 0);
            }
        } else {
            if (pos == 0) {
                outRect.set(0, edgeSpacing, 0, dividerSpacing);
            } else if (pos == lm.getItemCount()-1) {
                outRect.set(0, 0, 0, edgeSpacing);
            } else {
                outRect.set(0, 0, 0, dividerSpacing);
            }
        }
    }
}
