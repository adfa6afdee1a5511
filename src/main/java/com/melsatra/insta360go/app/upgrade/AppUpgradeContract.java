/*
 * Pairs the upgrade dialog view with its presenter: the presenter pushes release details, storage
 * warnings, download progress and results into View, and the view reports confirm or cancel
 * through onSure and onCancel.
 */
package com.melsatra.insta360go.app.upgrade;

import com.melsatra.insta360.frameworks.IBasePresenter;
import com.melsatra.insta360.frameworks.IBaseView;

public interface AppUpgradeContract {
    interface View extends IBaseView<Presenter> {
        void init(boolean forced, boolean importantTag, String version, String updateContent, long fileSize);

        void upgradeApp(String filePath);

        void dismiss();

        void storageFew();

        void downloadApp(boolean forced);

        void downloadSuccess(boolean forced);

        void downloadFail();

        void downloadProgress(int progress);

        /**
         * onCancel reads this to decide whether to save the release's version name.
         */
        boolean isNotPromptCheckboxChecked();
    }

    interface Presenter extends IBasePresenter {
        void onSure();

        void onCancel();
    }
}
