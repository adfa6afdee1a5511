package com.melsatra.insta360.community.ui.community;

import com.melsatra.insta360.frameworks.ServerTest;
import com.melsatra.insta360.frameworks.ViewTexts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.community.CommunityTestApplication;
import com.melsatra.insta360.community.DefaultCommunityApiImpl;
import com.melsatra.insta360.community.ICommunityApi;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.ui.community.view.BadgeListView;
import com.melsatra.insta360.community.ui.community.view.Community2DVideoPlayerView;
import com.melsatra.insta360.community.ui.community.view.PostImageView;
import com.melsatra.insta360.community.ui.community.view.PostView;
import com.melsatra.insta360.community.ui.user.MessageActivity;
import com.melsatra.insta360.community.ui.user.UserPostListActivity;
import com.melsatra.insta360.community.util.CommunityPathUtils;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.repository.TestAlbums;
import com.melsatra.insta360.frameworks.util.FrameworksPathUtils;
import com.melsatra.insta360.frameworks.util.RedCircleSpan;
import com.melsatra.server.CommunityRoutes;
import com.melsatra.server.WebServer;
import com.melsatra.insta360go.StartApp;
import com.melsatra.insta360.community.model.dbstruct.DBPost;
import com.melsatra.insta360.community.TestCommunityDependency;
import com.melsatra.insta360.community.event.CommunityEvent;
import com.melsatra.insta360.community.event.CommunityGetHotPostsBeanEvent;
import com.melsatra.insta360.community.event.CommunityGetPostsEvent;
import com.melsatra.insta360.community.event.CommunityGetUserEvent;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.data.CommunityDataType;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.melsatra.insta360.frameworks.ViewTexts.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The community's jobs against the web-server stand-in, as the app starts them (signed out unless a test signs in). */
@RunWith(RobolectricTestRunner.class)
@Config(application = CommunityTestApplication.class)
public class CommunityServerJobsTest extends ServerTest {

    /** The replies the controller posted, by event id. */
    private final Map<Integer, CommunityEvent> mReplies = new ConcurrentHashMap<>();
    /**
     * JUnit builds a new test instance for each test, so calls and loginUserId start empty every
     * time.
     */
    private final TestCommunityDependency mDependency = new TestCommunityDependency();
    /**
     * Built after the bus reset, in listen.
     */
    private ICommunityApi mApi;

    @Before
    public void listen() throws ReflectiveOperationException {
        // a fresh bus: the main-thread delivery of a reply that came in as the last test ended was dropped with the
        // looper's queue, which leaves the old bus waiting for it forever
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        // Clearing the private static defaultInstance field makes the next EventBus.getDefault()
        // create a new bus. This test then registers on that new bus.
        bus.setAccessible(true);
        bus.set(null, null);
        // Registering this object makes onReply receive every CommunityEvent posted on the default
        // bus.
        EventBus.getDefault().register(this);
        mApi = new DefaultCommunityApiImpl(mDependency);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
        // Resets the token so the next test starts signed out. The dependency needs no reset
        // because the next test gets a new instance.
        CommunityTestApplication.sToken = "";
        // the hot tab keeps its last page (posts in the process-wide Realm) for the next start: later tests start
        // without one
        Realm realm = Realm.getInstance(new RealmConfiguration.Builder().name("community.realm").build());
        realm.beginTransaction();
        // Realm only allows writes inside a transaction, hence the begin and commit around the
        // delete.
        realm.delete(DBPost.class);
        realm.commitTransaction();
        realm.close();
    }

    /** The threads the hot feed's server replies were posted on. */
    private final List<Thread> mHotReplyThreads = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onReply(CommunityEvent event) {
        // Keyed by event id. A second reply with the same id replaces the first one.
        mReplies.put(event.getEventId(), event);
        // Only network results of the hot-feed event are recorded, each with the thread it was
        // delivered on, so one test can check which thread every reply came on.
        if (event instanceof CommunityGetHotPostsBeanEvent && event.getResultType() == CommunityEvent.ResultType.NETWORK) {
            mHotReplyThreads.add(Thread.currentThread());
        }
    }

    @SuppressWarnings("unchecked")
    private <E extends CommunityEvent> E reply(int eventId) {
        // Waits until a reply with that id has arrived, then requires error code 0. That makes
        // this helper suit only calls that should succeed; errorOfGetPost returns the code
        // instead.
        await(() -> mReplies.containsKey(eventId));
        assertEquals(0, mReplies.get(eventId).getErrorCode());
        return (E) mReplies.get(eventId);
    }

    private Post post(String postId) {
        // A new event id per request lets the reply be picked out of mReplies, because the
        // controller posts its result under the id it was given.
        int id = FrameworksApplication.getInstance().getEventId();
        CommunityController.getInstance().getPost(id, postId);
        CommunityGetPostsEvent reply = reply(id);
        // Takes the first post of the reply, so the reply must hold at least one post.
        return reply.getPostsBean().getPosts().get(0);
    }

    /** Signs a new account up at the server and makes it the app's signed-in user; returns its session. */
    private JSONObject signIn() throws IOException {
        JSONObject session = call("/account/v1/signup",
                new FormBody.Builder().add("username", "u" + System.nanoTime() + "@test.example").add("password", "secret").build());
        // After this, every call and controller request runs as the new account until use is
        // called with another session.
        use(session);
        return session;
    }

    /** A setup step (or a look, with no body) done at the server directly, as the signed-in user; returns the reply's data. */
    private static JSONObject call(String path, RequestBody body) throws IOException {
        // Sends GET when body is null and POST otherwise, with the current sToken as X-User-Token;
        // the token is empty when signed out. It returns the reply's "data" object without
        // checking the HTTP status.
        return JSON.parseObject(new OkHttpClient().newCall(new Request.Builder().url(WebServer.url() + path)
                .header("X-User-Token", CommunityTestApplication.sToken).method(body == null ? "GET" : "POST", body).build())
                .execute().body().string()).getJSONObject("data");
    }

    /** A public photo post of the signed-in user, made at the server; returns its id. */
    private static String createPost(String title) throws IOException {
        // The new post's id is read from data.share.id of the server's reply.
        return call("/share/v1/create", RequestBody.create(MediaType.parse("application/json"),
                "{\"title\": \"" + title + "\", \"public\": true, \"items\": [{\"type\": \"photo\"}]}")).getJSONObject("share").getString("id");
    }

    /** Taps the primary button of the confirm dialog shown last. */
    private static void confirm() {
        // The idle first shows the dialog that the earlier tap posted, then the primary button is
        // tapped on the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(com.melsatra.insta360.frameworks.R.id.dialog_confirm_btn_primary).performClick();
    }

    private int errorOfGetPost(String postId) {
        int id = FrameworksApplication.getInstance().getEventId();
        CommunityController.getInstance().getPost(id, postId);
        // Unlike reply, this returns whatever code came back: e.g. 0 while the post exists, 404
        // after it is deleted.
        await(() -> mReplies.containsKey(id));
        return mReplies.get(id).getErrorCode();
    }

