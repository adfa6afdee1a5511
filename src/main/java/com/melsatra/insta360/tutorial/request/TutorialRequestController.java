/*
 * Process-wide singleton that runs the tutorial requests and routes their outcomes to listeners
 * that callers supply. Each method takes an Observable from TutorialRequest, passes it through
 * RxNetworkHelper.pack2 and subscribes an InstaApiSubscriber2. That subscriber's three callbacks
 * separate a successful API result, an API-level error and any other throwable. The two load
 * methods subscribe through RxJavaHelper and return the Disposable so callers can cancel; the like
 * and unlike methods subscribe directly and return nothing. The class keeps no state besides the
 * shared instance and its logger.
 */
package com.melsatra.insta360.tutorial.request;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.network.InstaApiError;
import com.melsatra.insta360.frameworks.model.network.InstaApiSubscriber2;
import com.melsatra.insta360.frameworks.model.network.RequestListener;
import com.melsatra.insta360.frameworks.model.network.RxNetworkHelper;
import com.melsatra.insta360.frameworks.util.RxJavaHelper;
import com.melsatra.insta360.tutorial.request.model.GetCategoryItemListResult;
import com.melsatra.insta360.tutorial.request.model.GetTutorialCategoryResult;
import com.melsatra.insta360.tutorial.request.model.MarkLikeTutorialResult;
import com.melsatra.insta360.tutorial.request.model.MarkUnLikeTutorialResult;

import io.reactivex.disposables.Disposable;

public class TutorialRequestController {

    private static final Logger sLogger = Logger.getLogger(TutorialRequestController.class);
    private static TutorialRequestController sInstance;

    /**
     * Creates the single instance on first use; synchronized so two threads calling at once cannot
     * each build one.
     */
    public static synchronized TutorialRequestController getInstance() {
        if (sInstance == null) {
            sInstance = new TutorialRequestController();
        }

        return sInstance;
    }

    private TutorialRequestController() {

    }

    /**
     * Requests categories with with_items false, so only the category list is asked for; each
     * category's items are fetched separately, page by page, through loadCategoryItemList. A null
     * listener is tolerated: each callback checks it and logs instead of delivering.
     */
    public Disposable loadCategoryList(final RequestListener<GetTutorialCategoryResult> listener) {
        return RxJavaHelper.subscribe(RxNetworkHelper.pack2(TutorialRequest.getTutorialCategory(false)),
                new InstaApiSubscriber2<GetTutorialCategoryResult>() {
                    @Override
                    public void onApiSuccess(GetTutorialCategoryResult getTutorialCategoryResult) {
                        if (listener == null) {
                            sLogger.d("listener is null");
                            return;
                        }
                        listener.onResponse(getTutorialCategoryResult);
                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        if (listener != null) {
                            listener.onError(instaApiError);
                        } else {
                            sLogger.d("listener is null");
                        }
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        if (listener != null) {
                            listener.onError(throwable);
                        } else {
                            sLogger.d("listener is null");
                        }
                    }
                });
    }

    /**
     * Unlike loadCategoryList, no callback here checks listener, so callers must pass a non-null
     * one; otherwise the first callback to run throws a NullPointerException inside the
     * subscriber.
     */
    public Disposable loadCategoryItemList(long categoryId, int pageNumber, int pageSize, final RequestListener<GetCategoryItemListResult> listener) {
        return RxJavaHelper.subscribe(RxNetworkHelper.pack2(TutorialRequest.getCategoryTutorialItems(categoryId, pageNumber, pageSize)),
                new InstaApiSubscriber2<GetCategoryItemListResult>() {
                    @Override
                    public void onApiSuccess(GetCategoryItemListResult getCategoryItemListResult) {
                        listener.onResponse(getCategoryItemListResult);
                    }

                    @Override
                    public void onApiError(InstaApiError instaApiError) {
                        listener.onError(instaApiError);
                    }

                    @Override
                    public void onPlainError(Throwable throwable) {
                        listener.onError(throwable);
                    }
                });
    }

    /**
     * Sends a like for one item. The subscriber's callbacks do nothing and no Disposable is
     * returned, so callers see no result and cannot cancel the request.
     */
    public void markItemLike(long categoryId, long itemId) {
        RxNetworkHelper.pack2(TutorialRequest.markItemLike(categoryId, itemId))
                .subscribe(new InstaApiSubscriber2<MarkLikeTutorialResult>() {
                    @Override
                    public void onApiSuccess(MarkLikeTutorialResult result) {

                    }

                    @Override
                    public void onApiError(InstaApiError e) {

                    }

                    @Override
                    public void onPlainError(Throwable e) {

                    }
                });
    }

    /**
     * Counterpart of markItemLike for undoing a like, with the same handling of outcomes.
     */
    public void markItemUnlike(long categoryId, long itemId) {
        RxNetworkHelper.pack2(TutorialRequest.markItemUnlike(categoryId, itemId))
                .subscribe(new InstaApiSubscriber2<MarkUnLikeTutorialResult>() {
                    @Override
                    public void onApiSuccess(MarkUnLikeTutorialResult result) {

                    }

                    @Override
                    public void onApiError(InstaApiError e) {

                    }

                    @Override
                    public void onPlainError(Throwable e) {

                    }
                });
    }
}
