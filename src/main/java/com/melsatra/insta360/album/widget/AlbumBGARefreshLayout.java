/*
 * Watches every touch event that passes through a BGARefreshLayout and, when the finger lifts,
 * tells an IOnMoveListener whether the gesture went far downward (pull) or upward (push). Each of
 * the three touch entry points passes the same event to handleAction before handing it to the
 * parent, so one gesture can be seen several times. The shared flag makes the callback fire at
 * most once per lift.
 */
package com.melsatra.insta360.album.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

public class AlbumBGARefreshLayout extends BGARefreshLayout {

    private float mDownY;
    private float mMoveY;
    private IOnMoveListener mOnMoveListener;
    /**
     * Set on down and cleared on up, so when one up event is handled again through dispatch,
     * intercept and touch, the listener fires only on the first pass.
     */
    private boolean mNeedExecuteActionCallBack;

    public void setOnMoveListener(IOnMoveListener listener) {
        mOnMoveListener = listener;
    }

    public AlbumBGARefreshLayout(Context context) {
        super(context, null);
    }

    public AlbumBGARefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        handleAction(event);
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        handleAction(event);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        handleAction(ev);
        return super.dispatchTouchEvent(ev);
    }

    private void handleAction(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mNeedExecuteActionCallBack = true;
                mDownY = ev.getY();
                // falls through: the down position is also the first move position
            case MotionEvent.ACTION_MOVE:
                mMoveY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Compares the last down or move Y, not the up position. For example, down at 100
                // and a last move at 400 gives 300, which fires a pull if the dp2px(80.0F)
                // threshold is below 300.
                if (mMoveY - mDownY > FrameworksSystemUtils.dp2px(80.0F)) {
                    if (mOnMoveListener != null && mNeedExecuteActionCallBack) {
                        mOnMoveListener.onPullListener();
                    }
                }
                if (mMoveY - mDownY < -FrameworksSystemUtils.dp2px(80.0F)) {
                    if (mOnMoveListener != null && mNeedExecuteActionCallBack) {
                        mOnMoveListener.onPushListener();
                    }
                }
                mNeedExecuteActionCallBack = false;
                break;
        }
    }

    public interface IOnMoveListener {
        void onPullListener();
        void onPushListener();
    }

}
