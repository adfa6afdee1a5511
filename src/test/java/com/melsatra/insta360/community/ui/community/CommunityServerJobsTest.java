package com.melsatra.insta360.community.ui.community;

import com.melsatra.insta360.frameworks.ServerTest;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.melsatra.insta360.community.DefaultCommunityApiImpl;
import com.melsatra.insta360.community.model.dbstruct.DBPost;
import com.melsatra.insta360.community.TestCommunityDependency;
import com.melsatra.insta360.community.event.CommunityEvent;
import com.melsatra.insta360.community.event.CommunityGetPostsEvent;
import com.melsatra.insta360.community.event.CommunityGetUserEvent;
import com.melsatra.insta360.community.event.CommunityUserUpdateEvent;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.data.CommunityDataType;
import com.melsatra.insta360.frameworks.StartedTestApplication;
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
import org.robolectric.annotation.Config;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The community's network jobs against the web-server stand-in: the hot feed, liking a post, following a user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedTestApplication.class)
public class CommunityServerJobsTest extends ServerTest {

    /** The replies the controller posted, by event id. */
    private final Map<Integer, CommunityEvent> mReplies = new ConcurrentHashMap<>();

    @Before
    public void listen() {
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
        // the hot tab keeps its last page (posts in the process-wide Realm) for the next start: later tests start
        // without one
        Realm realm = Realm.getInstance(new RealmConfiguration.Builder().name("community.realm").build());
        realm.beginTransaction();
        realm.delete(DBPost.class);
        realm.commitTransaction();
        realm.close();
    }

    @Subscribe
    public void onReply(CommunityEvent event) {
        mReplies.put(event.getEventId(), event);
    }

    @SuppressWarnings("unchecked")
    private <E extends CommunityEvent> E reply(int eventId) throws InterruptedException {
        await(() -> mReplies.containsKey(eventId));
        assertEquals(0, mReplies.get(eventId).getErrorCode());
        return (E) mReplies.get(eventId);
    }

    private Post post(String postId) throws InterruptedException {
        int id = FrameworksApplication.getInstance().getEventId();
        CommunityController.getInstance().getPost(id, postId);
        CommunityGetPostsEvent reply = reply(id);
        return reply.getPostsBean().getPosts().get(0);
    }

    @Test
    public void hotTabListsTheServersPosts() throws Exception {
        Fragment community = new DefaultCommunityApiImpl(new TestCommunityDependency()).getCommunityFragment();
        FrameworksActivity host = Robolectric.buildActivity(FrameworksActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, community).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        HotFragment hot = null;
        for (Fragment f : community.getChildFragmentManager().getFragments()) {
            if (f instanceof HotFragment) {
                hot = (HotFragment) f;
            }
        }
        BaseCommunityAdapter adapter = hot.mAdapter;
        await(() -> adapter.getItemCount() > 2);

        int posts = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == CommunityDataType.POST) {
                posts++;
            }
        }
        assertEquals(CommunityDataType.SEARCH, adapter.getItemViewType(0));
        assertTrue("posts: " + posts, posts >= 6); // the server's six seeded public posts (and any a share test made)
    }

    @Test
    public void likingAPostCountsTheLikeAtTheServer() throws Exception {
        Post before = post("p6");

        CommunityController.getInstance().doLike(FrameworksApplication.getInstance().getEventId(), "p6");

        Post[] after = {null};
        await(() -> {
            try {
                after[0] = post("p6");
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return after[0].getLikeCount() == before.getLikeCount() + 1;
        });
    }

    @Test
    public void followingAUserIsKeptAtTheServer() throws Exception {
        int id = FrameworksApplication.getInstance().getEventId();
        CommunityController.getInstance().doFollow(id, 9003);
        CommunityUserUpdateEvent followed = reply(id);
        assertEquals(1, followed.getUser().getFollowState());

        int profile = FrameworksApplication.getInstance().getEventId();
        CommunityController.getInstance().getUser(profile, 9003);
        CommunityGetUserEvent user = reply(profile);
        assertTrue(user.getUser().getFollowState() != 0);
    }
}
