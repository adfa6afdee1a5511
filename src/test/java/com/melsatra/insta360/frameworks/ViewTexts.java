package com.melsatra.insta360.frameworks;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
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

    /** The view's bounds on the screen. */
    public static Rect onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** Shown with a size, wholly inside its window and the screen (a popup's window sits where it was shown, not at 0,0). */
    public static void assertOnScreen(View view) {
        int[] at = new int[2], in = new int[2];
        view.getLocationOnScreen(at);
        view.getLocationInWindow(in);
        View root = view.getRootView();
        DisplayMetrics screen = view.getResources().getDisplayMetrics();
        assertTrue(view + " shown", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0
                && in[0] >= 0 && in[1] >= 0 && in[0] + view.getWidth() <= root.getWidth() && in[1] + view.getHeight() <= root.getHeight()
                && at[0] >= 0 && at[1] >= 0 && at[0] + view.getWidth() <= screen.widthPixels && at[1] + view.getHeight() <= screen.heightPixels);
    }

    /** Shown, and as the screen draws it (NATIVE graphics) some pixel of it has a contrast of 4.5:1 or more to its top-left pixel, its ground. */
    public static void assertReadable(View view) {
        assertOnScreen(view);
        View root = view.getRootView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float ground = Color.luminance(screen.getPixel(at[0], at[1])), most = 1;
        for (int x = at[0]; x < at[0] + view.getWidth(); x++) {
            for (int y = at[1]; y < at[1] + view.getHeight(); y++) {
                float l = Color.luminance(screen.getPixel(x, y));
                most = Math.max(most, (Math.max(l, ground) + 0.05f) / (Math.min(l, ground) + 0.05f));
            }
        }
        assertTrue(view + " reads on its ground: " + most + ":1", most >= 4.5f);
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
