package com.melsatra.insta360.message;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

/**
 * Unread counts of the recent sessions. A change (a message read, or one arriving) is broadcast locally with
 * UNREAD_UPDATE_ACTION, the action the community screen listens to for its red dot.
 */
public class SessionManager {

    public static final String UNREAD_UPDATE_ACTION = "session_unread_update_action";

    private static final SessionManager sInstance = new SessionManager();

    public static SessionManager getInstance() {
        return sInstance;
    }

    private boolean mObserving;

    private final Observer<List<IMMessage>> mIncomingObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            notifyUnreadChanged(FrameworksApplication.getInstance());
        }
    };

    /** From now on an arriving message tells of the unread change, as clearUnread does. */
    public synchronized void observeIncomingMessages() {
        if (!mObserving) {
            mObserving = true;
            NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(mIncomingObserver, true);
        }
    }

    public List<RecentContact> getRecentContacts() {
        return NIMClient.getService(MsgService.class).queryRecentContactsBlock();
    }

    /** 0 for a session without unread messages or without messages at all. */
    public int getRecentContactUnRead(String sessionId) {
        for (RecentContact contact : getRecentContacts()) {
            if (contact.getContactId().equals(sessionId)) {
                return contact.getUnreadCount();
            }
        }
        return 0;
    }

    public int getTotalUnreadCount() {
        return NIMClient.getService(MsgService.class).getTotalUnreadCount();
    }

    public void clearUnread(Context context, String sessionId) {
        if (getRecentContactUnRead(sessionId) > 0) {
            NIMClient.getService(MsgService.class).clearUnreadCount(sessionId, SessionTypeEnum.P2P);
            notifyUnreadChanged(context);
        }
    }

    public void notifyUnreadChanged(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(UNREAD_UPDATE_ACTION));
    }
}
