/*
 * Lets the user drag a rectangle over a player view and reports it in coordinates normalized to
 * the container size. createView adds an initially invisible container holding an ImageView that
 * draws the frame, and must run before calculateViewSize, which dereferences the container.
 * Touches are handled only in select mode. mRect holds pixel coordinates shared by touch handling,
 * setRectValue and updateSelectorView, while mHasData records whether a drag has filled it. A
 * multi-finger touch before any drag aborts the selection and calls onStartSelect.
 */
package com.melsatra.insta360.frameworks.ui.player.delegate;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.melsatra.insta360.frameworks.R;

public class RectSelectorDelegate {

    /**
     * Movement from the down point must exceed this on either axis, in MotionEvent coordinate
     * units, before a drag counts.
     */
    private static final float MIN_SCROLL_DISTANCE = 10f;

    public interface IRectSelectListener {
        void onStartSelect();

        void onSelectFinish(@Nullable RectF rectF);
    }

    private FrameLayout mSelectorContainer;
    private ImageView mSelectorView;

    private boolean mIsSelectMode;
    /**
     * Set on ACTION_DOWN and cleared when a multi-finger touch aborts; MOVE and UP are ignored
     * while it is false.
     */
    private boolean mHandleTouch;

    private boolean mHasScroll;
    private boolean mHasData;//判断mRect内是否有数据

    private RectF mRect;//当前矩形框数据

    /**
     * Down point of the current gesture; the rectangle always spans from here to the finger.
     */
    private float mAnchorX;
    private float mAnchorY;

    private IRectSelectListener mListener;

    public void setListener(IRectSelectListener listener) {
        mListener = listener;
    }

    public RectSelectorDelegate() {
        mHandleTouch = false;
        mHasScroll = false;
        mHasData = false;
        mRect = new RectF();
    }

    public void createView(FrameLayout parent) {
        mSelectorContainer = new FrameLayout(parent.getContext());
        mSelectorContainer.setVisibility(View.INVISIBLE);
        parent.addView(mSelectorContainer);

        mSelectorView = new ImageView(parent.getContext());
        mSelectorView.setImageResource(R.drawable.view_player_rect_selector);
        mSelectorContainer.addView(mSelectorView);
    }

    /**
     * The container reference is cleared, so a second call does nothing.
     */
    public void destroyView() {
        if (mSelectorContainer != null) {
            ViewGroup parent = (ViewGroup) mSelectorContainer.getParent();
            parent.removeView(mSelectorContainer);
            mSelectorContainer = null;
            mSelectorView = null;
        }
    }

    public void calculateViewSize(FrameLayout.LayoutParams params) {
        // A copy, so the container does not share the caller's params object.
        FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(params);
        mSelectorContainer.setLayoutParams(lps);
    }

    public void enterSelectMode() {
        // A repeated call is ignored and keeps the current rectangle.
        if (mIsSelectMode) {
            return;
        }

        mIsSelectMode = true;

        mHasData = false;
        mRect.setEmpty();
        updateSelectorView();
    }

    public void leaveSelectMode() {
        // mRect is kept, so a non-empty frame stays visible after leaving.
        mIsSelectMode = false;

        updateSelectorView();
    }

    /**
     * Orders the corners so left <= right and top <= bottom, e.g. dragging from (100,100) to
     * (40,60) gives (40,60,100,100).
     */
    private void correctionRect() {
        float left = Math.min(mRect.left, mRect.right);
        float top = Math.min(mRect.top, mRect.bottom);
        float right = Math.max(mRect.left, mRect.right);
        float bottom = Math.max(mRect.top, mRect.bottom);

        mRect.set(left, top, right, bottom);
    }

    public RectF getSelectRectNormalized() {

        // Returns null when no drag has filled the rectangle.
        if (!mHasData) {
            return null;
        }

        correctionRect();

        int width = mSelectorContainer.getWidth();
        int height = mSelectorContainer.getHeight();
        // Example: a 1000x500 container with rect (100,50,600,300) gives (0.1,0.1,0.6,0.6).
        float left = mRect.left / width;
        float top = mRect.top / height;
        float right = mRect.right / width;
        float bottom = mRect.bottom / height;

        return new RectF(left, top, right, bottom);
    }

