/*
 * Declares the two sides of the one-to-one chat. View receives outcomes: follow results, back-list
 * changes, history clearing, toasts, a browser URL and the loading state. Presenter takes the
 * user's actions, keyed by IM account id, session id, report id or user id.
 */
package com.melsatra.insta360.message.p2p;

/**
 * The one-to-one chat screen and its presenter.
 */
public interface P2PMessageContract {

    /**
     * Callbacks mostly come in Success and Failed pairs. Only the back-list and history failures
     * carry an error message; doFollowFailed carries none.
     */
    interface View {

        void followedUser();

        void unFollowedUser();

        void doFollowSuccess();

        void doFollowFailed();

        void addBackListSuccess();

        void addBackListFailed(String errorMsg);

        void removeBackListSuccess();

        void removeBackListFailed(String errorMsg);

        void clearHistorySuccess();

        void clearHistoryFailed(String errorMsg);

        void showToast(String msg);

        void openBrowser(String url);

        void showLoading();

        void hideLoading();
    }

    /**
     * Every method except isInBackList, getFromUserID and getFromUserName returns void, so any
     * other outcome must reach the screen through the View.
     */
    interface Presenter {

        void addBackList(String accId);

        void removeBackList(String accId);

        boolean isInBackList(String accId);

        void report(String reportId);

        void openUserHomePage(int userId, String userName);

        void getUserProfile(String accId);

        void clearChattingHistory(String sessionId);

        void doFollowUser(String accId);

        void release();

        int getFromUserID();

        String getFromUserName();

        void openFbPage(int userId);
    }
}
