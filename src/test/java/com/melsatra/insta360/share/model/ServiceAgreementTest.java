/*
 * Runs the share module against the local test server. Creating DefaultShareApiImpl makes
 * ShareManager fetch the agreement, and the test waits until that data is held. It then shows the
 * agreement dialog on a real host activity and drives its views: the description text, the link,
 * which goes through the dependency's openWebLink, and the primary button. Confirming sends a
 * record to the server, and the test waits for that. A baseline count of records is taken first,
 * so records left by earlier tests on the same server are skipped. The new record must carry the
 * dependency's serial and the fetched timestamp.
 */
package com.melsatra.insta360.share.model;

import com.melsatra.insta360.frameworks.ServerTest;

import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.StartedTestApplication;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.share.DefaultShareApiImpl;
import com.melsatra.insta360.share.TestShareDependency;
import com.melsatra.insta360.share.event.ShareResultEvent;
import com.melsatra.server.ShareRoutes;
import com.melsatra.server.WebServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The service-agreement dialog: the server's newer agreement is shown, its page opens, agreeing records it with the camera serial. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedTestApplication.class)
public class ServiceAgreementTest extends ServerTest {

    @Test
    public void agreeingToTheUpdatedAgreementRecordsItOnce() throws Exception {
        EventBus.getDefault().post(new ShareResultEvent(0)); // no agreement held from an earlier test
        TestShareDependency dependency = new TestShareDependency();
        new DefaultShareApiImpl(dependency);
        // The fetch runs off the test thread, so await polls until the singleton holds the data.
        await(() -> ShareManager.getInstance().getUpgradeServiceAgreementData() != null);
        assertTrue(ServiceAgreement.isServiceAgreementUpdated());
        // Records from earlier tests stay on the server. This count is the index that the new
        // record will have.
        int recorded = ShareRoutes.recordedAgreements().size();

        // setup() takes the activity through create, start and resume, so the dialog can be
        // committed to its fragment manager.
        FrameworksActivity host = Robolectric.buildActivity(FrameworksActivity.class).setup().get();
        List<String> clicks = new ArrayList<>();
        ServiceAgreement.showServiceAgreementDialog(host, dependency.getLocalCameraSerial(), new ServiceAgreement.OnServiceAgreementClickListener() {
            public void onBackClick() { clicks.add("back"); }
            public void onConfirmClick() { clicks.add("confirm"); }
            public void onCancelClick() { clicks.add("cancel"); }
        });
        // Runs the queued fragment transaction, so the dialog can be found by its tag below.
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("dialog_service_agreement_tag");
        TextView description = dialog.getDialog().findViewById(com.melsatra.insta360.frameworks.R.id.dialog_confirm_tv_description);
        // The dialog body shows exactly the agreement text from the server's data.
        assertEquals(ShareManager.getInstance().getUpgradeServiceAgreementData().service_agreement, description.getText().toString());

        // The link goes through the dependency's openWebLink, so the test sees the URL only in
        // openedUrl. Nothing is loaded.
        dialog.getDialog().findViewById(com.melsatra.insta360.frameworks.R.id.dialog_air_confirm_tv_link).performClick();
        assertEquals(WebServer.url() + "/agreement/service.html", dependency.openedUrl);

        // Primary is the agree button. After the click, the looper is idled for the dismissal, and
        // await waits because the record is sent asynchronously.
        dialog.getDialog().findViewById(com.melsatra.insta360.frameworks.R.id.dialog_confirm_btn_primary).performClick();
        ShadowLooper.idleMainLooper();
        await(() -> ShareRoutes.recordedAgreements().size() > recorded);

        // Only onConfirmClick fired, and only once, even after the looper ran.
        assertEquals(1, clicks.size());
        assertEquals("confirm", clicks.get(0));
        assertNull(host.getSupportFragmentManager().findFragmentByTag("dialog_service_agreement_tag"));
        // The first record after the baseline is taken as the one this confirm produced.
        JSONObject record = ShareRoutes.recordedAgreements().get(recorded);
        assertEquals("IAXKB2000123", record.getString("serial"));
        assertEquals(ShareManager.getInstance().getUpgradeServiceAgreementData().timestamp, record.getLongValue("timestamp"));
        // Once the fetched timestamp is agreed to, the agreement no longer counts as updated.
        assertFalse(ServiceAgreement.isServiceAgreementUpdated());
    }
}
