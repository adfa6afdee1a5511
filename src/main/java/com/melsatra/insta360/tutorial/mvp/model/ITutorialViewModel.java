package com.melsatra.insta360.tutorial.mvp.model;

/**
 * What an item row displays, and where it reports clicks.
 */
public interface ITutorialViewModel {

    String getCoverImageUrl();

    String getTitle();

    String getSubTitle();

    boolean isNew();

    boolean isLike();

    boolean isVideo();

    /**
     * URL of the cover video, for video items.
     */
    String getVideoPath();

    ActionListener getActionListener();

    void setActionListener(ActionListener listener);

    interface ActionListener {

        void onLikeBtnClicked();

        void onItemClicked();

        /**
         * The row left the screen; dismissTime is when it had become visible.
         */
        void onItemDismiss(long dismissTime);
    }
}
