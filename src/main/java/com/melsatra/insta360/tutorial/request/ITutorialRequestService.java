/*
 * Declares the Retrofit contract for the tutorial endpoints: listing categories, paging the items
 * of one category, and liking or undoing a like on one item. Each call is an HTTP GET whose
 * arguments go in the query string. Each call returns an RxJava Observable that wraps the body in
 * InstaApiResult2, so nothing is sent until that Observable is subscribed.
 */
package com.melsatra.insta360.tutorial.request;

import com.melsatra.insta360.frameworks.model.network.InstaApiResult2;
import com.melsatra.insta360.tutorial.request.model.GetCategoryItemListResult;
import com.melsatra.insta360.tutorial.request.model.GetTutorialCategoryResult;
import com.melsatra.insta360.tutorial.request.model.MarkLikeTutorialResult;
import com.melsatra.insta360.tutorial.request.model.MarkUnLikeTutorialResult;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ITutorialRequestService {

    @GET("/community/v1/tutorial/getTutorialCategory")
    Observable<InstaApiResult2<GetTutorialCategoryResult>> getTutorialCategory(
            @Query("with_items") boolean withItems);

    /**
     * category_id picks the category, and page_number and page_size go to the server as given,
     * with no range check here.
     */
    @GET("/community/v1/tutorial/getTutorialItems")
    Observable<InstaApiResult2<GetCategoryItemListResult>> getCategoryItemList(
            @Query("category_id") long categoryId,
            @Query("page_number") int pageNumber,
            @Query("page_size") int pageSize);

    /**
     * Like and undo-like both name the item by the pair category_id and item_id, not by item_id
     * alone.
     */
    @GET("/community/v1/tutorial/like")
    Observable<InstaApiResult2<MarkLikeTutorialResult>> markLikeTutorial(
            @Query("category_id") long categoryId,
            @Query("item_id") long itemId);

    @GET("/community/v1/tutorial/undoLike")
    Observable<InstaApiResult2<MarkUnLikeTutorialResult>> markUnlikeTutorial(
            @Query("category_id") long categoryId,
            @Query("item_id") long itemId);
}
