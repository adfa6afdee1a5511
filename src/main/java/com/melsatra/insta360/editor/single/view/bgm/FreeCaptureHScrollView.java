/*
 * A horizontal scroll view that forwards every scroll change to a listener and also reports when
 * scrolling has settled. Each scroll change stores the new x offset and re-posts a delayed
 * message, so onScrollEnd fires once, 50 ms after the last change, with the offset given as a
 * fraction of the first child's width.
 */
package com.melsatra.insta360.editor.single.view.bgm;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class FreeCaptureHScrollView extends HorizontalScrollView {

    private static final int MSG_SCROLL = 17;

    private FreeCaptureHScrollChangeListener mFreeCaptureHScrollChangeListener;

    public interface FreeCaptureHScrollChangeListener{

        public  void onScrollChanged(int l, int t, int oldl, int oldt);

        public  void onScrollEnd(float percent);

    }

    int mCurScrollX;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates the view, and messages are handled on that thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_SCROLL) {
                if (mFreeCaptureHScrollChangeListener != null && getChildCount() > 0) {
                    // Example: an offset of 300 with a child 1200 wide reports 0.25. Nothing is
                    // reported when no listener is set or the view has no child.
                    mFreeCaptureHScrollChangeListener.onScrollEnd((float) mCurScrollX / getChildAt(0).getWidth());

                }
            }
        }
    };

    public FreeCaptureHScrollView(Context context) {
        super(context);
        setFreeCaptureOnTouchListener();
    }

    public FreeCaptureHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFreeCaptureOnTouchListener();
    }

    public FreeCaptureHScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFreeCaptureOnTouchListener();
    }

    public FreeCaptureHScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setFreeCaptureOnTouchListener();
    }

    private void setFreeCaptureOnTouchListener() {
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mFreeCaptureHScrollChangeListener != null) {
            mFreeCaptureHScrollChangeListener.onScrollChanged(l, t, oldl, oldt);
        }
        mCurScrollX = l;
        // Dropping the pending message before posting a new one debounces the updates, so a burst
        // of changes yields a single onScrollEnd.
        mHandler.removeMessages(MSG_SCROLL);
        mHandler.sendEmptyMessageDelayed(MSG_SCROLL, 50);
    }

    public void setFreeCaptureHScrollChangeListener(FreeCaptureHScrollChangeListener l) {
        mFreeCaptureHScrollChangeListener = l;
    }
}
