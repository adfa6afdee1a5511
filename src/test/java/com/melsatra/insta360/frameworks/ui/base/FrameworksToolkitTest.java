/*
 * Exercises the UI helpers the modules use from a set-up FrameworksActivity: showToast,
 * ConfirmDialog, LoadingDialog and InstaPicker. Each test shows one component and advances the
 * main looper with idle(). It finds the component by its fragment-manager tag through dialogOf, or
 * as the application's latest popup window, and clicks views by id. The checks cover the listener
 * calls recorded in order in mCalls, and that the fragment or dialog is gone afterwards.
 */
package com.melsatra.insta360.frameworks.ui.base;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.StartedTestApplication;
import com.melsatra.insta360.frameworks.ui.view.InstaPicker;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.dialog.LoadingDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

import static com.melsatra.insta360.frameworks.ViewTexts.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The base screen toolkit as the modules use it from a FrameworksActivity: toast, confirm dialog, loading dialog, picker. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedTestApplication.class)
public class FrameworksToolkitTest {

    private FrameworksActivity mHost;
    /**
     * Listener calls in the order they fire. Comparing the whole list also rules out extra calls,
     * such as secondary firing with primary.
     */
    private final List<String> mCalls = new ArrayList<>();

    @Before
    public void setUp() {
        mHost = Robolectric.buildActivity(FrameworksActivity.class).setup().get();
    }

    /**
     * Moves the looper clock forward 100 ms, so delayed tasks due within that window run too, not
     * only those already due.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // dialogs lay out on the next frames
    }

    private IConfirmDialog.ConfirmDialogButtonClickListener buttons() {
        return new IConfirmDialog.ConfirmDialogButtonClickListener() {
            public void onBtnPrimaryClicked() { mCalls.add("primary"); }
            public void onBtnSecondaryClicked() { mCalls.add("secondary"); }
        };
    }

    /**
     * Fails with the tag as message if no fragment has that tag or its dialog is not showing.
     * Otherwise returns the live dialog for view lookups.
     */
    private Dialog dialogOf(String tag) {
        DialogFragment fragment = (DialogFragment) mHost.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        assertTrue(fragment.getDialog().isShowing());
        return fragment.getDialog();
    }

    @Test
    public void toastShowsItsTextOverTheScreen() {
        mHost.showToast(new InstaToast().setInfoText("Saved to album"));
        idle();

        // The toast is a PopupWindow rather than an android Toast, so it is found as the
        // application's most recent popup.
        PopupWindow toast = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(toast);
        assertTrue(toast.isShowing());
        assertTrue(texts(toast.getContentView()).contains("Saved to album"));
    }

    @Test
    public void confirmDialogPrimaryButtonCallsBackAndCloses() {
        new ConfirmDialog().setTitle("Delete this work?").setBtnPrimaryText("Delete")
                .setConfirmDialogButtonClickListener(buttons())
                .show(mHost.getSupportFragmentManager(), "confirm");
        idle();
        Dialog dialog = dialogOf("confirm");
        assertEquals("Delete this work?", ((TextView) dialog.findViewById(R.id.dialog_confirm_tv_title)).getText().toString());

        // The click should produce only "primary", then remove the fragment under its tag.
        dialog.findViewById(R.id.dialog_confirm_btn_primary).performClick();
        idle();

        assertEquals(Arrays.asList("primary"), mCalls);
        assertNull(mHost.getSupportFragmentManager().findFragmentByTag("confirm"));
    }

    @Test
    public void confirmDialogCancelButtonCallsBackAndCloses() {
        new ConfirmDialog().setTitle("Leave without saving?").setCancelBtnVisible(true)
                .setConfirmDialogButtonClickListener(buttons())
                .setConfirmDialogCancelButtonClickListener(() -> mCalls.add("cancel"))
                .show(mHost.getSupportFragmentManager(), "confirm");
        idle();

        // The cancel button needs setCancelBtnVisible(true). Only the cancel listener may fire,
        // not the secondary button.
        dialogOf("confirm").findViewById(R.id.dialog_confirm_btn_cancel).performClick();
        idle();

        assertEquals(Arrays.asList("cancel"), mCalls);
        assertNull(mHost.getSupportFragmentManager().findFragmentByTag("confirm"));
    }

    @Test
    public void loadingDialogShowsProgressAndItsCancelDismissesIt() {
        // The dismiss callback is a Kotlin function type, so the Java lambda must return
        // Unit.INSTANCE.
        LoadingDialog loading = new LoadingDialog(false, false, "Exporting", "Keep the app open",
                () -> {
                    mCalls.add("dismissed");
                    return Unit.INSTANCE;
                }, null);
        loading.show(mHost.getSupportFragmentManager(), "loading");
        idle();
        Dialog dialog = dialogOf("loading");
        assertEquals("Exporting", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());

        // A fraction of 0.45 shows as 45 on the bar: the value is scaled by 100 when it is set.
        loading.setProgress(0.45f);
        assertEquals(45, ((ProgressBar) dialog.findViewById(R.id.progressbar)).getProgress());

        // The cancel button must close the dialog and run the dismiss callback exactly once.
        dialog.findViewById(R.id.cancel_btn).performClick();
        idle();

        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("dismissed"), mCalls);
    }

    @Test
    public void pickerConfirmsTheValueShownInTheMiddle() {
        // Ten labels, so the initial position 4 points at "4 s".
        List<String> values = Arrays.asList("0 s", "1 s", "2 s", "3 s", "4 s", "5 s", "6 s", "7 s", "8 s", "9 s");
        InstaPicker picker = new InstaPicker();
        picker.setDataList(values);
        picker.setInitializePosition(4);
        // The listener receives an index, which is mapped back to its label for the recorded call.
        picker.setPickerListener(value -> mCalls.add("picked " + values.get(value)));
        picker.show(mHost.getSupportFragmentManager(), "picker");
        idle();

        // the row the user sees in the middle of the wheel
        RecyclerView list = dialogOf("picker").findViewById(R.id.insta_picker_list);
        // A row counts as the middle one when its top is at or above half the list height and its
        // bottom is below it. With a height of 500, a row spanning 230 to 290 contains 250.
        String middle = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.getTop() <= list.getHeight() / 2 && row.getBottom() > list.getHeight() / 2) {
                middle = ((TextView) row).getText().toString();
            }
        }
        assertEquals("4 s", middle); // opens at the position it is given

        // Confirm must report the index of the middle row, giving "picked 4 s", then remove the
        // picker fragment.
        dialogOf("picker").findViewById(R.id.insta_picker_confirm).performClick();
        idle();

        assertEquals(Arrays.asList("picked " + middle), mCalls);
        assertNull(mHost.getSupportFragmentManager().findFragmentByTag("picker"));
    }
}
