/*
 * Shows the avatar dialog with a null URL in a bare activity, checks it displays the default
 * full-size avatar as a square as wide as the screen, and checks that a tap on its view dismisses
 * it.
 */
package com.melsatra.insta360.community.ui.user;

import com.melsatra.insta360.frameworks.StartedTestApplication;
import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;

import com.melsatra.insta360.community.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The full-screen avatar preview of a user without an avatar. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedTestApplication.class)
public class UserAvatarDialogTest {

    @Test
    public void showsTheDefaultAvatarScreenWideAndClosesOnTap() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UserAvatarDialog dialog = new UserAvatarDialog();
        dialog.setAvatarUrl(null);
        dialog.show(host.getFragmentManager(), "avatar");
        // show() only queues the fragment transaction, so it is run here before the dialog and its
        // view are read.
        host.getFragmentManager().executePendingTransactions();
        // Lets work posted to the main thread run before the dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.getDialog().isShowing());

        ImageView avatar = dialog.getView().findViewById(R.id.dialog_iv_user_avatar);
        assertEquals(R.mipmap.avatar_default_full, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        int width = host.getResources().getDisplayMetrics().widthPixels;
        // Width and height both equal the screen width, so the picture is a square spanning the
        // screen.
        assertEquals(width, avatar.getLayoutParams().width);
        assertEquals(width, avatar.getLayoutParams().height);

        dialog.getView().performClick();
        // The dismissal runs on the main looper, so it is idled before checking that the fragment
        // is removed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
    }
}
