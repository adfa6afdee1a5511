/*
 * Opens the community API's report dialog on a Robolectric host activity, reads its reason rows,
 * taps one, and checks that the dialog is dismissed and a success toast appears. The server URL
 * system property points at an unreachable loopback port only for the test's duration. It is
 * cleared in a finally block even when an assert fails, so later tests in the same JVM do not
 * inherit it.
 */
package com.melsatra.insta360.community;

import com.melsatra.insta360.frameworks.StartedTestApplication;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static com.melsatra.insta360.frameworks.ViewTexts.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The report dialog the chat screen opens through the community API. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedTestApplication.class)
public class DefaultCommunityApiImplTest {

    @Test
    public void reportDialogOffersFourReasonsAndConfirmsThePickedOne() {
        // Set before the API is built and before any tap, so the report request that the reason
        // tap sends goes to this address.
        System.setProperty("app.server.url", "http://127.0.0.1:1"); // the report request itself goes nowhere
        try {
            FrameworksActivity host = Robolectric.buildActivity(FrameworksActivity.class).setup().get();
            ICommunityApi api = new DefaultCommunityApiImpl(new TestCommunityDependency());
            api.showReportDialog(host, "account", "42", "test");
            // Idling the main looper runs the pending work, so the dialog fragment is attached
            // before it is looked up by tag.
            shadowOf(Looper.getMainLooper()).idle();

            DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("DIALOG_TAG_REPORT");
            LinearLayout rows = (LinearLayout) dialog.getView();
            List<TextView> reasons = new ArrayList<>();
            // Only TextView children count as reasons. The other children are dividers, so four
            // reasons give 4 + 3 = 7 children, which is what the next two asserts check together.
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (rows.getChildAt(i) instanceof TextView) {
                    reasons.add((TextView) rows.getChildAt(i));
                }
            }
            assertEquals(4, reasons.size());
            assertEquals(7, rows.getChildCount()); // a divider between each two reasons
            // Index 2 is the third reason, compared with the third reason string so the order of
            // the rows is checked too.
            assertEquals(host.getString(R.string.report_reason3), reasons.get(2).getText().toString());

            reasons.get(2).performClick();
            // This idle lets the click's dismissal and toast run before the asserts.
            shadowOf(Looper.getMainLooper()).idle();

            // A null result for the tag lookup means the dialog fragment was removed.
            assertNull(host.getSupportFragmentManager().findFragmentByTag("DIALOG_TAG_REPORT"));
            // The toast is looked for as the application's latest popup window, and its content
            // view's texts must include the success string.
            PopupWindow toast = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertNotNull(toast);
            assertTrue(texts(toast.getContentView()).contains(host.getString(R.string.report_success)));
        } finally {
            System.clearProperty("app.server.url");
        }
    }
}
