/*
 * Robolectric tests of the bound-accounts settings list, run in AccountTestApplication, whose
 * platforms read and write the static sPlatformNames map. Each test starts with only Facebook
 * signed in, opens the activity, then lays out the RecyclerView by hand so its rows exist and
 * reads each as "platform: value". One test taps the unbound second row to bind it; the other taps
 * the first row, confirms the unbind dialog and checks that the platform was signed out and the
 * list refreshed.
 */
package com.melsatra.insta360.account.mvp.View;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.account.AccountTestApplication;
import com.melsatra.insta360.account.IAccountDependency.AccountPlatform;
import com.melsatra.insta360.account.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static com.melsatra.insta360.account.mvp.View.v2.AccountV2ScreensTest.open;
import static com.melsatra.insta360.frameworks.ServerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** The bound social accounts of the settings: the list as the host's platforms report it, binding and unbinding a row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApplication.class)
public class SettingAccountBindActivityTest {

    private SettingAccountBindActivity mActivity;

    @Before
    public void signedInToFacebookOnly() {
        // The map is static and shared by all tests, so clearing it first keeps one test's
        // sign-ins from leaking into the next.
        AccountTestApplication.sPlatformNames.clear();
        AccountTestApplication.sPlatformNames.put(AccountPlatform.Facebook, "Kate FB");
        // The activity opens after the map is set, so its first list already shows Facebook as
        // bound.
        mActivity = open(SettingAccountBindActivity.class, null);
    }

    /** The rows as shown: "platform: value". */
    private String rows() {
        RecyclerView list = mActivity.findViewById(R.id.account_binde_list);
        // Under Robolectric the list has no size on its own; measuring and laying it out at 1080
        // by 1920 makes the RecyclerView create its child rows, without which getChildCount would
        // be 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        StringBuilder rows = new StringBuilder();
        // Only rows laid out as children are read, which is enough because the list has two rows.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.append(((TextView) row.findViewById(R.id.account_bind_primary_text)).getText()).append(": ")
                    .append(((TextView) row.findViewById(R.id.account_bind_value_text)).getText()).append('\n');
        }
        return rows.toString();
    }

    private void tapRow(int position) {
        RecyclerView list = mActivity.findViewById(R.id.account_binde_list);
        // findViewHolderForAdapterPosition needs the rows laid out first, so rows() must run
        // before a tap; idling the main looper then runs the work the click posted.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listShowsTheBoundAccountAndATapBindsAnother() {
        String unbound = RuntimeEnvironment.getApplication().getString(R.string.unbind);
        // Row 0 is Facebook with its bound name and row 1 is Weibo with the unbound label, because
        // only Facebook is in the map.
        assertEquals("Facebook: Kate FB\nWeibo: " + unbound + "\n", rows());

        // The next login signs in with this name, so after the tap the Weibo row should show it.
        AccountTestApplication.sNextLoginName = "Kate WB";
        tapRow(1);

        assertEquals("Facebook: Kate FB\nWeibo: Kate WB\n", rows());
    }

    @Test
    public void unbindingAfterTheConfirmDialogSignsOutOfThePlatform() {
        // Called only for its layout, so the view holder tapped next exists.
        rows();
        tapRow(0);
        // The unbind first shows a confirmation DialogFragment under this tag; nothing is signed
        // out before it is confirmed.
        DialogFragment confirm = (DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag("TAG_UNBIND_DIALOG");
        assertNotNull(confirm);
        confirm.getDialog().findViewById(com.melsatra.insta360.frameworks.R.id.dialog_confirm_btn_primary).performClick();
        ShadowLooper.idleMainLooper();

        // Confirming reaches loginOut, which drops Facebook from the map.
        assertFalse(AccountTestApplication.sPlatformNames.containsKey(AccountPlatform.Facebook));
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unbind_success),
                ((TextView) result.findViewById(R.id.tv_unbind_desc)).getText().toString());
        // The list is read again only after the result dialog has closed.
        await(() -> !result.isShowing()); // the result closes itself after half a second
        String unbound = RuntimeEnvironment.getApplication().getString(R.string.unbind);
        // Both rows now show the unbound label.
        assertEquals("Facebook: " + unbound + "\nWeibo: " + unbound + "\n", rows());
    }
}
