package com.melsatra.insta360.frameworks;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The texts a view shows, after laying it out on a phone-sized screen. */
public final class ViewTexts {

    private ViewTexts() { }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
        collect(view, texts);
        return texts;
    }

    /** The texts of the last toast (popup window) shown, joined by "|"; "" when none was shown. */
    public static String toast() {
        PopupWindow toast = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return toast == null ? "" : String.join("|", texts(toast.getContentView()));
    }

    /**
     * A finger's tap at the centre of a view, dispatched through its window's root as a touch screen does: a view
     * with no size, off the screen or covered by another one doesn't get it.
     */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        touch(view);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The tap's touch alone, for a screen whose looper is never idle (a scan keeps it busy). */
    public static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        assertTrue("shown, with a size, inside the screen: " + view, view.isShown() && view.getWidth() > 0
                && view.getHeight() > 0 && x < root.getWidth() && y < root.getHeight() && x >= 0 && y >= 0);
        long time = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Shown with a size, wholly inside the screen. */
    public static void assertOnScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        View root = view.getRootView();
        assertTrue(view + " shown", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0
                && at[0] >= 0 && at[1] >= 0 && at[0] + view.getWidth() <= root.getWidth() && at[1] + view.getHeight() <= root.getHeight());
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
