/*
 * Robolectric tests for ShareSimpleTagActivity. Before each test, two recommended tags are cached
 * in shared preferences, so the list fills without the server. Each test opens the screen with an
 * optional preselected list, taps tags or the search field, and reads the chosen tags back through
 * the result intent of a back press. Search runs in a separate ShareSimpleSearchTagsActivity,
 * whose result is delivered back to the tag screen by hand.
 */
package com.melsatra.insta360.share.ui.view.simpleTag;

import com.melsatra.insta360.frameworks.ServerTest;
import com.melsatra.insta360.frameworks.StartedTestApplication;
import com.melsatra.insta360.frameworks.ViewTexts;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.share.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Picking a share tag from the cached recommended tags or from a search on the server, within the one-tag limit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedTestApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareSimpleTagActivityTest extends ServerTest {

    /**
     * Caches "sea" and "city" under the "share_tags" key, so the list shows sea at position 0 and
     * city at position 1.
     */
    @Before
    public void cacheRecommendedTags() {
        SharedPreferenceUtils.setString("share_tags", "{\"tags\":[\"sea\",\"city\"]}");
    }

    /**
     * A null selection leaves the extra out. Idling the main looper before returning lets posted
     * work, such as filling the list, run first.
     */
    private static ShareSimpleTagActivity open(ArrayList<String> selected) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareSimpleTagActivity.class);
        if (selected != null) {
            intent.putStringArrayListExtra("single_share_tag_list", selected);
        }
        ShareSimpleTagActivity activity = Robolectric.buildActivity(ShareSimpleTagActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** A tap at the centre of the tag's place in the list. */
    private static void tapTag(ShareSimpleTagActivity activity, int position) {
        RecyclerView tags = activity.findViewById(R.id.share_simple_tag_tags_rv);
        ViewTexts.tap(tags.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.recyclerview_item_share_simple_tag_container_ll));
    }

    /**
     * The back press sets the result. The chosen tags come back under the same extra key the
     * screen is opened with.
     */
    private static ArrayList<String> result(ShareSimpleTagActivity activity) {
        activity.onBackPressed();
        return shadowOf(activity).getResultIntent().getStringArrayListExtra("single_share_tag_list");
    }

    @Test
    public void tappedRecommendedTagIsReturned() {
        ShareSimpleTagActivity activity = open(null);
        RecyclerView tags = activity.findViewById(R.id.share_simple_tag_tags_rv);
        // Two items, exactly the two cached tags.
        assertEquals(2, tags.getAdapter().getItemCount());

        tapTag(activity, 0);

        for (int id : new int[]{R.id.share_simple_tag_search_et, R.id.share_simple_tag_selected_desc_tv, R.id.share_simple_tag_tag_text_tv}) {
            ViewTexts.assertReadable(activity.findViewById(id));
        }
        // The returned tag has no number sign.
        assertEquals(Collections.singletonList("sea"), result(activity));
    }

    @Test
    public void noSecondTagBeyondTheLimit() {
        // "sea" is preselected, so the one-tag limit is already reached.
        ShareSimpleTagActivity activity = open(new ArrayList<>(Arrays.asList("sea")));

        // Position 1 is "city": a second tag past the limit.
        tapTag(activity, 1);

        // The limit toast is shown, and the result still holds only the preselected "sea".
        assertTrue(ViewTexts.toast().contains(activity.getString(R.string.share_simple_tag_max_index_toast)));
        assertEquals(Collections.singletonList("sea"), result(activity));
    }

    @Test
    public void searchIsClosedByItsCancel() {
        ShareSimpleTagActivity activity = open(null);
        // Tapping the search field starts the search screen for a result.
        ViewTexts.tap(activity.findViewById(R.id.share_simple_tag_search_et));
        ShareSimpleSearchTagsActivity searching = Robolectric.buildActivity(ShareSimpleSearchTagsActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        View cancel = searching.findViewById(com.melsatra.insta360.frameworks.R.id.headerBar_extra_text);
        // The cancel action must be at least 48 px tall.
        assertTrue(cancel.getHeight() >= 48);
        ViewTexts.tap(cancel);
        assertTrue(searching.isFinishing());
    }

    @Test
    public void searchedTagIsAdded() {
        ShareSimpleTagActivity activity = open(null);
        ViewTexts.tap(activity.findViewById(R.id.share_simple_tag_search_et));
        ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        ShareSimpleSearchTagsActivity searching = Robolectric.buildActivity(ShareSimpleSearchTagsActivity.class, search.intent).setup().get();

        ((EditText) searching.findViewById(R.id.share_simple_tag_search_et)).setText("pet");
        RecyclerView found = searching.findViewById(R.id.share_simple_search_tags_recycler_view);
        await(() -> found.getAdapter().getItemCount() == 1 && found.findViewHolderForAdapterPosition(0) != null
                && "＃pets".equals(((TextView) found.findViewHolderForAdapterPosition(0).itemView
                        .findViewById(R.id.share_simple_search_tags_item_name)).getText().toString()));
        ViewTexts.tap(found.findViewHolderForAdapterPosition(0).itemView);
        // The search screen's result is handed to the tag screen by hand, since separately built
        // activities do not exchange results.
        shadowOf(activity).receiveResult(search.intent, shadowOf(searching).getResultCode(), shadowOf(searching).getResultIntent());

        assertEquals(Activity.RESULT_OK, shadowOf(searching).getResultCode());
        // The searched tag comes back as "pets", without the full-width sign shown in the search
        // list.
        assertEquals(Collections.singletonList("pets"), result(activity));
    }
}
