/*
 * Robolectric tests that add the tutorial API's fragments to a FrameworksActivity, let them load
 * from the server at WebServer.url(), and check the category pager, the first category's rows, the
 * like toggle and the page WebView. setUp empties the DBTutorial rows of "tutorial.realm" and
 * creates empty cover-video cache files before it builds the API and the host. show() commits a
 * fragment into the host's content frame, and layout() gives a view a fixed size and runs queued
 * main-thread work. firstCategoryList() chains these steps with await from ServerTest: it waits
 * for the pager's adapter, lays out so the pages exist, then waits for the first page's rows and
 * lays those out too.
 */
package com.melsatra.insta360.tutorial.mvp.view;

import com.melsatra.insta360.frameworks.ServerTest;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melsatra.insta360.frameworks.StartedTestApplication;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.MD5Util;
import com.melsatra.insta360.tutorial.Constants;
import com.melsatra.insta360.tutorial.R;
import com.melsatra.insta360.tutorial.db.model.DBTutorial;
import com.melsatra.insta360.tutorial.module.DefaultTutorialDependencyImpl;
import com.melsatra.insta360.tutorial.module.TutorialApiImpl;
import com.melsatra.server.WebServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import static com.melsatra.insta360.tutorial.mvp.presenter.TutorialPresenterImplTest.likedOnServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tutorial tab as the app opens it (ITutorialApi fragments in a FrameworksActivity) against the web-server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedTestApplication.class)
public class TutorialScreensTest extends ServerTest {

    /**
     * A new instance is built in every setUp, so no test sees another test's API state.
     */
    private TutorialApiImpl mApi;
    /**
     * setup() takes the activity through create, start and resume, so the fragment transactions in
     * show() can commit at once.
     */
    private FrameworksActivity mHost;

    @Before
    public void setUp() throws Exception {
        // items kept by an earlier test name an earlier server's address: start without them
        Realm realm = Realm.getInstance(new RealmConfiguration.Builder().name("tutorial.realm").build());
        // Realm accepts the delete only inside a write transaction, and close() releases this
        // instance before the app opens its own.
        realm.beginTransaction();
        realm.delete(DBTutorial.class);
        realm.commitTransaction();
        realm.close();
        // the cover videos (the server's odd item ids) were downloaded before: the rows play them from the cache
        for (long item : new long[]{101, 103, 201, 203, 205, 207, 209, 211, 301, 303}) {
            // The cache name is the MD5 of the full URL, and that URL includes the server's
            // address, so the files match only this run's server.
            String url = WebServer.url() + "/tutorial/" + item + "/video.mp4";
            File cached = new File(FrameworksSystemUtils.getCurrentStoragePath() + Constants.ITEM_VIDEO_CACHE
                    + MD5Util.getMD5String(url) + ".mp4");
            // mkdirs creates the cache folder on the first run; createNewFile leaves a file that
            // already exists as it is.
            cached.getParentFile().mkdirs();
            cached.createNewFile();
        }
        mApi = new TutorialApiImpl(new DefaultTutorialDependencyImpl());
        // The fragments under test need a resumed host to attach to.
        mHost = Robolectric.buildActivity(FrameworksActivity.class).setup().get();
    }

    private static void layout(View view) {
        // EXACTLY fixes the size at 1080 by 8000 pixels, a height meant to lay out every row the
        // tests read with getChildAt.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 8000);
        // Work posted during measure or layout runs now, before the caller looks at the children.
        ShadowLooper.idleMainLooper();
    }

    private Fragment show(Fragment fragment) {
        // commitNow adds the fragment at once, so getView() is not null when this returns.
        mHost.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        return fragment;
    }

    /** The item list of the container's first tab, once loaded and laid out. */
    private static RecyclerView firstCategoryList(Fragment container) throws InterruptedException {
        // The view pager holds one page per category the server returns.
        ViewPager pager = container.getView().findViewById(R.id.tutorial_view_pager);
        await(() -> pager.getAdapter() != null); // the categories came
        layout(container.getView()); // the pager adds its pages at layout
        // This takes the child manager's first fragment as the first category's page, the one the
        // pager lays out first.
        TutorialFragment first = (TutorialFragment) container.getChildFragmentManager().getFragments().get(0);
        RecyclerView list = first.getView().findViewById(R.id.tutorial_recycler_view);
        // The page's list starts empty and fills once its items arrive from the server.
        await(() -> list.getAdapter().getItemCount() > 0);
        layout(list);
        return list;
    }

    @Test
    public void containerShowsTheServersCategoriesAndTheFirstOnesItemsWhichOpenTheirPage() throws Exception {
        Fragment container = show(mApi.getFragment());
        ViewPager pager = container.getView().findViewById(R.id.tutorial_view_pager);
        await(() -> pager.getAdapter() != null);
        // The server offers three categories, so the adapter counts 3 and page 2 is the last one.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Getting started", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("Editing", pager.getAdapter().getPageTitle(2).toString());

        RecyclerView list = firstCategoryList(container);
        // The three items of the first category plus the closing no-more row make 4.
        assertEquals(4, list.getAdapter().getItemCount()); // 3 items and the no-more row
        assertEquals("Unbox and charge", ((TextView) list.getChildAt(0).findViewById(R.id.item_title)).getText().toString());
        // The no-more row at position 3 is a TextView itself, not a layout that holds one.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tutorial_no_more),
                ((TextView) list.getChildAt(3)).getText().toString());

        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // read only once.
        list.getChildAt(0).performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(WebServer.url() + "/tutorial/101/page.html", page.getDataString());
    }

    @Test
    public void theLikeIconLikesThenUnlikesTheItemOnTheServer() throws Exception {
        RecyclerView list = firstCategoryList(show(mApi.getFragment()));
        View like = list.getChildAt(0).findViewById(R.id.item_like);

        // likedOnServer is polled with the presenter test's arguments until the server records the
        // like of item 101.
        like.performClick();
        await(() -> likedOnServer(1, 101, 10));
        // The icon's selected state shows that the like was taken.
        assertTrue(like.isSelected());

        // A second tap on the same icon takes the like back, and the server's record then clears.
        like.performClick();
        await(() -> !likedOnServer(1, 101, 10));
        assertFalse(like.isSelected());
    }

    @Test
    public void webViewFragmentLoadsTheItemsPage() {
        String url = WebServer.url() + "/tutorial/101/page.html";
        Fragment page = show(mApi.getTutorialFragment(url));

        // The page fragment's root view is the WebView itself, so the cast holds.
        WebView webView = (WebView) page.getView();
        // The shadow records the last URL passed to loadUrl, which must be the URL the fragment
        // was created with.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }
}
