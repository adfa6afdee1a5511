/*
 * Presenter for the tutorial category tabs. It first shows categories cached in the local
 * database, then always asks the server and merges the result by comparing entries position by
 * position. The view reads mCategoryList through the index getters. read() stores the server's
 * list time in preferences, which clears the list-level part of hasNew and stops Tutorial.checkNew
 * from reporting that same time again. destroy disposes both pending loads.
 */
package com.melsatra.insta360.tutorial.mvp.presenter;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.network.InstaApiError;
import com.melsatra.insta360.frameworks.model.network.RequestListener;
import com.melsatra.insta360.tutorial.db.TutorialDBController;
import com.melsatra.insta360.tutorial.mvp.TutorialContainerContract;
import com.melsatra.insta360.tutorial.mvp.model.Category;
import com.melsatra.insta360.tutorial.request.TutorialRequestController;
import com.melsatra.insta360.tutorial.request.model.GetTutorialCategoryResult;
import com.melsatra.insta360.tutorial.util.SharedPreferenceHelper;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class TutorialContainerPresenterImpl implements TutorialContainerContract.ITutorialContainerPresenter {

    private static final Logger sLogger = Logger.getLogger(TutorialContainerPresenterImpl.class);

    private TutorialContainerContract.ITutorialContainerView mView;

    private Disposable mLocalDisposable;
    private Disposable mServerDisposable;

    /**
     * Backs all the index getters; it is only ever cleared and refilled, never merged in place.
     */
    private List<Category> mCategoryList = new ArrayList<>();

    /**
     * Set once the server call ends with either an error or a non-empty list; an empty server
     * response leaves it false.
     */
    private boolean mHasLoadData = false;
    /**
     * The list-level modified time from the last usable server response; it is 0 until one
     * arrives.
     */
    private long mCategoryListModifyTime;

    public TutorialContainerPresenterImpl(TutorialContainerContract.ITutorialContainerView view) {
        mView = view;
    }

    @Override
    public void start() {
        loadCategoryList();
    }

    @Override
    public void loadCategoryList() {
        // The list is cleared even when the database returns nothing, but the view is told only
        // when cached data exists. The server load is chained after the local load, so server data
        // always arrives second and wins.
        mLocalDisposable = TutorialDBController.getInstance().loadCategoryList(list -> {
            mCategoryList.clear();
            if (list != null && !list.isEmpty()) {
                mCategoryList.addAll(list);
                mView.onLoadCategoryListFinish(true, 0, true);
            }
            loadCategoryFromServer();
        });
    }

    @Override
    public void destroy() {
        if (mLocalDisposable != null) {
            mLocalDisposable.dispose();
        }
        if (mServerDisposable != null) {
            mServerDisposable.dispose();
        }
    }

    @Override
    public int getCategoryCount() {
        return mCategoryList.size();
    }

    @Override
    public long getCategoryId(int index) {
        // An index at or beyond the size yields 0 instead of throwing.
        if (mCategoryList.size() > index) {
            return mCategoryList.get(index).getId();
        }
        return 0;
    }

    @Override
    public String getCategoryName(int index) {
        if (mCategoryList.size() > index) {
            return mCategoryList.get(index).getCategoryName();
        }
        return "";
    }

    @Override
    public boolean categoryHasNew(int index) {
        return mCategoryList.get(index).hasNew();
    }

    /**
     * Marks the category read in memory and persists that same object to the database.
     */
    @Override
    public void readCategory(int index) {
        mCategoryList.get(index).read();
        TutorialDBController.getInstance().updateCategory(mCategoryList.get(index));
    }

    @Override
    public boolean hasLoadData() {
        return mHasLoadData;
    }

    @Override
    public boolean hasNew() {
        // Example: a server time of 1500 against a stored 1200 returns true whatever the
        // individual categories say.
        if (mCategoryListModifyTime > SharedPreferenceHelper.getCategoryListModifyTime()) {
            return true;
        }
        for (Category category : mCategoryList) {
            if (category.hasNew()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void read() {
        // Only ever moves the stored time forward.
        if (mCategoryListModifyTime > SharedPreferenceHelper.getCategoryListModifyTime()) {
            SharedPreferenceHelper.setCategoryListModifyTime(mCategoryListModifyTime);
        }
    }

    private void loadCategoryFromServer() {
        mServerDisposable = TutorialRequestController.getInstance().loadCategoryList(new RequestListener<GetTutorialCategoryResult>() {
            @Override
            public void onError(Throwable error) {
                sLogger.e("onError" + error.getMessage());
                mHasLoadData = true;
                // This code is reported when the error is not an InstaApiError and so carries no
                // code of its own.
                int errorCode = -9998;
                if (error instanceof InstaApiError) {
                    InstaApiError apiError = (InstaApiError) error;
                    errorCode = apiError.errorCode;
                }
                mView.onLoadCategoryListFinish(false, errorCode, false);
            }

            @Override
            public void onResponse(GetTutorialCategoryResult result) {
                // An empty response returns without setting mHasLoadData or notifying the view.
                if (result == null || result.getTab_list() == null || result.getTab_list().isEmpty()) {
                    return;
                }
                mHasLoadData = true;
                mCategoryListModifyTime = result.getModified_time();
                List<Category> categoryList = new ArrayList<>();
                boolean isInSync = true;
                boolean isChange = false;
                // Each enabled server entry is compared with the local entry at the same position,
                // because categoryList.size() is the index of the entry being built. Example:
                // local [A, B] and server [A, C] differ at index 1, so the list is out of sync,
                // changed and replaced.
                for (GetTutorialCategoryResult.CategoryDto categoryDto : result.getTab_list()) {
                    if (categoryDto == null || !categoryDto.getEnable()) {
                        // the category is disabled
                        continue;
                    }
                    Category category = new Category();
                    category.setCategoryName(categoryDto.getCategory());
                    category.setId(categoryDto.getId());
                    category.setModifyTime(categoryDto.getModified_time());
                    // The comparison happens only while the local list still has an entry at this
                    // position.
                    if (mCategoryList.size() > categoryList.size()) {
                        Category oldCategoryInfo = mCategoryList.get(categoryList.size());
                        if (oldCategoryInfo.getId() != category.getId() ||
                                !oldCategoryInfo.getCategoryName().equals(category.getCategoryName())) {
                            // differs from local data at this position
                            isInSync = false;
                            isChange = true;
                        } else {
                            // keep last modify time from local data
                            category.setLastModifyTime(oldCategoryInfo.getLastModifyTime());
                            // A different modify time counts as a change but does not put the list
                            // out of sync.
                            if (oldCategoryInfo.getModifyTime() != category.getModifyTime()) {
                                isChange = true;
                            }
                        }
                    }
                    categoryList.add(category);
                }
                // Example: 3 local categories against 2 enabled server categories is treated as a
                // change, even if the first two match.
                if (categoryList.size() != mCategoryList.size()) {
                    isInSync = false;
                    isChange = true;
                }
                // isChange is always true whenever isInSync is false, so in effect the list is
                // replaced exactly when isChange is true.
                if (!isInSync || isChange) {
                    // replace whole list
                    mCategoryList.clear();
                    mCategoryList.addAll(categoryList);
                }
                // The third argument tells the view whether the displayed data actually changed.
                mView.onLoadCategoryListFinish(true, 0, isChange);
                if (isChange) {
                    // save local data
                    TutorialDBController.getInstance().saveCategoryList(mCategoryList);
                }
            }
        });
    }
}
