/*
 * RecyclerView with two touch behaviours chosen by scrollSelectEnable. When enabled, it intercepts
 * every touch and sorts each gesture into a tap, a vertical scroll handed to the RecyclerView, or
 * a horizontal drag that reports each newly hovered adapter position through ScrollSelectCallback.
 * A ScrollSelectCallback must be set before enabling, since every gesture calls it. When disabled,
 * touches scroll normally, and raw vertical movement is tracked to report scroll direction through
 * the optional ScrollDirectionCallback. The mode and point fields carry state from one event of a
 * gesture to the next.
 */
package com.melsatra.insta360.album.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.frameworks.log.Logger;

public class ScrollSelectRecyclerView extends RecyclerView {

    Logger sLogger = Logger.getLogger(ScrollSelectRecyclerView.class);

    /**
     * Holds the gesture's classification across events; ACTION_UP and ACTION_CANCEL reset it to
     * IDLE.
     */
    ScrollMode mCurrentMode = ScrollMode.MODE_IDLE;
    float mDownPointX = 0;
    float mDownPointY = 0;
    float mMovePointX = 0;
    /**
     * Shared by both behaviours: view-local Y during scroll-select, raw screen Y as the direction
     * anchor otherwise.
     */
    float mMovePointY = 0;
    /**
     * The last position reported by onItemSelect, so only changes are reported; it starts at -1.
     */
    int mLastSelect = -1;

    /**
     * -1 before any step, 0 after a downward step, 1 after an upward step.
     */
    private int lastDirection = -1;

    Handler mainHandler = new Handler(Looper.getMainLooper());
    ScrollSelectCallback mScrollSelectCallback = null;
    ScrollDirectionCallback mScrollDirectionCallback = null;

    boolean scrollSelectEnable = false;//滑动选择的开关

    public ScrollSelectRecyclerView(@NonNull Context context) {
        super(context);
        initView();
    }

    public ScrollSelectRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ScrollSelectRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {

    }


    /**
     * 滑动选择开关
     */
    public void setScrollSelectEnable(boolean scrollSelectEnable) {
        this.scrollSelectEnable = scrollSelectEnable;
    }

    public void setScrollSelectCallback(ScrollSelectCallback callback) {
        mScrollSelectCallback = callback;
    }

    public void setScrollDirectionCallback(ScrollDirectionCallback callback) {
        mScrollDirectionCallback = callback;
    }

