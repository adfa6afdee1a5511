/*
 * Presenter for the paged list of tutorial items in one category. loadItemList shows the cached
 * items from the database and then requests page 1 from the server; loadMore and refreshData reuse
 * loadDataFromServer with a different page number. A server response clears the list on page 1 and
 * appends on later pages, saving each page to the database. getAdapterItemList turns the items
 * into adapter rows and wires their click, like and dismiss callbacks. A like toggle updates the
 * local like list, the database, the server and analytics.
 */
package com.melsatra.insta360.tutorial.mvp.presenter;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.network.InstaApiError;
import com.melsatra.insta360.frameworks.model.network.RequestListener;
import com.melsatra.insta360.tutorial.analytics.server.TutorialStatisticsUtil;
import com.melsatra.insta360.tutorial.analytics.umeng.TutorialUmengAnalytics;
import com.melsatra.insta360.tutorial.db.TutorialDBController;
import com.melsatra.insta360.tutorial.module.Tutorial;
import com.melsatra.insta360.tutorial.mvp.TutorialContract;
import com.melsatra.insta360.tutorial.mvp.model.IAdapterItem;
import com.melsatra.insta360.tutorial.mvp.model.ITutorialItem;
import com.melsatra.insta360.tutorial.mvp.model.ITutorialViewModel;
import com.melsatra.insta360.tutorial.mvp.model.NoMoreItem;
import com.melsatra.insta360.tutorial.mvp.model.impl.TutorialItem;
import com.melsatra.insta360.tutorial.request.TutorialRequestController;
import com.melsatra.insta360.tutorial.request.model.GetCategoryItemListResult;
import com.melsatra.insta360.tutorial.request.model.ItemDto;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class TutorialPresenterImpl implements TutorialContract.ITutorialPresenter {

    private static final Logger sLogger = Logger.getLogger(TutorialPresenterImpl.class);

    /**
     * Server pages are numbered from 1.
     */
    private static final int PAGE_NUMBER_START = 1;
    private static final int DEFAULT_PAGE_SIZE = 10;

    private TutorialContract.ITutorialView mView;
    private Disposable mLoadLikeListDisposable;
    private Disposable mLocalDisposable;
    private Disposable mServerDisposable;

    private List<ITutorialItem> mItemList = new ArrayList<>();
    /**
     * Ids of liked items in this category, read from the database; used only for logged-out users
     * to override each item's like state.
     */
    private List<Long> mLikeList = new ArrayList<>();

    private boolean mHasLoadData = false;

    private long mCategoryId;
    /**
     * The page of the latest request; a failed loadMore steps it back.
     */
    private int mCurrentPageNumber = PAGE_NUMBER_START;
    /**
     * Starts false, so the no-more row is shown until a server response reports further pages.
     */
    private boolean mHasMore = false;
    /**
     * True from the moment a server request is sent until either of its callbacks runs.
     */
    private boolean mIsLoading = false;

    public TutorialPresenterImpl(TutorialContract.ITutorialView view, long categoryId) {
        mView = view;
        mCategoryId = categoryId;
    }

    @Override
    public void start() {
        // The like list is loaded only for logged-out users; getDependency must already be set by
        // init.
        if (!Tutorial.getInstance().getDependency().hasLogin()) {
            loadLikeList();
        }
    }

    @Override
    public boolean hasLoadData() {
        return mHasLoadData;
    }

    @Override
    public void loadItemList() {
        mCurrentPageNumber = PAGE_NUMBER_START;
        // Cached items replace the list only when the cache is non-empty.
        mLocalDisposable = TutorialDBController.getInstance().loadCategoryItemList(mCategoryId, list -> {
            if (list != null && !list.isEmpty()) {
                mItemList.clear();
                mItemList.addAll(list);
                mView.onLoadDataFinish(true, 0);
            }
            // always refresh from server after local data
            loadDataFromServer();
        });
    }

    @Override
    public boolean hasMore() {
        return mHasMore;
    }

    @Override
    public boolean isLoading() {
        return mIsLoading;
    }

    @Override
    public void loadMore() {
        // The page is bumped before the request. Example: if page 3 fails, onError sets it back to
        // 2, so the next loadMore asks for page 3 again.
        mCurrentPageNumber++;
        loadDataFromServer();
    }

    @Override
    public void refreshData() {
        // Resetting to page 1 makes the response clear the list rather than append to it.
        mCurrentPageNumber = PAGE_NUMBER_START;
        loadDataFromServer();
    }

    @Override
    public int getTutorialItemCount() {
        return mItemList.size();
    }

    @Override
    public List<IAdapterItem> getAdapterItemList() {
        List<IAdapterItem> adapterItemList = new ArrayList<>();
        if (mItemList.isEmpty()) {
            sLogger.e("no data");
            return adapterItemList;
        }
        for (ITutorialItem initItem : mItemList) {
            // Items that are not view models are left out of the adapter list.
            if (!(initItem instanceof ITutorialViewModel)) {
                continue;
            }
            final ITutorialItem item = initItem;
            ITutorialViewModel viewModel = (ITutorialViewModel) item;
            // The listener is set again on every call, replacing any earlier one on the same item
            // object.
            viewModel.setActionListener(new ITutorialViewModel.ActionListener() {
                @Override
                public void onLikeBtnClicked() {
                    clickedLikeBtn(item);
                }

                @Override
                public void onItemClicked() {
                    Tutorial.getInstance().getDependency().launchWebViewActivity(mView.getContext(), item.getWebView());
                    TutorialUmengAnalytics.clickTutorialItem(mCategoryId, viewModel.isVideo());
                    TutorialStatisticsUtil.recordItemClick(mCategoryId, item.getId());
                }

                @Override
                public void onItemDismiss(long dismissTime) {
                    // The exposure record gets both the dismiss time and the current time.
                    TutorialStatisticsUtil.recordItemExpose(mCategoryId, item.getId(), dismissTime, System.currentTimeMillis());
                }
            });
            if (!Tutorial.getInstance().getDependency().hasLogin()) {
                // not logged in, take like state from local list
                if (mLikeList.contains(item.getId())) {
                    item.setLike(true);
                } else {
                    item.setLike(false);
                }
            }
            adapterItemList.add((IAdapterItem) item);
        }
        if (!mHasMore) {
            // there is no more item yet, add a no-more hint to adapter list
            adapterItemList.add(new NoMoreItem());
        }
        return adapterItemList;
    }

    @Override
    public void destroy() {
        if (mLoadLikeListDisposable != null) {
            mLoadLikeListDisposable.dispose();
        }
        if (mLocalDisposable != null) {
            mLocalDisposable.dispose();
        }
        if (mServerDisposable != null) {
            mServerDisposable.dispose();
        }
    }

    private void loadDataFromServer() {
        mIsLoading = true;
        // Holds only the latest request, and that is the one destroy disposes.
        mServerDisposable = TutorialRequestController.getInstance().loadCategoryItemList(mCategoryId,
                mCurrentPageNumber, DEFAULT_PAGE_SIZE, new RequestListener<GetCategoryItemListResult>() {
                    @Override
                    public void onError(Throwable error) {
                        mIsLoading = false;
                        mHasLoadData = true;
                        // Page 1 is never decremented, so a failed first load or refresh stays on
                        // page 1.
                        if (mCurrentPageNumber > PAGE_NUMBER_START) {
                            mCurrentPageNumber--;
                        }
                        sLogger.e("onError" + error.getMessage());
                        int errorCode = -9998;
                        if (error instanceof InstaApiError) {
                            InstaApiError apiError = (InstaApiError) error;
                            errorCode = apiError.errorCode;
                        }
                        mView.onLoadDataFinish(false, errorCode);
                    }

                    @Override
                    public void onResponse(GetCategoryItemListResult result) {
                        mIsLoading = false;
                        mHasLoadData = true;
                        // A null result means there are no more pages. On page 1 the items are
                        // also cleared.
                        if (result == null || result.getList() == null) {
                            mHasMore = false;
                            if (mCurrentPageNumber == PAGE_NUMBER_START) {
                                mItemList.clear();
                            }
                            mView.onLoadDataFinish(true, 0);
                            return;
                        }
                        // Page 1 replaces the list, while later pages are appended below.
                        if (mCurrentPageNumber == PAGE_NUMBER_START) {
                            mItemList.clear();
                        }
                        // Example: page 2 of 3 leaves more pages to load; page 3 of 3 sets hasMore
                        // to false, and the no-more row then appears.
                        mHasMore = mCurrentPageNumber < result.getTotal_page();
                        List<ITutorialItem> list = new ArrayList<>();
                        for (ItemDto itemDto : result.getList()) {
                            TutorialItem item = new TutorialItem();
                            item.setCoverImageUrl(itemDto.getCover());
                            item.setTitle(itemDto.getTitle());
                            item.setSubTitle(itemDto.getSubtitle());
                            item.setNew(itemDto.getNew());
                            item.setLike(itemDto.getLike());
                            item.setType(itemDto.getType());
                            item.setUrl(itemDto.getUrl());
                            item.setWebView(itemDto.getWebview());
                            item.setId(itemDto.getId());
                            list.add(item);
                        }
                        // An empty page leaves both the list and the database untouched; the last
                        // argument tells the database whether this is the first page.
                        if (!list.isEmpty()) {
                            TutorialDBController.getInstance().saveCategoryItemList(list, mCategoryId, mCurrentPageNumber == PAGE_NUMBER_START);
                            mItemList.addAll(list);
                        }
                        mView.onLoadDataFinish(true, 0);
                    }
                });
    }

    private void loadLikeList() {
        mLoadLikeListDisposable = TutorialDBController.getInstance().getCategoryLikeIds(mCategoryId, list -> {
            if (list == null || list.isEmpty()) {
                // ignore empty like list
                return;
            }
            mLikeList.addAll(list);
        });
    }

    private void clickedLikeBtn(ITutorialItem item) {
        if (item == null) {
            return;
        }
        // The like or unlike call follows the item's current state, and the flag is flipped only
        // after it.
        if (item.isLike()) {
            markItemUnlike(item.getId());
        } else {
            markItemLike(item.getId());
        }
        // change ui
        item.setLike(!item.isLike());
    }

    private void markItemLike(long itemId) {
        mLikeList.add(itemId);
        // save to db, sync to server
        TutorialDBController.getInstance().markItemLike(mCategoryId, itemId, Tutorial.getInstance().getDependency().hasLogin());
        TutorialRequestController.getInstance().markItemLike(mCategoryId, itemId);
        TutorialUmengAnalytics.likeTutorialItem();
        TutorialStatisticsUtil.recordItemLike(mCategoryId, itemId);
    }

    private void markItemUnlike(long itemId) {
        // Long.valueOf makes this remove(Object), which removes the id value; a plain long would
        // call remove(int) and remove by index instead.
        mLikeList.remove(Long.valueOf(itemId));
        // save to db, sync to server
        TutorialDBController.getInstance().markItemUnlike(mCategoryId, itemId, Tutorial.getInstance().getDependency().hasLogin());
        TutorialRequestController.getInstance().markItemUnlike(mCategoryId, itemId);
        TutorialUmengAnalytics.unLikeTutorialItem();
        TutorialStatisticsUtil.recordItemUnlike(mCategoryId, itemId);
    }
}
