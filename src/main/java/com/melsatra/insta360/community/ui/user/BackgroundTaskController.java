package com.melsatra.insta360.community.ui.user;

import android.os.Handler;
import android.os.Looper;

import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.event.CommunityNotificationUnReadCountChangeEvent;
import com.melsatra.insta360.community.model.network.api.CommunityHttpApi;
import com.melsatra.insta360.community.model.network.result.JsonResultData;
import com.melsatra.insta360.frameworks.model.network.ApiFactory;
import com.melsatra.insta360.frameworks.model.network.InstaApiSubscriber;
import com.melsatra.insta360.frameworks.model.network.RxNetworkHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * Asks the server for the count of unread notifications (notice/v1/getUnreadCount, reply
 * {"count": n}) when started and then once a minute while someone is signed in, and posts
 * CommunityNotificationUnReadCountChangeEvent when the count changes.
 */
public class BackgroundTaskController {

    private static final long INTERVAL_MS = 60 * 1000;

    private static BackgroundTaskController sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private CommunityHttpApi mService;
    private volatile int mUnReadNotificationCount;

    private final Runnable mPoll = new Runnable() {
        @Override
        public void run() {
            refreshUnReadNotificationCount();
            mHandler.postDelayed(this, INTERVAL_MS);
        }
    };

    public static synchronized BackgroundTaskController getInstance() {
        if (sInstance == null) {
            sInstance = new BackgroundTaskController();
        }
        return sInstance;
    }

    /** Asks at once, then once a minute (a second start restarts the one poll). */
    public synchronized void start() {
        if (mService == null) {
            mService = ApiFactory.getInstaOpenApi(CommunityHttpApi.class);
        }
        mHandler.removeCallbacks(mPoll);
        mHandler.post(mPoll);
    }

    public int getUnReadNotificationCount() {
        return mUnReadNotificationCount;
    }

    /** Sets the count (the notifications screen calls it with 0 once they are read). */
    public void setUnReadNotificationCount(int count) {
        if (count != mUnReadNotificationCount) {
            mUnReadNotificationCount = count;
            CommunityNotificationUnReadCountChangeEvent event = new CommunityNotificationUnReadCountChangeEvent(0);
            event.count = count;
            EventBus.getDefault().post(event);
        }
    }

    public void refreshUnReadNotificationCount() {
        if (mService == null || Community.getInstance().getCommunityDependency() == null) {
            return;
        }
        if (Community.getInstance().getCommunityDependency().isLoginUserNull()) {
            setUnReadNotificationCount(0);
            return;
        }
        RxNetworkHelper.pack(mService.getUnreadCount(), JsonResultData.class).subscribe(new InstaApiSubscriber<JsonResultData>() {
            @Override
            public void onApiSuccess(JsonResultData result) {
                final int count = result.data.getIntValue("count");
                mHandler.post(() -> setUnReadNotificationCount(count));
            }
        });
    }
}
