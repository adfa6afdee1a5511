/*
 * MVP contract for one category's item list. The view asks the presenter to load, page with
 * loadMore, or refresh, and each attempt ends in onLoadDataFinish; hasMore and isLoading say
 * whether another page may be asked for, and getAdapterItemList supplies the rows.
 */
package com.melsatra.insta360.tutorial.mvp;

import android.content.Context;

import com.melsatra.insta360.frameworks.IBasePresenter;
import com.melsatra.insta360.frameworks.IBaseView;
import com.melsatra.insta360.tutorial.mvp.model.IAdapterItem;

import java.util.List;

/**
 * One category's item list.
 */
public interface TutorialContract {

    interface ITutorialView extends IBaseView<ITutorialPresenter> {

        Context getContext();

        void onLoadDataFinish(boolean success, int errorCode);
    }

    interface ITutorialPresenter extends IBasePresenter {

        boolean hasLoadData();

        void loadItemList();

        boolean hasMore();

        boolean isLoading();

        void loadMore();

        void refreshData();

        int getTutorialItemCount();

        List<IAdapterItem> getAdapterItemList();
    }
}
