/*
 * A TextView that shows a countdown in seconds, driven by a Handler on the thread that created the
 * view, and notifies a listener when the count runs out. startCount seeds the count and posts the
 * first tick at once. Each tick decrements the count, shows it and posts the next tick a second
 * later until nothing remains. A queued tick message is the only sign of counting, so isCounting
 * and stopCount both act on that message.
 */
package com.melsatra.insta360go.camera.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class CountDownView extends TextView {

    private Handler mHandler;
    private int mTime;
    private IOnCaptureCountDownListener mOnCaptureCountDownListener;

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandler = new CountDownHandler(this);
    }

    public void startCount(int delay) {
        // One is added because the first tick runs at once and decrements. For startCount(3) the
        // count is set to 4, the ticks show 3, 2 and 1 one second apart, and the next tick fires
        // the listener, about three seconds after the start. startCount(0) fires the listener on
        // the first tick with nothing shown.
        mTime = delay + 1;
        // Cleared so a number left from an earlier count does not show before the first tick.
        setText("");
        Message msg = Message.obtain();
        msg.what = CountDownHandler.MESSAGE_COUNT_DOWN;
        mHandler.sendMessage(msg);
    }

    public void stopCount() {
        mHandler.removeMessages(CountDownHandler.MESSAGE_COUNT_DOWN);
    }

    public boolean isCounting() {
        return mHandler.hasMessages(CountDownHandler.MESSAGE_COUNT_DOWN);
    }

    public void setOnCaptureCountDownListener(IOnCaptureCountDownListener listener) {
        this.mOnCaptureCountDownListener = listener;
    }

    private static class CountDownHandler extends Handler {

        private static final int MESSAGE_COUNT_DOWN = 0;

        /**
         * Held weakly so a queued delayed tick does not keep a detached view alive. If the view
         * has been collected, the tick is dropped.
         */
        private WeakReference<CountDownView> mWeakCountDownView;

        public CountDownHandler(CountDownView countDownView) {
            this.mWeakCountDownView = new WeakReference<>(countDownView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_COUNT_DOWN:
                    CountDownView countDownView = mWeakCountDownView.get();
                    if (countDownView == null) {
                        return;
                    }
                    countDownView.mTime--;
                    if (countDownView.mTime <= 0) {
                        if (countDownView.mOnCaptureCountDownListener != null) {
                            countDownView.mOnCaptureCountDownListener.onCaptureCountDownOver();
                        }
                        // The listener is notified before this call, which removes any other
                        // queued ticks.
                        countDownView.stopCount();
                    } else {
                        countDownView.setText(String.valueOf(countDownView.mTime));
                        Message countDownMsg = Message.obtain();
                        countDownMsg.what = MESSAGE_COUNT_DOWN;
                        sendMessageDelayed(countDownMsg, 1000);
                    }
                    break;
            }
        }
    }

    public interface IOnCaptureCountDownListener {
        void onCaptureCountDownOver();
    }
}
