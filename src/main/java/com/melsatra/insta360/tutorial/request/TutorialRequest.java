/*
 * Static helpers that turn each tutorial call into an Observable. Each helper asks ApiFactory for
 * an implementation of ITutorialRequestService and calls the matching method with the caller's
 * arguments. The helpers add no logic of their own, and TutorialRequestController subscribes to
 * what they return. A service is requested from ApiFactory on every call, and whether it is reused
 * is up to ApiFactory.
 */
package com.melsatra.insta360.tutorial.request;

import com.melsatra.insta360.frameworks.model.network.ApiFactory;
import com.melsatra.insta360.frameworks.model.network.InstaApiResult2;
import com.melsatra.insta360.tutorial.request.model.GetCategoryItemListResult;
import com.melsatra.insta360.tutorial.request.model.GetTutorialCategoryResult;
import com.melsatra.insta360.tutorial.request.model.MarkLikeTutorialResult;
import com.melsatra.insta360.tutorial.request.model.MarkUnLikeTutorialResult;

import io.reactivex.Observable;

public class TutorialRequest {

    public static Observable<InstaApiResult2<GetTutorialCategoryResult>> getTutorialCategory(boolean withItems) {
        ITutorialRequestService service = ApiFactory.getInstaOpenApi(ITutorialRequestService.class);
        return service.getTutorialCategory(withItems);
    }

    /**
     * The names differ from the service (getCategoryTutorialItems calls getCategoryItemList), but
     * the three values pass straight through in the same order.
     */
    public static Observable<InstaApiResult2<GetCategoryItemListResult>> getCategoryTutorialItems(long categoryId, int pageNumber, int pageSize) {
        ITutorialRequestService service = ApiFactory.getInstaOpenApi(ITutorialRequestService.class);
        return service.getCategoryItemList(categoryId, pageNumber, pageSize);
    }

    public static Observable<InstaApiResult2<MarkLikeTutorialResult>> markItemLike(long categoryId, long itemId) {
        ITutorialRequestService service = ApiFactory.getInstaOpenApi(ITutorialRequestService.class);
        return service.markLikeTutorial(categoryId, itemId);
    }

    public static Observable<InstaApiResult2<MarkUnLikeTutorialResult>> markItemUnlike(long categoryId, long itemId) {
        ITutorialRequestService service = ApiFactory.getInstaOpenApi(ITutorialRequestService.class);
        return service.markUnlikeTutorial(categoryId, itemId);
    }
}
