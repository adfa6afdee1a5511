package com.melsatra.insta360.community.util;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The feed's grid: a data change that races a layout can make RecyclerView throw
 * IndexOutOfBoundsException; that layout pass is dropped instead of crashing.
 */
public class CommunityGridLayoutManager extends GridLayoutManager {

    public CommunityGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // inconsistent adapter state for this pass; the next layout catches up
        }
    }
}
