/*
 * Pairs the simple share-edit screen with its presenter. The view reports user actions through
 * IPresenter, and the presenter pushes back export and upload progress and results, the tag list
 * and the login prompt through IView.
 */
package com.melsatra.insta360.share.ui.single;

import com.melsatra.insta360.frameworks.IBasePresenter;
import com.melsatra.insta360.frameworks.IBaseView;
import com.melsatra.insta360.share.model.target.ShareTarget;

import java.util.ArrayList;
import java.util.List;

public class ShareSimpleEditContract {

    public interface IPresenter extends IBasePresenter {

        void export();

        void startShareToCommunity(String desc);

        void shareToThirdPlatform(ShareTarget shareTarget);

        void addTags();

        void login();

        void updateAddTagsResult(ArrayList<String> selectedTagList);

        /**
         * ShareSimpleEditActivity asks this on back press to decide whether to confirm leaving.
         */
        boolean isExporting();

        void stopExport();

        void stopShareToCommunity();

        void retryShareToCommunity();

        List<ShareTarget> getShareTargetList();

    }

    public interface IView extends IBaseView<IPresenter> {

        void showToast(String text);

        void updateExportProgress(float progress);

        void updateExportResult(int errorCode, String errorMsg);

        void updateShareProgress(float progress);

        /**
         * ShareSimpleEditActivity treats type 0 as success; apiCode and errorMsg go into its error
         * title.
         */
        void updateShareResult(int type, int apiCode, String errorMsg);

        void onAddTagsResult(List<String> tagList);

        void onClickShareTargetCommunity();

        void onAddTagClick(ArrayList<String> selectedTags);

        void showLoginDialog();
    }
}
