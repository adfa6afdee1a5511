/*
 * Builds the explore fragment through the community API with the server property pointing at an
 * address where nothing listens, attaches it to a Robolectric host, and waits until the hot tab's
 * refresh has failed. It then checks that the adapter holds only the search row and the empty row,
 * and that the empty row shows its error status. Measuring and laying out the list by hand gives
 * that row a view to inspect. The property is cleared after each test.
 */
package com.melsatra.insta360.community.ui.community;

import com.melsatra.insta360.frameworks.StartedTestApplication;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.melsatra.insta360.community.DefaultCommunityApiImpl;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.TestCommunityDependency;
import com.melsatra.insta360.community.ui.community.data.CommunityDataType;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.widget.EmptyView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The explore tab as the app's community tab opens it, with the web server out of reach. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedTestApplication.class)
public class CommunityFragmentTest {

    private static final String SERVER = "app.server.url";

    @After
    public void clearServer() {
        System.clearProperty(SERVER);
    }

    @Test
    public void hotTabShowsTheSearchRowAndTheErrorRowWhenTheServerIsOutOfReach() throws Exception {
        // Set before the fragment is created, so the first refresh already goes to the unreachable
        // address.
        System.setProperty(SERVER, "http://127.0.0.1:1"); // nothing listens there
        Fragment community = new DefaultCommunityApiImpl(new TestCommunityDependency()).getCommunityFragment();
        FrameworksActivity host = Robolectric.buildActivity(FrameworksActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its tabs and child pages exist right
        // after this call.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, community).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabs = host.findViewById(R.id.community_fragment_tabs);
        assertEquals(3, tabs.getTabCount());
        // Index 1 of three tabs; the loop below finds the Hot page among the child fragments by
        // its class.
        assertEquals(1, tabs.getSelectedTabPosition()); // Hot is the tab shown first
        HotFragment hot = null;
        for (Fragment f : community.getChildFragmentManager().getFragments()) {
            if (f instanceof HotFragment) {
                hot = (HotFragment) f;
            }
        }
        // The adapter field is read directly, which works because this test shares the fragment's
        // package.
        BaseCommunityAdapter adapter = hot.mAdapter;
        // the refresh fails off the main thread; its reply comes back to the main looper
        for (int i = 0; i < 12000 && !adapter.getData().get("empty").isVisible(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(2, adapter.getItemCount()); // no banner row (no banners), no posts, no footer
        assertEquals(CommunityDataType.SEARCH, adapter.getItemViewType(0));
        assertEquals(CommunityDataType.EMPTY, adapter.getItemViewType(1));
        RecyclerView list = hot.getView().findViewById(R.id.community_hot_post_list);
        // An exact 1080 by 4000 px measure and layout gives the list room for both rows, so the
        // view holder at position 1 exists for the lookup below.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        View emptyRow = list.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(emptyRow instanceof EmptyView);
        // The view's mStatus field is read directly rather than through its drawing.
        assertEquals(EmptyView.Status.ERROR, ((EmptyView) emptyRow).mStatus);
    }
}
