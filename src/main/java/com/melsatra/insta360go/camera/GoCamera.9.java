package com.melsatra.insta360go.camera;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import com.melsatra.insta360go.camera.check.GoCameraCheck;
import com.melsatra.onecamera.InfoUpdateListener;
import com.melsatra.onecamera.OneCallbacks;

public class GoCamera implements ICamera, OneCallbacks, GoCameraCheck.IGoCameraCheckResult {

    public enum ConnectMethod {
        NONE,
        WIFI_AP,
        WIFI_P2P,
        ADAPTER
    }

    public enum PreviewStatus {
        CLOSED,
        OPENING,
        OPENED
    }

    public enum CameraStatus {
        //相机状态
        ABSENT, //已断开
        PLUGIN, //已插入
        OPENING, //打开中
        AUTHORIZATION, //接权认证
        SYNCING, //时间同步
        CHECKING, //状态检查
        READY, //已就绪
        ERROR, //错误
        CLOSING //关闭中
    }

    private class HeartBeatHandlerThread extends HandlerThread {
        private static final int MSG_SEND_HEART_BEAT = 111;

        private HeartBeatHandler mHeartBeatHandler;
        private boolean mIsStartHeartBeat = false;

        private HeartBeatHandlerThread(String name) {
            super(name);
        }

        @Override
        protected synchronized void onLooperPrepared() {
            mHeartBeatHandler = new HeartBeatHandler(getLooper());
            if (mIsStartHeartBeat) {
                sendHeartBeatIfNeed();
                postNextHeartBeat();
            }
            super.onLooperPrepared();
        }

        /**
         * May be called before the looper is ready; the flag is kept so onLooperPrepared starts
         * the loop, and both methods are synchronized so a start is never lost between handler
         * creation and the flag check.
         */
        private synchronized void startHeartBeat() {
            mIsStartHeartBeat = true;
            if (mHeartBeatHandler == null) {
                return;
            }
            sendHeartBeatIfNeed();
            postNextHeartBeat();
        }

        /**
         * Drops the pending message; the cleared flag keeps an in-flight one from re-posting.
         */
        private synchronized void stopHeartBeat() {
            mIsStartHeartBeat = false;
            if (mHeartBeatHandler == null) {
                return;
            }
            mHeartBeatHandler.removeMessages(MSG_SEND_HEART_BEAT);
        }

        /**
         * Only reached once the handler is set. The flag check ends the chain after stopHeartBeat,
         * even mid-message.
         */
        private synchronized void postNextHeartBeat() {
            if (mIsStartHeartBeat) {
                // One heartbeat every 500 ms while started.
                mHeartBeatHandler.sendEmptyMessageDelayed(MSG_SEND_HEART_BEAT, 500);
            }
        }

        private class HeartBeatHandler extends Handler {

            private HeartBeatHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_SEND_HEART_BEAT) {
                    sendHeartBeatIfNeed();
                    postNextHeartBeat();
                }
            }
        }
    }

    private class GoCameraUpdateInfoListener implements InfoUpdateListener {

        private GoCamera getGoCamera() {
            return GoCamera.this;
        }
    }
}
