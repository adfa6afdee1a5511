/*
 * Robolectric tests for the TutorialDBController singleton. They check that likes are stored per
 * category, that a repeated like is kept once and that an unlike removes one item. They also check
 * that a saved item list reads back with its like flags, and that saving again with true replaces
 * the list. Reads answer through callbacks, so each read fills an AtomicReference that await
 * polls, idling the main looper in between.
 */
package com.melsatra.insta360.tutorial.db;

import android.app.Application;

import com.melsatra.insta360.tutorial.mvp.model.ITutorialItem;
import com.melsatra.insta360.tutorial.mvp.model.impl.TutorialItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Tutorial likes and the offline item list, kept through the controller's Realm on its own thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TutorialDBControllerTest {

    /**
     * One instance shared by both tests, so its data may outlive a test. The tests use separate
     * categories: 7 and 8 in one, 3 and 4 in the other.
     */
    private final TutorialDBController mController = TutorialDBController.getInstance();

    /**
     * Polls up to 12000 times with a 10 ms sleep, at most 120 s, and runs main-looper tasks each
     * round so posted callbacks are delivered. Returns null on time-out.
     */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 12000 && ref.get() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return ref.get();
    }

    /**
     * The ids are copied and sorted, so the checks do not depend on storage order. A time-out's
     * null makes the copy throw.
     */
    private List<Long> likeIds(long categoryId) throws InterruptedException {
        AtomicReference<List<Long>> ids = new AtomicReference<>();
        mController.getCategoryLikeIds(categoryId, ids::set);
        List<Long> sorted = new ArrayList<>(await(ids));
        Collections.sort(sorted);
        return sorted;
    }

    private List<ITutorialItem> items(long categoryId) throws InterruptedException {
        AtomicReference<List<ITutorialItem>> items = new AtomicReference<>();
        mController.loadCategoryItemList(categoryId, items::set);
        return await(items);
    }

    /**
     * The title comes from the argument. The other strings are set to "", and the type is "video".
     */
    private static TutorialItem item(long id, String title) {
        TutorialItem item = new TutorialItem();
        item.setId(id);
        item.setTitle(title);
        item.setSubTitle("");
        item.setCoverImageUrl("");
        item.setType("video");
        item.setUrl("");
        item.setWebView("");
        return item;
    }

    @Test
    public void likesAreKeptPerCategoryAndUnlikeRemovesOne() throws Exception {
        mController.markItemLike(7, 70, false);
        mController.markItemLike(7, 71, false);
        // A second like of item 71 must still leave one entry for 71.
        mController.markItemLike(7, 71, false);
        mController.markItemLike(8, 80, false);
        // Category 8's like does not show up in category 7.
        assertEquals(Arrays.asList(70L, 71L), likeIds(7));

        mController.markItemUnlike(7, 70, false);
        assertEquals(Collections.singletonList(71L), likeIds(7));
        assertEquals(Collections.singletonList(80L), likeIds(8));
    }

    @Test
    public void savedItemsReadBackWithTheLinkedLikeAndAnExpandableSaveReplacesThem() throws Exception {
        // Two items saved in category 3 with the flag true.
        mController.saveCategoryItemList(Arrays.asList(item(5, "first"), item(6, "second")), 3, true);
        mController.markItemLike(3, 5, true);
        List<ITutorialItem> stored = items(3);
        assertEquals(2, stored.size());
        for (ITutorialItem i : stored) {
            // Only item 5, the one liked in category 3, reads back with isLike true.
            assertEquals(i.getId() == 5, i.isLike());
        }

        // Saving again with true leaves only the new item: both earlier ones are gone.
        mController.saveCategoryItemList(Collections.singletonList(item(9, "third")), 3, true);
        stored = items(3);
        assertEquals(1, stored.size());
        assertEquals("third", stored.get(0).getTitle());
        // Category 4 was never saved, and reading it gives an empty list, not null.
        assertTrue(items(4).isEmpty());
    }
}
