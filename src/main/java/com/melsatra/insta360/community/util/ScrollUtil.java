/*
 * Tracks which post rows of a grid RecyclerView are on screen and reports to one listener. It
 * expects onScrolled and onScrollStateChanged to be called as the list scrolls. Enabling tells
 * each visible row, seeds the on-screen set from the rows showing now and runs the video pick;
 * disabling tells each visible row and empties the set. On scroll, the freshly measured visible
 * set is compared with the stored one to send leave and enter events, and scroll idle reruns the
 * video pick. While disabled, or with no listener set, nothing is reported.
 */
package com.melsatra.insta360.community.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.community.ui.community.view.PostView;

import java.util.HashSet;
import java.util.Set;

/**
 * Follows the post rows on screen while the list scrolls: tells when a row comes into or leaves
 * the screen, when tracking is switched on or off, and, when scrolling stops, which flat-video row
 * (type 4) is most visible so it can play.
 */
public class ScrollUtil {

    private static final int TYPE_2D_VIDEO = 4;

    private final GridLayoutManager mLayoutManager;
    private final RecyclerView mRecyclerView;
    private IScrollUtilListener mListener;
    /**
     * Starts false, so no events are sent until setEnabled(true).
     */
    private boolean mEnabled;
    /**
     * Rows last reported as on screen; onScrolled compares against this so each enter or leave is
     * sent once.
     */
    private final Set<PostView> mOnScreen = new HashSet<>();

    public interface IScrollUtilListener {
        void onPostViewFor2DVideoCalculated(PostView postView);

        void onPostViewOutOfScreen(PostView postView);

        void onPostViewIntoScreen(PostView postView);

        void onPostViewEnableStatusChanged(PostView postView, boolean enable);
    }

    public ScrollUtil(GridLayoutManager layoutManager, RecyclerView recyclerView) {
        mLayoutManager = layoutManager;
        mRecyclerView = recyclerView;
    }

    public void setScrollUtilListener(IScrollUtilListener listener) {
        mListener = listener;
    }

    public void setEnabled(boolean enabled) {
        // A repeated call with the same value is ignored, so listeners see each change once.
        if (mEnabled == enabled) {
            return;
        }
        mEnabled = enabled;
        if (mListener == null) {
            return;
        }
        for (PostView postView : visiblePostViews()) {
            mListener.onPostViewEnableStatusChanged(postView, enabled);
        }
        if (enabled) {
            // Resyncing with what shows now makes the next onScrolled report only rows that enter
            // or leave after this point, not rows already showing.
            mOnScreen.clear();
            mOnScreen.addAll(visiblePostViews());
            calculate2DVideo();
        } else {
            mOnScreen.clear();
        }
    }

    public void onScrollStateChanged(int newState) {
        if (mEnabled && newState == RecyclerView.SCROLL_STATE_IDLE) {
            calculate2DVideo();
        }
    }

    public void onScrolled() {
        if (!mEnabled || mListener == null) {
            return;
        }
        Set<PostView> now = visiblePostViews();
        // Iterates over a copy because rows are removed from mOnScreen inside the loop.
        for (PostView postView : new HashSet<>(mOnScreen)) {
            if (!now.contains(postView)) {
                mOnScreen.remove(postView);
                mListener.onPostViewOutOfScreen(postView);
            }
        }
        for (PostView postView : now) {
            // add returns true only for a row not already in the set, so a row that stays on
            // screen is not reported again.
            if (mOnScreen.add(postView)) {
                mListener.onPostViewIntoScreen(postView);
            }
        }
    }

    private void calculate2DVideo() {
        if (mListener == null) {
            return;
        }
        PostView best = null;
        // Starting the bar at 0.5 means a video row must be more than half visible: a 400 px row
        // showing 300 px has share 0.75 and qualifies, one showing 200 px is exactly 0.5 and does
        // not. On a tie the row met first in the set's iteration wins.
        float bestShare = 0.5F;
        for (PostView postView : visiblePostViews()) {
            if (postView.getPost() == null || postView.getPost().getType() != TYPE_2D_VIDEO) {
                continue;
            }
            float share = visibleShare(postView);
            if (share > bestShare) {
                bestShare = share;
                best = postView;
            }
        }
        // When no video row passes the bar the listener is not called at all.
        if (best != null) {
            mListener.onPostViewFor2DVideoCalculated(best);
        }
    }

    private Set<PostView> visiblePostViews() {
        Set<PostView> views = new HashSet<>();
        // The layout manager gives a negative position when nothing is laid out, which yields an
        // empty set.
        int first = mLayoutManager.findFirstVisibleItemPosition();
        int last = mLayoutManager.findLastVisibleItemPosition();
        if (first < 0) {
            return views;
        }
        for (int i = first; i <= last; i++) {
            View view = mLayoutManager.findViewByPosition(i);
            // Items that are not PostView, or whose visible share is 0, are left out.
            if (view instanceof PostView && visibleShare(view) > 0) {
                views.add((PostView) view);
            }
        }
        return views;
    }

    private float visibleShare(View view) {
        Rect rect = new Rect();
        // getLocalVisibleRect fills rect with the part of the view not clipped by its parents and
        // returns false when none of it shows; zero heights give 0 so nothing divides by zero and
        // an unmeasured list counts as nothing visible.
        if (view.getHeight() == 0 || !view.getLocalVisibleRect(rect) || mRecyclerView.getHeight() == 0) {
            return 0;
        }
        return rect.height() / (float) view.getHeight();
    }
}