    public boolean onGraphicViewTouch(MotionEvent motionEvent) {

        if (!mIsSelectMode) {
            return false;
        }

        // Aborts only while nothing has been dragged. Once mHasData is set, extra fingers no
        // longer clear the rectangle. Returning false leaves the event unconsumed.
        if (motionEvent.getPointerCount() != 1 && !mHasScroll && !mHasData) {
            mHandleTouch = false;
            mRect.setEmpty();
            updateSelectorView();
            if (mListener != null) {
                mListener.onStartSelect();
            }

            return false;
        }

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mHandleTouch = true;

                mHasScroll = false;

                // The rectangle collapses to a point, which is empty, so the frame view stays
                // hidden until the finger moves.
                mRect.set(motionEvent.getX(), motionEvent.getY(), motionEvent.getX(), motionEvent.getY());
                mAnchorX = motionEvent.getX();
                mAnchorY = motionEvent.getY();
                updateSelectorView();

                return false;
            }
            case MotionEvent.ACTION_MOVE: {

                if (!mHandleTouch) {
                    return false;
                }

                if (!mHasScroll) {
                    // mRect.left and top still equal the down point here, because mRect changes
                    // only after a drag starts.
                    float dx = Math.abs(motionEvent.getX() - mRect.left);
                    float dy = Math.abs(motionEvent.getY() - mRect.top);
                    if (dx > MIN_SCROLL_DISTANCE || dy > MIN_SCROLL_DISTANCE) {
                        mHasScroll = true;
                        mHasData = true;//有滑动过 说明frameview中有数据
                    } else {
                        // Small jitter is consumed without changing the rectangle.
                        return true;
                    }
                }

                // The finger position is clamped into [0, container width] and [0, container
                // height].
                float right = Math.min(mSelectorContainer.getWidth(), Math.max(motionEvent.getX(), 0f));
                float bottom = Math.min(mSelectorContainer.getHeight(), Math.max(motionEvent.getY(), 0f));
                mRect.set(mAnchorX, mAnchorY, right, bottom);
                correctionRect();
                updateSelectorView();

                return true;
            }
            case MotionEvent.ACTION_UP: {

                if (!mHandleTouch) {
                    return false;
                }

                // A tap without a drag clears mHasData, so onSelectFinish receives null.
                if (!mHasScroll) {
                    mHasData = false;
                }

                RectF rectF = getSelectRectNormalized();
                if (mListener != null) {
                    mListener.onSelectFinish(rectF);
                }

                return true;
            }
        }

        return false;
    }

    //外部依赖
    public void setRectValue(float[] rect) {
        if (mSelectorContainer != null) {
            if (rect != null) {
                int width = mSelectorContainer.getWidth();
                int height = mSelectorContainer.getHeight();
                mRect.set(rect[0] * width, rect[1] * height, rect[2] * width, rect[3] * height);
            } else {
                mRect.setEmpty();
            }

            updateSelectorView();
        }
    }

    //外部依赖
    public void clear() {
        // Only the rectangle is emptied; mHasData and the select mode stay as they were.
        mRect.setEmpty();

        updateSelectorView();
    }

    private void updateSelectorView() {
        if (mSelectorContainer == null) {
            return;
        }

        // The container stays visible in select mode even with an empty rectangle.
        if (mIsSelectMode || !mRect.isEmpty()) {
            mSelectorContainer.setVisibility(View.VISIBLE);
        } else {
            mSelectorContainer.setVisibility(View.INVISIBLE);
        }

        if (!mRect.isEmpty()) {
            // The cast holds because the frame view was added to a FrameLayout; the rectangle's
            // size and position are truncated to int pixels as size and margins.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mSelectorView.getLayoutParams();

            correctionRect();

            layoutParams.width = (int) mRect.width();
            layoutParams.height = (int) mRect.height();
            layoutParams.leftMargin = (int) mRect.left;
            layoutParams.topMargin = (int) mRect.top;
            mSelectorView.setLayoutParams(layoutParams);
            mSelectorView.setVisibility(View.VISIBLE);
        } else {
            mSelectorView.setVisibility(View.GONE);
        }
    }
}