    private void use(JSONObject session) {
        CommunityTestApplication.sToken = session.getString("token");
        // The account id is read from the session's account object and becomes the dependency's
        // signed-in user, so isLoginUserNull turns false.
        mDependency.loginUserId = session.getJSONObject("account").getIntValue("id");
    }

    public static FrameworksActivity host() {
        // setup() runs the activity through create, start and resume, so fragments can be
        // committed to it at once.
        return Robolectric.buildActivity(FrameworksActivity.class).setup().get();
    }

    /** The activity the app started last, created with its intent; one the manifest doesn't declare fails, as on a phone. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A started() throws Exception {
        // getNextStartedActivity removes the intent it returns, so each call takes the next
        // started activity. Two taps in a row therefore need two calls.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // For an activity the manifest does not declare, this throws NameNotFoundException, so the
        // test fails there.
        RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0); // NameNotFoundException
        return Robolectric.buildActivity((Class<A>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** The number the Explore tab's message badge shows; "" when it shows none. */
    public static String badge(Activity explore) {
        CharSequence text = ((TextView) explore.findViewById(R.id.community_fragment_tab_message)).getText();
        // Text without spans counts as no badge.
        RedCircleSpan[] spans = text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), RedCircleSpan.class) : new RedCircleSpan[0];
        try {
            // The span keeps its number in the private field mText, read here by reflection. A
            // missing field becomes an AssertionError that fails the test.
            Field number = RedCircleSpan.class.getDeclaredField("mText");
            number.setAccessible(true);
            return spans.length == 0 ? "" : (String) number.get(spans[0]);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The text of the view of that id under parent; "" while there is none (laid out as the window lays it out, unlike texts()). */
    public static String text(View parent, int id) {
        View view = parent.findViewById(id);
        // A missing view or a view that is not a TextView gives "", so await conditions built on
        // this keep polling until the text appears.
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }

    private static View row(RecyclerView list, int position) {
        // texts is called only for its side effect of laying the list out. Without it the view
        // holder at that position may not exist yet.
        texts(list); // lays it out
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The explore tab's page of that class. */
    private static <F extends BaseCommunityFragment> F tab(Fragment community, Class<F> page) {
        // The pages are children of the community fragment's child manager. The first instance of
        // the requested class is returned.
        for (Fragment f : community.getChildFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return page.cast(f);
            }
        }
        throw new AssertionError(page + " not shown");
    }

    /** The ids of the posts a tab lists, in order. */
    private static List<String> postIds(BaseCommunityAdapter adapter) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Rows that hold no post give null here and are skipped: search, banner, empty and
            // footer rows.
            if (adapter.getPost(i) != null) {
                ids.add(adapter.getPost(i).getId());
            }
        }
        return ids;
    }

    /** Explore's community screen on a host, for a signed-in user who follows Ari. */
    private Fragment communityFollowingAri() throws Exception {
        signIn();
        // The follow is made at the server before the fragment exists, so the follow tab's first
        // load already includes that account.
        call("/follow/v1/doFollow", new FormBody.Builder().add("user_id", "9002").build()); // Ari
        Fragment community = mApi.getCommunityFragment();
        // commitNow attaches the fragment synchronously, so its tabs and pages exist when this
        // returns.
        host().getSupportFragmentManager().beginTransaction().add(android.R.id.content, community).commitNow();
        return community;
    }

    @Test
    public void theExploreTabsShowHotPostsAndBannersTheFollowedUsersFeedAndTheNewestPostsOnReTap() throws Exception {
        Fragment community = communityFollowingAri();
        FrameworksActivity host = (FrameworksActivity) community.requireActivity();
        HotFragment hot = tab(community, HotFragment.class);
        // the server's six seeded public posts (and any a test made) under the search and banner rows
        await(() -> postIds(hot.mAdapter).size() >= 6 && hot.mAdapter.getItemViewType(1) == CommunityDataType.BANNER);
        assertEquals(CommunityDataType.SEARCH, hot.mAdapter.getItemViewType(0));
        assertFalse(hot.getView().findViewById(R.id.follow_fragment_login_btn).isShown()); // no block over the feed
        // The banner row's first child under community_banner is taken as its ViewPager.
        ViewPager banners = (ViewPager) ((ViewGroup) row(hot.mRecyclerView, 1).findViewById(R.id.community_banner)).getChildAt(0);
        assertEquals(4, banners.getAdapter().getCount());
        banners.getChildAt(0).performClick(); // the community guide
        // The first banner's click starts an activity whose data must be the guide link. Reading
        // it here also takes it off the started queue.
        assertEquals("https://community.example/guide", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        TabLayout tabs = host.findViewById(R.id.community_fragment_tabs);
        // Tab 0 is the follow feed, 1 is Hot and 2 is the newest posts.
        tabs.getTabAt(0).select();
        FollowFragment follow = tab(community, FollowFragment.class);
        // posted (p2, p5) or liked (p1, p3) by Ari; the hot tab also follows the official account for a signed-in user
        await(() -> postIds(follow.mAdapter).containsAll(Arrays.asList("p1", "p2", "p3", "p5")));
        assertFalse(follow.getView().findViewById(R.id.follow_fragment_login_btn).isShown());

        tabs.getTabAt(2).select();
        NewFragment newest = tab(community, NewFragment.class);
        await(() -> !postIds(newest.mAdapter).isEmpty());
        // The post is made after the newest tab has its first page, so it can only show up first
        // if the re-tap loads that page again.
        String postId = createPost("fresh");
        mApi.communityFragmentScrollToTopAndRefresh(); // the app's re-tap of the community tab
        // Safe to index 0 here because the list was non-empty above. The wait ends when the new
        // post leads the list.
        await(() -> postIds(newest.mAdapter).get(0).equals(postId));
    }

    @Test
    public void exploreTappedWhileTheHotFeedRefreshesListsItsPostsFilledOnTheMainThread() throws Exception {
        // Signed out: no signIn call.
        Fragment community = mApi.getCommunityFragment();
        host().getSupportFragmentManager().beginTransaction().add(android.R.id.content, community).commitNow();
        HotFragment hot = tab(community, HotFragment.class);
        await(() -> postIds(hot.mAdapter).size() >= 6);
        // Counts the replies so far, so the next wait needs at least one reply caused by the
        // re-tap.
        int replies = mHotReplyThreads.size();
        mApi.communityFragmentScrollToTopAndRefresh(); // the re-tap: the stored page's ids are read here, then refilled
        await(() -> mHotReplyThreads.size() > replies && postIds(hot.mAdapter).size() >= 6);
        // each reply (and its filler of those ids) on the main thread, never beside the reads
        for (Thread thread : mHotReplyThreads) {
            // Every recorded reply is compared with the main looper's thread, including those of
            // the first load.
            assertEquals(Looper.getMainLooper().getThread(), thread);
        }
    }

    @Test
    public void afterTheHostIsRecreatedTheExploreReTapStillRefreshesTheShownTab() throws Exception {
        signIn();
        // The ActivityController is kept so recreate() can be called on it.
        ActivityController<FrameworksActivity> controller = Robolectric.buildActivity(FrameworksActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, mApi.getCommunityFragment(), "explore").commitNow();
        controller.recreate(); // e.g. a rotation: the pages come back from the saved state
        Fragment community = controller.get().getSupportFragmentManager().findFragmentByTag("explore");
        ((TabLayout) controller.get().findViewById(R.id.community_fragment_tabs)).getTabAt(2).select();
        NewFragment newest = tab(community, NewFragment.class);
        await(() -> !postIds(newest.mAdapter).isEmpty());
        String postId = createPost("fresh");
        // The refresh can only work if the API reaches the restored fragment rather than the
        // instance it created before.
        mApi.communityFragmentScrollToTopAndRefresh(); // the app's re-tap of the community tab
        await(() -> postIds(newest.mAdapter).get(0).equals(postId));
    }

    /** The row of that post, scrolled to the top of the tab's list once the tab and its list have settled (drawn under NATIVE graphics). */
    private static PostView shownRow(BaseCommunityFragment tab, String postId) {
        // A one-element array lets the lambda hand the found row out of the await.
        PostView[] row = new PostView[1];
        await(() -> {
            int position = 0;
            // A linear scan from position 0 that skips rows holding no post or another post.
            while (tab.mAdapter.getPost(position) == null || !tab.mAdapter.getPost(position).getId().equals(postId)) {
                position++;
            }
            ((LinearLayoutManager) tab.mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
            // Advances the main looper 100 ms so the scroll can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View screen = tab.mRecyclerView.getRootView(); // a frame: the pager's scroll to a tab moves on as it is drawn
            // Drawing the whole root view into a bitmap of its size gives the pager the frame it
            // needs to go on scrolling to the tab.
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
            RecyclerView.ViewHolder holder = tab.mRecyclerView.findViewHolderForAdapterPosition(position);
            int[] at = new int[2];
            int[] list = new int[2];
            tab.mRecyclerView.getLocationOnScreen(list);
            if (holder != null) {
                row[0] = (PostView) holder.itemView;
                row[0].getLocationOnScreen(at);
            }
            // The row counts as settled only when its holder exists, its left edge is at 0 and its
            // top equals the list's top. Otherwise await repeats the scroll and the draw.
            return holder != null && at[0] == 0 && at[1] == list[1];
        });
        return row[0];
    }

    /** Each view of those ids under row shows, with a size, inside the screen. */
    private static void assertShown(View row, int... ids) {
        for (int id : ids) {
            // ViewTexts.assertOnScreen checks each view by id in turn.
            ViewTexts.assertOnScreen(row.findViewById(id));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFeedRowsMenuLikeAndCommentsOpenFromTheirPlacesInHotAndFollow() throws Exception {
        Fragment community = communityFollowingAri();
        FrameworksActivity host = (FrameworksActivity) community.requireActivity();
        HotFragment hot = tab(community, HotFragment.class);
        await(() -> postIds(hot.mAdapter).contains("p1"));
        PostView row = shownRow(hot, "p1");
        assertShown(row, R.id.community_post_view_iv_avatar, R.id.community_post_view_tv_username, R.id.community_post_view_follow,
                R.id.community_post_view_iv_more, R.id.community_post_view_btn_like, R.id.community_post_view_btn_comment);
        StartApp.Host.capture(host, "feed-hot");

        ViewTexts.tap(row.findViewById(R.id.community_post_view_iv_more));
        // The menu is the application's latest popup window, and its content view's children are
        // the menu items.
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(2, menu.getChildCount()); // share link, report
        for (int i = 0; i < 2; i++) {
            // Each item must be at least 48 px tall; the failure message gives the actual height.
            assertTrue(menu.getChildAt(i).getHeight() + " px", menu.getChildAt(i).getHeight() >= 48);
            ViewTexts.assertReadable(menu.getChildAt(i).findViewById(R.id.tv_menu_item));
        }
        ViewTexts.tap(menu.getChildAt(0));
        // The share item hands the dependency a link made of the server URL, "/post/" and the post
        // id. Since calls was empty before, nothing else may have been recorded.
        assertEquals(Arrays.asList("share " + WebServer.url() + "/post/p1"), mDependency.calls);
        // The count before the tap. The wait below reads the post back from the server until it is
        // exactly one higher.
        long likes = row.getPost().getLikeCount();
        ViewTexts.tap(row.findViewById(R.id.community_post_view_btn_like));
        await(() -> post("p1").getLikeCount() == likes + 1);
        ViewTexts.tap(row.findViewById(R.id.community_post_view_btn_comment));
        // The comment button must start an activity whose post_id extra is this row's post.
        assertEquals("p1", started().getIntent().getStringExtra("post_id"));

        ((TabLayout) host.findViewById(R.id.community_fragment_tabs)).getTabAt(0).select();
        FollowFragment follow = tab(community, FollowFragment.class);
        await(() -> postIds(follow.mAdapter).contains("p2"));
        PostView followRow = shownRow(follow, "p2"); // Ari's post; the follow feed shows no follow button (all followed)
        StartApp.Host.capture(host, "feed-follow");
        // The username line must begin with the followed user's name and a space, the rest of the
        // line telling what they did.
        assertTrue(text(followRow, R.id.community_post_view_tv_username).startsWith("Ari ")); // what Ari did
        assertShown(followRow, R.id.community_post_view_iv_avatar, R.id.community_post_view_tv_username,
                R.id.community_post_view_iv_more, R.id.community_post_view_btn_like, R.id.community_post_view_btn_comment);
        ViewTexts.tap(followRow.findViewById(R.id.community_post_view_iv_more));
        ViewGroup followMenu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(2, followMenu.getChildCount());
        ViewTexts.tap(followMenu.getChildAt(1)); // report, for a reason
        // The report dialog is found by the tag community_report. Its first child is the first
        // reason.
        View reason = ((ViewGroup) ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("community_report")).getView()).getChildAt(0);
        ViewTexts.assertReadable(reason);
        ViewTexts.tap(reason);
        await(() -> reports().stream().anyMatch(report -> "p2".equals(report.getString("target"))));
        ViewTexts.tap(followRow.findViewById(R.id.community_post_view_btn_comment));
        assertEquals("p2", started().getIntent().getStringExtra("post_id"));
    }

    /** The reports the server stand-in keeps. */
    @SuppressWarnings("unchecked")
    private static List<JSONObject> reports() {
        // CommunityRoutes keeps the reports in the private static field sReports. Copying it into
        // a new list gives each await round its own snapshot to stream over.
        try {
            Field reports = CommunityRoutes.class.getDeclaredField("sReports");
            reports.setAccessible(true);
            return new ArrayList<>((List<JSONObject>) reports.get(null));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A finger put down at (x, y) of root's window, moved dy px down (up when negative) and lifted; dy 0 taps. */
    private static void finger(View root, float x, float y, float dy) {
        // All events of one gesture share this down time, and later events are timed from it.
        long time = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 30 ms apart, each a tenth of dy further. For dy = -300 the finger passes y-30,
        // y-60 and so on down to y-300. When dy is 0 the loop is skipped, so down and up at one
        // point make a tap.
        for (int i = 1; i <= 10 && dy != 0; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(time, time + 30 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 400, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Letting 500 ms of looper time pass allows a fling to settle and a tap's click to run
        // before the caller goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Drags the list to its end (dir 1) or top (-1), checking on the way that each row's line shows the post's owner (whole); seen gets the rows' positions. */
    private static void dragToEnd(RecyclerView list, int dir, Set<Integer> seen) {
        int[] at = new int[2];
        // The list's window position is the base for the finger's coordinates.
        list.getLocationInWindow(at);
        // At most 50 drags. If the list can still scroll after that, the error below fails the
        // test.
        for (int i = 0; i < 50; i++) {
            for (int j = 0; j < list.getChildCount(); j++) {
                if (list.getChildAt(j) instanceof PostView) {
                    PostView row = (PostView) list.getChildAt(j);
                    TextView line = row.findViewById(R.id.community_post_view_tv_username);
                    // The line must contain the owner's username, and its last line must have no
                    // ellipsis, so the name is shown whole.
                    assertTrue(line.getText() + "", line.getText().toString().contains(row.getPost().getUser().getUsername())
                            && line.getLayout().getEllipsisCount(line.getLineCount() - 1) == 0);
                    // Adapter positions go into a set, so a row seen in several rounds counts
                    // once.
                    seen.add(list.getChildAdapterPosition(row));
                }
            }
            if (!list.canScrollVertically(dir)) {
                return;
            }
            // The drag starts at the list's centre and moves a third of its height against dir.
            // With dir 1 and a 1500 px list, dy is -500, so the finger moves up and the list
            // scrolls toward its end.
            finger(list.getRootView(), at[0] + list.getWidth() / 2f, at[1] + list.getHeight() / 2f, -dir * list.getHeight() / 3f);
        }
        throw new AssertionError("the list has no end");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theFollowFeedsLinesNameThePostsOwnerWhoseNameOpensHisHomeAndTheListScrollsToItsEndAndRefreshes() throws Exception {
        List<JSONObject> followed = new ArrayList<>();
        // signIn switches the token, so each of the two new accounts posts, likes and comments as
        // itself.
        for (int i = 0; i < 2; i++) { // each posts, likes Chen's photo and comments on Ari's video
            followed.add(signIn());
            createPost("day " + i);
            call("/share/v1/like/doLike/p4", null);
            call("/share/v1/comment/create", new FormBody.Builder().add("post_id", "p2").add("content", "Nice").build());
        }
        // Signs in last, so the follows below and the feed are made by this account.
        JSONObject me = signIn();
        for (JSONObject user : followed) {
            call("/follow/v1/doFollow", new FormBody.Builder().add("user_id", user.getJSONObject("account").getString("id")).build());
        }
        Fragment community = mApi.getCommunityFragment();
        FrameworksActivity host = host();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, community).commitNow();
        ((TabLayout) host.findViewById(R.id.community_fragment_tabs)).getTabAt(0).select();
        FollowFragment follow = tab(community, FollowFragment.class);
        await(() -> postIds(follow.mAdapter).size() >= 6);

        Set<Integer> seen = new HashSet<>();
        dragToEnd(follow.mRecyclerView, 1, seen); // and loads the next (empty) page
        // Every post the adapter lists must have shown as a row during the drag, so the set's size
        // equals the count of post ids.
        assertEquals(postIds(follow.mAdapter).size(), seen.size());

        TextView line = shownRow(follow, "p4").findViewById(R.id.community_post_view_tv_username); // a like of Chen's photo
        StartApp.Host.capture(host, "feed-follow-lines");
        // Two characters into the last occurrence of the name, so the tap lands inside the name
        // rather than on its edge.
        int name = line.getText().toString().lastIndexOf("Chen") + 2;
        int[] at = new int[2];
        line.getLocationInWindow(at);
        // x is the line's window x plus its left padding plus the horizontal offset of that
        // character. y is the first line's baseline less 4 px, within the glyphs. dy 0 makes it a
        // tap.
        finger(line.getRootView(), at[0] + line.getTotalPaddingLeft() + line.getLayout().getPrimaryHorizontal(name),
                at[1] + line.getTotalPaddingTop() + line.getLayout().getLineBaseline(0) - 4, 0);
        // The name's tap starts the user's post list with the user id extra.
        assertEquals(9004, started().getIntent().getIntExtra("community_post_list_user_id", 0));

        // Switches to a followed account to post, then back, so the refresh loads the feed as the
        // follower.
        use(followed.get(0));
        String later = createPost("later");
        use(me);
        dragToEnd(follow.mRecyclerView, -1, seen);
        follow.mRecyclerView.getLocationInWindow(at);
        // A drag starting 10 px under the list's top at x 160, moved down the list's height less
        // 20 px, pulls the list to refresh.
        finger(host.getWindow().getDecorView(), 160, at[1] + 10, follow.mRecyclerView.getHeight() - 20); // pull down to refresh
        await(() -> postIds(follow.mAdapter).contains(later));
        // Drags to the end once more after the refresh, checking the new rows' lines too.
        dragToEnd(follow.mRecyclerView, 1, seen);
    }

    @Test
    public void theNewPostButtonHandsAPhotoPickedFromTheSystemGalleryToTheSharingScreen() throws Exception {
        // The new-post button shows only when the dependency says so.
        mDependency.showPostShareFab = true;
        File photo = TestAlbums.photo(RuntimeEnvironment.getApplication().getCacheDir(), "pick.jpg");
        FrameworksActivity host = host();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mApi.getCommunityFragment()).commitNow();
        host.findViewById(R.id.community_fragment_post).performClick();
        PostShareActivity sheet = started();
        sheet.findViewById(R.id.post_share_system_album_layout).performClick();

        // The gallery button starts a picker for a result, and its action must be
        // ACTION_GET_CONTENT.
        Intent picker = shadowOf(sheet).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // Delivers the photo's file URI as the picker's result, as the system gallery would.
        shadowOf(sheet).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The picked file's path must reach the dependency's shareToCommunity as the work's first
        // URL, and the sheet then finishes.
        assertEquals(Arrays.asList("post " + photo.getPath()), mDependency.calls);
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void aPostsButtonsLikeItAndOpenItsCommentsWhereACommentIsAdded() throws Exception {
        mApi.launchSinglePostListActivity(host(), "p3", false, false, "test");
        SinglePostListActivity page = started();
        await(() -> page.getPosts().size() == 1);
        PostView postView = (PostView) row(page.mRecyclerView, 0);
        long likes = postView.getPost().getLikeCount();

        postView.findViewById(R.id.community_post_view_btn_like).performClick();
        // The shown count changes at once on the tap, before the server answers, and is formatted
        // as the module formats like counts.
        assertEquals(CommunityUtils.getCommunityLikesCountFormat(likes + 1),
                ((TextView) postView.findViewById(R.id.community_post_view_tv_like)).getText().toString());
        await(() -> post("p3").getLikeCount() == likes + 1);

        // Only the shown count is checked after the second tap, not the server's.
        postView.findViewById(R.id.community_post_view_btn_like).performClick(); // liked: a second tap takes it back
        assertEquals(CommunityUtils.getCommunityLikesCountFormat(likes),
                ((TextView) postView.findViewById(R.id.community_post_view_tv_like)).getText().toString());

        postView.findViewById(R.id.community_post_view_btn_comment).performClick();
        CommentActivity comments = started();
        RecyclerView list = comments.findViewById(R.id.community_comment_list);
        ((EditText) comments.findViewById(R.id.comment_text)).setText("Nice cat");
        comments.findViewById(R.id.comment_submit).performClick();
        // Waits until the comment list shows one item, the comment just sent.
        await(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(texts(list).contains("Nice cat"));
        // The comment count is read back from the server through the controller.
        assertEquals(1, post("p3").getCommentCount());
    }

    @Test
    public void theMoreMenuOfAnotherUsersPostSharesItsLink() throws Exception {
        mApi.launchSinglePostListActivity(host(), "p1", false, false, "test");
        SinglePostListActivity page = started();
        await(() -> page.getPosts().size() == 1);
        row(page.mRecyclerView, 0).findViewById(R.id.community_post_view_iv_more).performClick();
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(2, menu.getChildCount()); // share, report

        menu.getChildAt(0).performClick();
        assertEquals(Arrays.asList("share " + WebServer.url() + "/post/p1"), mDependency.calls);
    }

    @Test
    public void theMenuOfTheOwnPostListMakesAPostPrivateAndDeletesIt() throws Exception {
        int me = signIn().getJSONObject("account").getIntValue("id");
        String postId = createPost("mine");
        // The own post list is opened directly, with the user id extra naming the signed-in
        // account.
        UserPostListActivity list = Robolectric.buildActivity(UserPostListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                UserPostListActivity.class).putExtra("community_post_list_user_id", me)).setup().get();
        await(() -> list.getPosts().size() == 1);
        View postView = row(list.mRecyclerView, 0);

        postView.findViewById(R.id.community_post_view_iv_more).performClick(); // share, make private, delete
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(1).performClick();
        // Each menu action asks for confirmation before anything reaches the server.
        confirm();
        await(() -> !post(postId).isPublic());

        postView.findViewById(R.id.community_post_view_iv_more).performClick();
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(2).performClick();
        confirm();
        // Once deleted, fetching the post gives error code 404.
        await(() -> errorOfGetPost(postId) == 404);
    }

    @Test
    public void tappingAPhotoPostsMediaShowsTheDownloadedPhotoFullScreen() throws Exception {
        TestAlbums.bindDownloader();
        File photo = TestAlbums.photo(RuntimeEnvironment.getApplication().getCacheDir(), "harbour.jpg");
        // Serves the photo's bytes at the post's media path, so the player's download receives a
        // real file.
        WebServer.file("/media/p4/source", Files.readAllBytes(photo.toPath())); // the post's 360 photo
        mApi.launchSinglePostListActivity(host(), "p4", false, false, "test");
        SinglePostListActivity page = started();
        await(() -> page.getPosts().size() == 1);

        row(page.mRecyclerView, 0).findViewById(R.id.community_post_view_media).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View player = ((CommunityPlayerDialog) page.getSupportFragmentManager().findFragmentByTag("community_player")).getView();
        // Right after opening, the loading background is visible; it hides once the photo is
        // shown.
        assertEquals(View.VISIBLE, player.findViewById(R.id.dialog_community_loading_background).getVisibility());
        TestAlbums.runUntil("photo shown", () -> player.findViewById(R.id.dialog_community_player_strategy).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, player.findViewById(R.id.dialog_community_loading_background).getVisibility());
        // The downloaded file, at the path the module derives from the media URL, must equal the
        // served bytes exactly.
        assertTrue(Arrays.equals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(
                new File(CommunityPathUtils.getCommunityResourcesDownloadPath(WebServer.url() + "/media/p4/source")).toPath())));
    }

    @Test
    public void aVideoPostAsksBeforePlayingOffWifiThenPlaysFullScreen() throws Exception {
        TestAlbums.bindDownloader(); // the preview image is not on the server: the video plays all the same
        mApi.launchSinglePostListActivity(host(), "p1", false, false, "test");
        SinglePostListActivity page = started();
        await(() -> page.getPosts().size() == 1);

        row(page.mRecyclerView, 0).findViewById(R.id.community_post_view_media).performClick();
        // No player before the confirmation: the media tap shows the prompt first.
        assertTrue(page.getSupportFragmentManager().findFragmentByTag("community_player") == null);
        confirm(); // mobile data
        shadowOf(Looper.getMainLooper()).idle();
        View player = ((CommunityPlayerDialog) page.getSupportFragmentManager().findFragmentByTag("community_player")).getView();
        TestAlbums.runUntil("video shown", () -> player.findViewById(R.id.dialog_community_loading_background).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, player.findViewById(R.id.dialog_community_player_play).getVisibility());
    }

    @Test
    public void deletingSomeoneElsesPostIsRefused() throws Exception {
        signIn();
        int id = FrameworksApplication.getInstance().getEventId();
        // A seeded post that the new account does not own.
        CommunityController.getInstance().deletePost(id, "p1");
        await(() -> mReplies.containsKey(id));
        // The server refuses with 403, and the next check shows the post still exists.
        assertEquals(403, mReplies.get(id).getErrorCode());
        assertEquals(0, errorOfGetPost("p1")); // still there
    }

    @Test
    public void theTagPageListsTheTagsPostsMostPopularFirst() throws Exception {
        mApi.launchTagActivity(host(), "outdoor", null);
        TagActivity tag = started();
        await(() -> tag.getPosts().size() == 2);
        // Ordered by likes: p2 has two, p5 one.
        assertEquals("p2", tag.getPosts().get(0).getId()); // two likes
        assertEquals("p5", tag.getPosts().get(1).getId()); // one
    }

    @Test
    public void aTagWithoutPostsShowsTheEmptyRowAndNoFooter() throws Exception {
        mApi.launchTagActivity(host(), "nothing", null);
        TagActivity tag = started();
        // The adapter data map has "empty" and "footer" entries, whose visibility stands for those
        // rows.
        await(() -> tag.mAdapterData.get("empty").isVisible());
        assertFalse(tag.mAdapterData.get("footer").isVisible());
    }

    @Test
    public void anotherUsersHomeShowsThemAndItsFollowButtonFollowsThem() throws Exception {
        signIn();
        mApi.launchUserHomeActivity(host(), 9004, "Chen", null);
        Activity home = started();
        RecyclerView list = home.findViewById(R.id.user_home_list);
        // Waits for the header name and for more than three rows, so the user's content has loaded
        // under the header.
        await(() -> text(list, R.id.community_user_name).equals("Chen") && list.getAdapter().getItemCount() > 3);

        ViewTexts.tap(list.findViewById(R.id.community_user_follow));
        await(() -> {
            int id = FrameworksApplication.getInstance().getEventId();
            CommunityController.getInstance().getUser(id, 9004);
            // Each round asks for the user again with a new event id. A follow state of 1 means
            // followed as seen by the signed-in account.
            return ((CommunityGetUserEvent) reply(id)).getUser().getFollowState() == 1; // as seen by me
        });
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFollowedUsersHomeShowsItsFollowButtonAsFollowed() throws Exception {
        signIn();
        call("/follow/v1/doFollow", new FormBody.Builder().add("user_id", "9004").build()); // Chen
        mApi.launchUserHomeActivity(host(), 9004, "Chen", null);
        Activity home = started();
        RecyclerView list = home.findViewById(R.id.user_home_list);
        await(() -> text(list, R.id.community_user_name).equals("Chen"));
        ImageView icon = list.findViewById(R.id.community_user_follow).findViewById(R.id.follow_state_icon);
        assertShown(list, R.id.community_user_follow, R.id.follow_state_icon);
        // A drawable on the follow icon stands for the followed state.
        assertTrue(icon.getDrawable() != null); // followed: the following mark alone
        StartApp.Host.capture(home, "user-home-followed");
    }

    @Test
    public void theCountsOfAnotherUsersHomeOpenItsFollowersAndTheUsersItFollows() throws Exception {
        // The part of the username before "@" is the name the screens show.
        String name = signIn().getJSONObject("account").getString("username").split("@")[0];
        call("/follow/v1/doFollow", new FormBody.Builder().add("user_id", "9002").build()); // Ari, who follows Bo
        mApi.launchUserHomeActivity(host(), 9002, "Ari", null);
        RecyclerView list = started().findViewById(R.id.user_home_list);
        await(() -> text(list, R.id.community_user_name).equals("Ari"));

        ViewTexts.tap(list.findViewById(R.id.community_user_layout_follower_count));
        // Each count opens an activity that reuses the user_home_list id for its list.
        RecyclerView followers = started().findViewById(R.id.user_home_list);
        await(() -> texts(followers).contains(name));
        // Taps the first home's list again, which is still the screen the user came from.
        ViewTexts.tap(list.findViewById(R.id.community_user_layout_following_count));
        RecyclerView following = started().findViewById(R.id.user_home_list);
        await(() -> texts(following).contains("Bo"));
    }

    @Test
    public void theFavouritesCountOfTheOwnHomeListsTheLikedPosts() throws Exception {
        JSONObject me = signIn().getJSONObject("account");
        call("/share/v1/like/doLike/p3", null);
        mApi.launchUserHomeActivity(host(), me.getIntValue("id"), "me", null);
        RecyclerView list = started().findViewById(R.id.user_home_list);
        await(() -> text(list, R.id.community_user_name).equals(me.getString("username").split("@")[0]));

        ViewTexts.tap(list.findViewById(R.id.community_user_layout_liking_count));
        BasePostListActivity favourites = started();
        // Only the post this account liked may be listed, and nothing more.
        await(() -> postIdsOf(favourites.getPosts()).equals(Arrays.asList("p3")));
    }

    @Test
    public void aPostWithoutACoverShowsAPlaceholderCellInTheOwnHomeThatOpensThePost() throws Exception {
        int me = signIn().getJSONObject("account").getIntValue("id");
        String postId = createPost("no cover yet"); // the server has no cover image for it
        mApi.launchUserHomeActivity(host(), me, "me", null);
        RecyclerView list = started().findViewById(R.id.user_home_list);
        // Waits for a cover view that has a drawable, i.e. the placeholder, since the server has
        // no cover image.
        await(() -> list.findViewById(R.id.community_post_image_view_iv_cover) != null
                && ((ImageView) list.findViewById(R.id.community_post_image_view_iv_cover)).getDrawable() != null);

        ViewTexts.tap(list.findViewById(R.id.community_post_image_view_iv_cover));
        UserPostListActivity posts = started();
        await(() -> postIdsOf(posts.getPosts()).equals(Arrays.asList(postId)));
    }

    /** Own home: a private post's cell shows its lock over the cover, a public post's cell none. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPrivatePostsCellInTheOwnHomeShowsItsLock() throws Exception {
        int me = signIn().getJSONObject("account").getIntValue("id");
        createPost("public one");
        // The same request as createPost but with public false, making the private post.
        call("/share/v1/create", RequestBody.create(MediaType.parse("application/json"),
                "{\"title\": \"private one\", \"public\": false, \"items\": [{\"type\": \"photo\"}]}"));
        mApi.launchUserHomeActivity(host(), me, "me", null);
        Activity home = started();
        RecyclerView list = home.findViewById(R.id.user_home_list);
        List<View> locks = new ArrayList<>();
        await(() -> {
            locks.clear();
            for (int i = 0; i < list.getChildCount(); i++) {
                // Only PostImageView cells are counted; each one's lock view is collected.
                if (list.getChildAt(i) instanceof PostImageView) locks.add(list.getChildAt(i).findViewById(R.id.community_post_image_view_iv_lock));
            }
            return locks.size() == 2;
        });
        StartApp.Host.capture(home, "own-home-private-post");
        // Of the two cells, exactly one shows its lock.
        assertEquals(1, locks.stream().filter(View::isShown).count()); // the private post's only
        ViewTexts.assertReadable(locks.stream().filter(View::isShown).findFirst().get()); // seen on the cover
        ((View) locks.get(0).getParent()).findViewById(R.id.community_post_image_view_iv_cover).performLongClick(); // select mode: each cell's mark clear of its type icon
        RecyclerView grid = ((Activity) started()).findViewById(R.id.user_home_list);
        await(() -> grid.findViewById(R.id.community_post_image_view_fl) != null);
        View cell = grid.findViewById(R.id.community_post_image_view_fl), mark = cell.findViewById(R.id.community_post_image_view_iv_select), type = cell.findViewById(R.id.community_post_image_view_iv_media_type);
        // Both icons must show, and the mark must lie wholly below or wholly to the right of the
        // type icon, so they do not overlap.
        assertTrue(mark.isShown() && type.isShown() && (mark.getTop() >= type.getBottom() || mark.getLeft() >= type.getRight()));
    }

    private static List<String> postIdsOf(List<Post> posts) {
        List<String> ids = new ArrayList<>();
        for (Post post : posts) {
            ids.add(post.getId());
        }
        return ids;
    }

    @Test
    public void theOwnBadgeWallShowsTheCategoriesAndIsSavedAsAJpeg() throws Exception {
        int me = signIn().getJSONObject("account").getIntValue("id");
        // A snapshot of the DCIM folder, so the save can be counted as exactly one new file.
        File[] before = new File(FrameworksPathUtils.getDCIMFolder()).listFiles();
        BadgeActivity.launch(host(), me, "me", null);
        BadgeActivity badges = started();
        BadgeListView wall = badges.findViewById(R.id.community_badge_list);
        await(() -> wall.getChildCount() > 0);
        assertTrue(texts(wall).containsAll(Arrays.asList("creation", "social")));

        texts(badges.getWindow().getDecorView()); // the wall is drawn at its laid-out size
        badges.findViewById(R.id.community_badge_share_button).performClick();
        // Exactly one file more than before the share tap.
        await(() -> new File(FrameworksPathUtils.getDCIMFolder()).listFiles().length == before.length + 1);
        await(() -> ViewTexts.toast().contains(RuntimeEnvironment.getApplication().getString(R.string.image_save_success)));
    }

    @Test
    public void aBadgeOfTheWallOpensItsDetailAtTheLastOwnedLevel() throws Exception {
        int me = signIn().getJSONObject("account").getIntValue("id");
        // Making a post gives the account something the badge detail can show as owned.
        createPost("first");
        BadgeActivity.launch(host(), me, "me", null);
        BadgeActivity badges = started();
        BadgeListView wall = badges.findViewById(R.id.community_badge_list);
        await(() -> wall.getChildCount() > 0);
        ArrayList<View> names = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains "Liked", ignoring case. The first
        // match's parent holds the badge, with its icon as first child.
        wall.findViewsWithText(names, "Liked", View.FIND_VIEWS_WITH_TEXT);
        ((ViewGroup) names.get(0).getParent()).getChildAt(0).performClick(); // its icon

        BadgeDetailActivity detail = started();
        TextView time = detail.findViewById(R.id.community_badge_detail_tv_time);
        await(() -> time.getVisibility() == View.VISIBLE);
        assertEquals("First post", ((TextView) detail.findViewById(R.id.community_badge_detail_title)).getText().toString());
        // The time line shows only once the detail has loaded, and it starts with "own time ".
        assertTrue(time.getText().toString(), time.getText().toString().startsWith("own time "));
    }

    @Test
    public void searchFindsTagsAndUsersAsTheQueryIsTyped() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup().get();
        search.mEdSearch.setText("out");
        // Fragment 0 lists tags and fragment 1 users, in the tab order.
        BaseSearchFragment tags = (BaseSearchFragment) search.getSupportFragmentManager().getFragments().get(0);
        await(() -> texts(tags.mRecyclerView).contains("outdoor"));

        search.mTabLayout.getTabAt(1).select();
        search.mEdSearch.setText("Bo");
        BaseSearchFragment users = (BaseSearchFragment) search.getSupportFragmentManager().getFragments().get(1);
        await(() -> texts(users.mRecyclerView).contains("Bo"));
    }

    @Test
    public void afterTheSearchScreenIsRecreatedTypingStillSearchesTheShownTab() throws Exception {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup();
        controller.recreate(); // e.g. a rotation: the pages come back from the saved state
        SearchActivity search = controller.get();
        search.mTabLayout.getTabAt(1).select();
        search.mEdSearch.setText("Bo");
        BaseSearchFragment users = null;
        for (Fragment f : search.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchUsersFragment) {
                users = (BaseSearchFragment) f;
            }
        }
        RecyclerView list = users.mRecyclerView;
        // "Bo" must show and "Ari" must not, so the list holds the new query's results on the
        // users tab.
        await(() -> texts(list).contains("Bo") && !texts(list).contains("Ari"));
    }

    @Test
    public void theMessageIconOfTheExploreTabOpensTheMessageList() throws Exception {
        signIn();
        FrameworksActivity host = host();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mApi.getCommunityFragment()).commitNow();
        ViewTexts.tap(host.findViewById(R.id.community_fragment_tab_iv_message));
        MessageActivity messages = started();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(messages.getSupportFragmentManager().findFragmentById(R.id.community_message_container) != null);
    }

    @Test
    public void theMessageScreenListsTheNoticesOfAFollowAndALikeOpensWhatTheyAreAboutAndReadsThem() throws Exception {
        JSONObject me = signIn();
        String postId = createPost("my first post");
        JSONObject fan = signIn();
        call("/follow/v1/doFollow", new FormBody.Builder().add("user_id", me.getJSONObject("account").getString("id")).build());
        call("/share/v1/like/doLike/" + postId, null);
        use(me);
        // start() begins the module's work, which includes fetching the unread notice count.
        mApi.start();
        FrameworksActivity host = host();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mApi.getCommunityFragment()).commitNow();
        // One follow and one like make two unread notices, which the badge then shows.
        await(() -> mApi.getUnReadNotificationCount() == 2);
        assertEquals("2", badge(host));

        host.findViewById(R.id.community_fragment_tab_iv_message).performClick();
        MessageActivity messages = started();
        RecyclerView list = messages.findViewById(R.id.community_message_notification_list);
        await(() -> list.getAdapter().getItemCount() == 2);
        String fanName = fan.getJSONObject("account").getString("username").split("@")[0];
        assertEquals(Arrays.asList(fanName, RuntimeEnvironment.getApplication().getString(R.string.community_notification_like)),
                texts(row(list, 0)).subList(0, 2)); // newest first
        assertEquals(Arrays.asList(fanName, RuntimeEnvironment.getApplication().getString(R.string.community_notification_follow)),
                texts(row(list, 1)).subList(0, 2));
        // Opening the message list marks the notices read. The badge clears and the server's
        // unread count drops to 0.
        await(() -> badge(host).isEmpty());
        assertEquals(0, call("/notice/v1/getUnreadCount", null).getIntValue("count"));

        row(list, 0).findViewById(R.id.notification_background).performClick();
        assertEquals(postId, started().getIntent().getStringExtra("post_id"));
        row(list, 1).findViewById(R.id.notification_background).performClick();
        // The follow notice opens the fan's post list, with the fan's id as extra.
        assertEquals(fan.getJSONObject("account").getIntValue("id"), started().getIntent().getIntExtra("community_post_list_user_id", 0));
    }

    @Test
    public void aNoticesWholeUserNameIsTheLinkToTheirHome() throws Exception {
        JSONObject me = signIn();
        JSONObject fan = signIn();
        call("/follow/v1/doFollow", new FormBody.Builder().add("user_id", me.getJSONObject("account").getString("id")).build());
        use(me);
        mApi.start();
        FrameworksActivity host = host();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mApi.getCommunityFragment()).commitNow();
        await(() -> mApi.getUnReadNotificationCount() == 1);

        host.findViewById(R.id.community_fragment_tab_iv_message).performClick();
        MessageActivity messages = started();
        RecyclerView list = messages.findViewById(R.id.community_message_notification_list);
        await(() -> list.getAdapter().getItemCount() == 1);
        CharSequence name = ((TextView) row(list, 0).findViewById(R.id.notification_username)).getText();
        assertEquals(fan.getJSONObject("account").getString("username").split("@")[0], name.toString());
        // Exactly one clickable span, from index 0 to the name's length, so the whole name is the
        // link.
        ClickableSpan[] links = ((Spanned) name).getSpans(0, name.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals(0, ((Spanned) name).getSpanStart(links[0]));
        assertEquals(name.length(), ((Spanned) name).getSpanEnd(links[0]));
    }

    @Test
    public void aTagTappedInAPostTitleListsThatTagsPosts() throws Exception {
        signIn();
        String postId = createPost("Evening at the #harbour");
        mApi.launchSinglePostListActivity(host(), postId, false, false, "test");
        SinglePostListActivity page = started();
        await(() -> page.getPosts().size() == 1);
        PostView postView = (PostView) row(page.mRecyclerView, 0);
        Spanned title = (Spanned) postView.mTvTitle.getText();
        TextPaint hashtag = new TextPaint();
        title.getSpans(0, title.length(), ClickableSpan.class)[0].updateDrawState(hashtag);
        // The tag's colour must reach a 4.5:1 contrast ratio against white.
        assertTrue("the #tag readable on white", ColorUtils.calculateContrast(hashtag.getColor(), Color.WHITE) >= 4.5);
        // Calls the span's onClick directly, as a tap on the tag would.
        title.getSpans(0, title.length(), ClickableSpan.class)[0].onClick(postView.mTvTitle);

        TagActivity tag = started();
        await(() -> tag.getPosts().size() == 1);
        assertEquals(postId, tag.getPosts().get(0).getId());
    }

    @Test
    public void theSettingsHeaderShowsTheSignedInUsersName() throws Exception {
        String name = signIn().getJSONObject("account").getString("username").split("@")[0];
        FrameworksActivity host = host();
        View header = mApi.getSettingUserView(host, ICommunityApi.Theme.Go);
        host.setContentView(header);
        // Waits for the header to load the signed-in user's name.
        await(() -> ((TextView) header.findViewById(R.id.tv_user_name)).getText().toString().equals(name));
    }

    @Test
    public void theSettingsHeaderAsksASignedOutUserToSignIn() {
        FrameworksActivity host = host();
        View header = mApi.getSettingUserView(host, ICommunityApi.Theme.Go);
        host.setContentView(header);
        header.findViewById(R.id.ll_user).performClick();
        // Tapping the signed-out header asks the dependency to start login, and nothing else.
        assertEquals(Arrays.asList("login"), mDependency.calls);
    }

    @Test
    public void theUnreadNoticeCountIsTheSignedInUsersAndItsChangeIsAnnounced() throws Exception {
        JSONObject followed = signIn();
        signIn();
        int follow = FrameworksApplication.getInstance().getEventId();
        // The second account follows the first through the controller; reply requires it to
        // succeed.
        CommunityController.getInstance().doFollow(follow, followed.getJSONObject("account").getIntValue("id"));
        reply(follow);
        // Switches to the followed account, so the unread count fetched is theirs.
        use(followed);
        int[] changes = {0};
        mApi.registerNotificationCountCallback(() -> changes[0]++);

        mApi.start();
        await(() -> mApi.getUnReadNotificationCount() == 1);
        // The callback registered before start() fires once, for the change to one unread notice.
        assertEquals(1, changes[0]);
    }

    @Test
    public void theCommunityApiGetsAUsersFacebookPageForTheChat() {
        String[] pages = new String[2];
        // One seeded user has a page. For the other the callback gets null, which the "none: "
        // prefix turns into the string "none: null".
        mApi.getUserFbPage(9003, page -> pages[0] = page);
        mApi.getUserFbPage(9004, page -> pages[1] = "none: " + page);
        await(() -> pages[0] != null && pages[1] != null);
        assertEquals(Arrays.asList("https://facebook.example/bo", "none: null"), Arrays.asList(pages));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFeedRowsCommentScreenSendsATypedCommentFromItsSendButtonAndIgnoresAnEmptyOne() throws Exception {
        HotFragment hot = tab(communityFollowingAri(), HotFragment.class);
        await(() -> postIds(hot.mAdapter).contains("p1"));
        ViewTexts.tap(shownRow(hot, "p1").findViewById(R.id.community_post_view_btn_comment));
        CommentActivity comments = started();
        long count = post("p1").getCommentCount();
        View send = comments.findViewById(R.id.comment_submit);
        ViewTexts.assertOnScreen(comments.findViewById(R.id.comment_text));
        // The send button stays shown, no toast appears, and nothing is sent, since the count is
        // checked after the next send.
        ViewTexts.tap(send); // empty: the editor ignores it, no toast, nothing sent
        assertTrue(send.isShown());
        assertEquals("", ViewTexts.toast());
        ((EditText) comments.findViewById(R.id.comment_text)).setText("Nice view");
        StartApp.Host.capture(comments, "comment");
        ViewTexts.tap(send);
        await(() -> comments.<RecyclerView>findViewById(R.id.community_comment_list).getAdapter().getItemCount() > 0);
        assertTrue(texts(comments.findViewById(R.id.community_comment_list)).contains("Nice view"));
        // The server's count grows by exactly one, so the empty tap sent nothing.
        assertEquals(count + 1, post("p1").getCommentCount());
    }

    @Test
    public void aStoppedFeedVideoPlayedAgainHoldsOnlyTheNewPlayer() {
        Community2DVideoPlayerView video = new Community2DVideoPlayerView(host());
        // The children present before any playback: the player's controls.
        int controls = video.getChildCount();
        video.play(WebServer.url() + "/media/p1/source", 16, 9, 16, 9, 0f, null);
        video.stop("p1");
        video.play(WebServer.url() + "/media/p1/source", 16, 9, 16, 9, 0f, null);
        // After stop and a second play there is one child more than the controls, so the first
        // player is no longer held.
        assertEquals(controls + 1, video.getChildCount());
    }

    @Test
    public void aCountThatRoundsToAThousandKShowsAsOneM() {
        // 999949 shows as 999.9K. 999950 would round to 1000.0K and shows as 1M instead; comment
        // counts follow the same rule.
        assertEquals("999.9K", CommunityUtils.getCommunityLikesCountFormat(999949));
        assertEquals("1M", CommunityUtils.getCommunityLikesCountFormat(999950));
        assertEquals("1M", CommunityUtils.getCommunityCommentsCountFormat(999999));
    }
}
