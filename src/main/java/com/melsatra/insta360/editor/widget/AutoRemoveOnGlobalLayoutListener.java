/*
 * Runs a task once the view has been laid out. It runs the task at once if no layout is pending;
 * otherwise it registers for the next global layout pass, unregisters itself, and then runs the
 * task.
 */
package com.melsatra.insta360.editor.widget;

import android.view.View;
import android.view.ViewTreeObserver;

public class AutoRemoveOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private View view;
    private Runnable runnable;

    public AutoRemoveOnGlobalLayoutListener(View view, Runnable runnable) {
        // Registering before the runnable is stored is harmless, because the callback only arrives
        // on a later layout pass.
        if (view.isLayoutRequested()) {
            this.view = view;
            view.getViewTreeObserver().addOnGlobalLayoutListener(this);
            this.runnable = runnable;
        } else {
            runnable.run();
        }
    }

    @Override
    public void onGlobalLayout() {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        runnable.run();
    }
}
