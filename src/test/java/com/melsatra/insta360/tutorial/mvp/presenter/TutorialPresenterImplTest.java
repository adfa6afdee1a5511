/*
 * Robolectric tests for TutorialApiImpl and TutorialPresenterImpl, run against the server
 * ServerTest provides. The first test checks that checkNew reaches the notification listener with
 * true. The second loads a category page by page through the presenter, likes the first item, and
 * then polls the server until the item's like flag shows there. likedOnServer reads page 1 with a
 * given page size, so a size as large as the category covers every item.
 */
package com.melsatra.insta360.tutorial.mvp.presenter;

import com.melsatra.insta360.frameworks.ServerTest;

import android.content.Context;

import com.melsatra.insta360.frameworks.FrameworksTestApplication;
import com.melsatra.insta360.frameworks.model.network.RequestListener;
import com.melsatra.insta360.tutorial.module.DefaultTutorialDependencyImpl;
import com.melsatra.insta360.tutorial.module.TutorialApiImpl;
import com.melsatra.insta360.tutorial.mvp.TutorialContract;
import com.melsatra.insta360.tutorial.mvp.model.IAdapterItem;
import com.melsatra.insta360.tutorial.mvp.model.ITutorialItem;
import com.melsatra.insta360.tutorial.mvp.model.ITutorialViewModel;
import com.melsatra.insta360.tutorial.request.TutorialRequestController;
import com.melsatra.insta360.tutorial.request.model.GetCategoryItemListResult;
import com.melsatra.insta360.tutorial.request.model.ItemDto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The tutorial tab's jobs against the web-server stand-in: new categories are noticed, items load by page, a like reaches the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworksTestApplication.class)
public class TutorialPresenterImplTest extends ServerTest {

    /** The item's like flag in the server's item list. */
    public static boolean likedOnServer(long category, long itemId, int pageSize) {
        // Starts as null, and either callback sets it, so the wait below also ends on a request
        // error, which reads as not liked.
        AtomicReference<Boolean> liked = new AtomicReference<>();
        TutorialRequestController.getInstance().loadCategoryItemList(category, 1, pageSize, new RequestListener<GetCategoryItemListResult>() {
            @Override
            public void onResponse(GetCategoryItemListResult result) {
                boolean found = false;
                for (ItemDto item : result.getList()) {
                    // OR-accumulates over the whole page, so the flag is true if the item appears
                    // liked in any position.
                    found |= item.getId() == itemId && item.getLike();
                }
                liked.set(found);
            }

            @Override
            public void onError(Throwable error) {
                liked.set(false);
            }
        });
        await(() -> liked.get() != null);
        return liked.get();
    }

    @Test
    public void checkNewReportsTheServersNewerCategoryList() throws Exception {
        // The listener gets the boolean checkNew reports. The wait ends only once it has been set
        // to true.
        TutorialApiImpl api = new TutorialApiImpl(new DefaultTutorialDependencyImpl());
        AtomicBoolean hasNew = new AtomicBoolean();
        api.setNotificationListener(hasNew::set);
        api.checkNew();
        await(hasNew::get);
    }

    @Test
    public void itemsLoadByPageAndALikeReachesTheServer() throws Exception {
        // Only constructed, never stored; the presenter below is made directly.
        new TutorialApiImpl(new DefaultTutorialDependencyImpl());
        AtomicInteger finished = new AtomicInteger();
        TutorialContract.ITutorialView view = new TutorialContract.ITutorialView() {
            @Override
            public Context getContext() {
                return RuntimeEnvironment.getApplication();
            }

            @Override
            public void onLoadDataFinish(boolean success, int errorCode) {
                // The assertion runs inside the view callback, so a failed load fails the test
                // with its error code.
                assertTrue("load failed: " + errorCode, success);
                finished.incrementAndGet();
            }

            @Override
            public void setPresenter(TutorialContract.ITutorialPresenter presenter) {
            }
        };
        long category = 2; // a seeded category with more than one page
        TutorialPresenterImpl presenter = new TutorialPresenterImpl(view, category);
        presenter.start();
        presenter.loadItemList();
        // The first page holds 10 items, and hasMore says more remain.
        await(() -> finished.get() == 1);
        assertEquals(10, presenter.getTutorialItemCount());
        assertTrue(presenter.hasMore());

        // The second load must leave nothing more, and the total must then be over 10.
        presenter.loadMore();
        await(() -> finished.get() == 2);
        assertFalse(presenter.hasMore());
        int total = presenter.getTutorialItemCount();
        assertTrue(total > 10);

        IAdapterItem first = presenter.getAdapterItemList().get(0);
        long itemId = ((ITutorialItem) first).getId();
        ((ITutorialViewModel) first).getActionListener().onLikeBtnClicked();
        assertTrue(((ITutorialItem) first).isLike());

        boolean liked = false;
        // The server may not show the like yet, so up to 50 reads are made. Each asks for page 1
        // with the page size set to the loaded total, so that one page covers all the items
        // loaded.
        for (int i = 0; i < 50 && !liked; i++) {
            liked = likedOnServer(category, itemId, total);
        }
        assertTrue(liked);
        // Destroyed after the last check, so a failed assertion above skips this call.
        presenter.destroy();
    }
}
