/*
 * Pairs the view and presenter interfaces of the simple-share screen: the presenter owns export,
 * community upload, third-party sharing, tags and the denoise flag, and reports back through the
 * view's update and on callbacks, which the activity treats as code 0 for success.
 */
package com.melsatra.insta360.share.ui.go.simpleShare;

import android.content.Context;

import com.melsatra.insta360.frameworks.IBasePresenter;
import com.melsatra.insta360.frameworks.IBaseView;
import com.melsatra.insta360.share.model.sharePlatform.SharePlatform;

import java.util.ArrayList;
import java.util.List;

public class ShareSimpleEditContract {

    public interface IView extends IBaseView<IPresenter> {
        void onClickShareTargetCommunity();

        void setDenoiseVisibility(int visibility);

        void updateExportResult(int code, String message);

        void updateExportProgress(float progress);

        /**
         * The activity treats code 0 as success and shows both codes and the message on failure.
         */
        void updateShareResult(int code, int code2, String message);

        /**
         * Progress values are truncated to whole percents by the activity.
         */
        void updateShareProgress(float progress);

        void onAddTagsResult(List<String> tags);

        void onAddTagClick(ArrayList<String> tags);

        void showToast(String toastInfo);

        void showLoginDialog();

        Context getContext();
    }

    public interface IPresenter extends IBasePresenter {
        List<SharePlatform> getSharePlatformList();

        void startExport();

        void startShareToCommunity(String desc);

        void stopExport();

        void shareToThirdPlatform(SharePlatform sharePlatform);

        void retryShareToCommunity();

        void stopShareToCommunity();

        /**
         * The activity may pass null when no tag extra was present.
         */
        void updateAddTagsResult(ArrayList<String> tags);

        void addTags();

        boolean isDenoise();

        void setDenoise(boolean isDenoise);

        /**
         * Queried by the activity on back to decide whether to confirm leaving.
         */
        boolean isExporting();

        void login();
    }
}
