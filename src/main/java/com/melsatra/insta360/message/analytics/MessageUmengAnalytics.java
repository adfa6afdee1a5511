package com.melsatra.insta360.message.analytics;

import com.melsatra.insta360.frameworks.analytics.IAnalyticsEvent;
import com.melsatra.insta360.frameworks.analytics.UmengAnalytics;
import com.melsatra.insta360.message.MessageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics of the chat screens. Every event carries the user's country when the app knows it.
 */
public class MessageUmengAnalytics {

    private enum Event implements IAnalyticsEvent {
        Message_ClickOfficalMessage,
        Message_EnterOfficalPrivateMessage,
        Message_EnterPrivateMessage,
        Message_EnterPrivateMessageMore,
        Message_EnterProfilepage,
        Message_PrivateMessageBlock,
        Message_PrivateMessageDeleteChat,
        Message_PrivateMessageUnblock;

        @Override
        public String getEventId() {
            return name();
        }
    }

    public static void Message_ClickOfficalMessage(String type) {
        count(Event.Message_ClickOfficalMessage, "type", type);
    }

    public static void Message_EnterOfficalPrivateMessage(String entry, int unread) {
        count(Event.Message_EnterOfficalPrivateMessage, "entry", entry, "unread", String.valueOf(unread));
    }

    public static void Message_EnterPrivateMessage(String entry, String accountType, int unread, boolean followed, long duration) {
        count(Event.Message_EnterPrivateMessage, "entry", entry, "account_type", accountType, "unread", String.valueOf(unread),
                "followed", String.valueOf(followed), "duration", String.valueOf(duration));
    }

    public static void Message_EnterPrivateMessageMore() {
        count(Event.Message_EnterPrivateMessageMore);
    }

    public static void Message_EnterProfilepage(String entry) {
        count(Event.Message_EnterProfilepage, "entry", entry);
    }

    public static void Message_PrivateMessageBlock() {
        count(Event.Message_PrivateMessageBlock);
    }

    public static void Message_PrivateMessageDeleteChat() {
        count(Event.Message_PrivateMessageDeleteChat);
    }

    public static void Message_PrivateMessageUnblock() {
        count(Event.Message_PrivateMessageUnblock);
    }

    /** keysAndValues: key, value, key, value... */
    private static void count(Event event, String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        if (MessageManager.getInstance().getDependency() != null) {
            String local = MessageManager.getInstance().getDependency().getAnalyticsLocal();
            if (local != null) {
                params.put("local", local);
            }
        }
        UmengAnalytics.count(event, params);
    }
}
