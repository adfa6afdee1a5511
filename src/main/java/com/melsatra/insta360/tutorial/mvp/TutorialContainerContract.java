/*
 * MVP contract for the category tab strip. The presenter loads the category list and reports
 * through onLoadCategoryListFinish; the view then reads tabs by index (count, id, name, new flag).
 * readCategory and read clear the new marker for one tab or for the whole list.
 */
package com.melsatra.insta360.tutorial.mvp;

import com.melsatra.insta360.frameworks.IBasePresenter;
import com.melsatra.insta360.frameworks.IBaseView;

/**
 * The category tabs.
 */
public interface TutorialContainerContract {

    interface ITutorialContainerView extends IBaseView<ITutorialContainerPresenter> {

        /**
         * diffChange: the category list differs from the one shown before.
         */
        void onLoadCategoryListFinish(boolean success, int errorCode, boolean diffChange);
    }

    interface ITutorialContainerPresenter extends IBasePresenter {

        void loadCategoryList();

        int getCategoryCount();

        long getCategoryId(int index);

        String getCategoryName(int index);

        boolean categoryHasNew(int index);

        void readCategory(int index);

        boolean hasLoadData();

        boolean hasNew();

        void read();
    }
}
