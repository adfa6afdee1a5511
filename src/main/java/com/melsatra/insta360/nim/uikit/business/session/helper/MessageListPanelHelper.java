/*
 * One shared instance keeps a list of observers. registerObserver adds or removes an observer
 * according to the flag. notifyClearMessages calls each registered observer in the order they
 * registered, passing the account.
 */
package com.melsatra.insta360.nim.uikit.business.session.helper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the open message lists that a session's history was cleared.
 */
public class MessageListPanelHelper {

    public interface LocalMessageObserver {
        void onClearMessages(String account);
    }

    private static final MessageListPanelHelper sInstance = new MessageListPanelHelper();

    /**
     * Copy-on-write, so an observer can register or unregister inside onClearMessages without
     * breaking the loop, which walks a snapshot.
     */
    private final List<LocalMessageObserver> mObservers = new CopyOnWriteArrayList<>();

    public static MessageListPanelHelper getInstance() {
        return sInstance;
    }

    /**
     * Registering the same observer twice adds it twice, so it is notified twice; one unregister
     * removes only one of those entries.
     */
    public void registerObserver(LocalMessageObserver observer, boolean register) {
        if (register) {
            mObservers.add(observer);
        } else {
            mObservers.remove(observer);
        }
    }

    public void notifyClearMessages(String account) {
        for (LocalMessageObserver observer : mObservers) {
            observer.onClearMessages(account);
        }
    }
}