    private void detectScrollSelect() {
        if (mCurrentMode == ScrollMode.MODE_SCROLL_SELECT) {
            // -1 when the finger is between items; that change is reported too.
            int currentSelectItem = calculateSelectItem(mMovePointX, mMovePointY);
            if (currentSelectItem != mLastSelect) {
                mLastSelect = currentSelectItem;
                mScrollSelectCallback.onItemSelect(currentSelectItem);
            }
            // Within 100px of the bottom or top edge the list auto-scrolls by a small step on each
            // move event, so dragging can reach items off screen.
            if (mMovePointY > getHeight() - 100) {
                scrollBy(0, getScrollY() + 50);
            } else if (mMovePointY < 100) {
                scrollBy(0, getScrollY() - 50);
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (scrollSelectEnable) {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownPointX = e.getX();
                    mDownPointY = e.getY();
                    // Starting over an item leaves the mode IDLE until the finger moves past the
                    // slop; starting over empty space makes the whole gesture a plain scroll.
                    int downSelectItem = calculateSelectItem(mDownPointX, mDownPointY);
                    if (downSelectItem != -1) {
                        // Sent on every DOWN over an item, even if the gesture later turns out to
                        // be a tap or a vertical scroll.
                        mScrollSelectCallback.onItemSelectStart(downSelectItem);
                    } else {
                        mCurrentMode = ScrollMode.MODE_SCROLL;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    mMovePointX = e.getX();
                    mMovePointY = e.getY();
                    switch (mCurrentMode) {
                        case MODE_IDLE:
                            float xDiff = Math.abs(e.getX() - mDownPointX);
                            float yDiff = Math.abs(e.getY() - mDownPointY);
                            // 30px slop: movement under it on both axes keeps the gesture
                            // undecided, so it can still end as a tap.
                            if (xDiff < 30 && yDiff < 30) {
                                mCurrentMode = ScrollMode.MODE_IDLE;
                            } else {
                                // Example: dx 40, dy 10 gives drag-select; dx 40, dy 50 gives
                                // scroll; dx 10, dy 35 gives scroll.
                                if (xDiff >= 30 && xDiff > yDiff) {
                                    mCurrentMode = ScrollMode.MODE_SCROLL_SELECT;
                                } else {
                                    mCurrentMode = ScrollMode.MODE_SCROLL;
                                }
                            }
                            break;
                        case MODE_SCROLL_SELECT:
                            detectScrollSelect();
                            // Consumed without calling super, so the list does not scroll under
                            // the finger during a selection drag.
                            return true;
                        case MODE_SCROLL:
                            return super.onTouchEvent(e);
                        default:
                            break;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // The mode is reset and the selection ended before falling through to super.
                    mCurrentMode = ScrollMode.MODE_IDLE;
                    mScrollSelectCallback.onItemSelectEnd();
                    break;
                case MotionEvent.ACTION_UP:
                    // UP is passed to super only for taps and scrolls; after a drag-select it
                    // returns false.
                    boolean dealFlag = false;
                    switch (mCurrentMode) {
                        case MODE_IDLE:
                            dealFlag = true;
                            int clickItem = calculateSelectItem(e.getX(), e.getY());
                            if (clickItem != -1) {
                                // Example: a tap at (150, 420) on a child whose left is 100 and
                                // top is 400 gives (50, 20).
                                float[] xy = calculateSelectItemXY(e.getX(), e.getY());
                                mScrollSelectCallback.onItemClick(clickItem, xy[0], xy[1]);
                            }
                            break;
                        case MODE_SCROLL:
                            dealFlag = true;
                            break;
                        default:
                            break;
                    }
                    mCurrentMode = ScrollMode.MODE_IDLE;
                    mScrollSelectCallback.onItemSelectEnd();
                    if (dealFlag) {
                        return super.onTouchEvent(e);
                    } else {
                        return false;
                    }
            }
        } else {
            switch (e.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // A 20px raw step re-anchors the point; a callback fires only when the
                    // previous step went the same way. Example: DOWN at 500, a move to 525 records
                    // "down", a move to 550 calls onScrollDown.
                    if (e.getRawY() - mMovePointY > 20) {
                        sLogger.i("onScrollDown:" + mMovePointY + "," + e.getRawY());
                        mMovePointY = e.getRawY();
                        if (lastDirection == 0) {
                            if (mScrollDirectionCallback != null) {
                                mScrollDirectionCallback.onScrollDown();
                            }
                        }
                        lastDirection = 0;
                    } else if (e.getRawY() - mMovePointY  < -20) {
                        sLogger.i("onScrollUp:" + mMovePointY + "," + e.getRawY());
                        mMovePointY = e.getRawY();
                        if (lastDirection == 1) {
                            if (mScrollDirectionCallback != null) {
                                mScrollDirectionCallback.onScrollUp();
                            }
                        }
                        lastDirection = 1;
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    // Re-anchors on each new touch but keeps lastDirection, so the first
                    // qualifying step of a new gesture can already fire if it continues the
                    // previous direction.
                    mMovePointY = e.getRawY();
                    break;
            }

        }
        return super.onTouchEvent(e);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Taking every event means child views never receive touches while enabled; taps reach the
        // caller only through onItemClick.
        if (scrollSelectEnable) {
            return true;
        } else {
            return super.onInterceptTouchEvent(e);
        }
    }

    /**
     * Hit-tests only the attached children against their layout bounds, using the same coordinate
     * space as the touch. Strict comparisons mean a point exactly on an edge misses. Returns the
     * adapter position of the hit child, or -1.
     */
    private int calculateSelectItem(float x, float y) {
        if (getLayoutManager() != null) {
            for (int i = 0; i < getLayoutManager().getChildCount(); i++) {
                View childView = getLayoutManager().getChildAt(i);
                if (childView != null) {
                    if (x > childView.getLeft() && x < childView.getRight() && y > childView.getTop() && y < childView.getBottom()) {
                        return getLayoutManager().getPosition(childView);
                    }
                }
            }
        }
        return -1;
    }

    private float[] calculateSelectItemXY(float x, float y) {
        if (getLayoutManager() != null) {
            for (int i = 0; i < getLayoutManager().getChildCount(); i++) {
                View childView = getLayoutManager().getChildAt(i);
                if (childView != null) {
                    if (x > childView.getLeft() && x < childView.getRight() && y > childView.getTop() && y < childView.getBottom()) {
                        return new float[]{x - childView.getLeft(), y - childView.getTop()};
                    }
                }
            }
        }
        // Fallback when no child is hit; the only caller reaches this method after a hit was
        // found.
        return new float[]{0, 0};
    }

    enum ScrollMode {
        MODE_IDLE,
        MODE_SCROLL,
        MODE_SCROLL_SELECT
    }

    /**
     * Positions are adapter positions; onItemClick coordinates are relative to the tapped child's
     * top-left corner.
     */
    public interface ScrollSelectCallback {
        public void onItemSelectStart(int itemPosition);

        public void onItemSelectEnd();

        public void onItemSelect(int itemPosition);

        public void onItemClick(int itemPosition, float x, float y);
    }

    /**
     * Called only while scroll-select is disabled, after two consecutive steps of at least 20px in
     * the same direction.
     */
    public interface ScrollDirectionCallback {
        public void onScrollDown();

        public void onScrollUp();
    }
}
