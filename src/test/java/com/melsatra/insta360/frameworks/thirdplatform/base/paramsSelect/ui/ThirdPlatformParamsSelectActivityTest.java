/*
 * Tests the Weibo audience picker that IThirdPlatformApi launches for a result. The first test
 * reads the cached choice, opens ThirdPlatformParamsSelectActivity from the captured intent, and
 * lays out its RecyclerView by hand. It then clicks the second row and the header's extra text,
 * and checks the result code and the per-type cache. The second test recreates the picker and
 * counts its fragments.
 */
package com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.thirdplatform.DefaultThirdPlatformApiImpl;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.ThirdPlatformTestApplication;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing the Weibo audience of a share: the picker lists the choices and keeps the confirmed one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ThirdPlatformTestApplication.class)
public class ThirdPlatformParamsSelectActivityTest {

    @Test
    public void confirmedWeiboAudienceIsCachedForTheNextShare() {
        IThirdPlatformApi api = new DefaultThirdPlatformApiImpl();
        FrameworksActivity caller = Robolectric.buildActivity(FrameworksActivity.class).create().get();
        // Before any pick, the cache answers the default, "everyone".
        assertEquals("everyone", api.getSelectParamsItemCache(IThirdPlatformApi.Platform.WEIBO, IThirdPlatformApi.Type.Share).getId());

        api.launchParamsSelectActivityForResult(caller, IThirdPlatformApi.Platform.WEIBO, IThirdPlatformApi.Type.Share, 7);
        // The launch only queues the intent on the caller's shadow. The test builds the picker
        // from that intent itself.
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        ThirdPlatformParamsSelectActivity picker = Robolectric.buildActivity(ThirdPlatformParamsSelectActivity.class, intent).create().start().get();
        // Not resumed: FrameworksActivity.onResume calls the analytics SDK, whose classes
        // the test JVM refuses (VerifyError).
        RecyclerView list = picker.findViewById(R.id.third_party_params_select_recycler_view);
        // A RecyclerView creates no rows until it is measured and laid out. This pass binds rows,
        // so a view holder exists for position 1.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Two audience choices are listed.
        assertEquals(2, list.getAdapter().getItemCount());

        // Clicking the second row selects it, and clicking the header text confirms. The row alone
        // must not change the cache.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        picker.findViewById(R.id.headerBar_extra_text).performClick();
        // Runs queued main-looper work, so the finish and the cache write both happen before the
        // asserts.
        ShadowLooper.idleMainLooper();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The confirmed choice is now cached for Weibo shares.
        assertEquals("self", api.getSelectParamsItemCache(IThirdPlatformApi.Platform.WEIBO, IThirdPlatformApi.Type.Share).getId());
        // The cache is kept per type: PanoLive still holds the default, so the pick changed Share
        // only.
        assertEquals("everyone", api.getSelectParamsItemCache(IThirdPlatformApi.Platform.WEIBO, IThirdPlatformApi.Type.PanoLive).getId());
    }

    @Test
    public void pickerRecreatedAfterRotationShowsOnePicker() {
        IThirdPlatformApi api = new DefaultThirdPlatformApiImpl();
        FrameworksActivity caller = Robolectric.buildActivity(FrameworksActivity.class).create().get();
        api.launchParamsSelectActivityForResult(caller, IThirdPlatformApi.Platform.WEIBO, IThirdPlatformApi.Type.Share, 7);
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        ActivityController<ThirdPlatformParamsSelectActivity> controller =
                Robolectric.buildActivity(ThirdPlatformParamsSelectActivity.class, intent).create().start();

        // recreate() tears the activity down and rebuilds it from saved state, and the fragment
        // manager restores the fragments it held. A count of 1 shows the rebuilt screen did not
        // add a second picker on top.
        controller.recreate();

        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }
}
