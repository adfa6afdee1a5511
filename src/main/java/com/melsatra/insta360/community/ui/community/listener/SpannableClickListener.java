/*
 * Dispatches touches on a TextView to the ClickableSpan under the finger in the given Spannable.
 * On press it selects the span's text range, on release it calls the span's onClick, and a touch
 * off any span clears the selection. It returns true only when a span was hit on down or up, so
 * other touches pass on to the view.
 */
package com.melsatra.insta360.community.ui.community.listener;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class SpannableClickListener implements View.OnTouchListener{

    Spannable spannable;

    public SpannableClickListener(Spannable spannable){
        this.spannable = spannable;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean res = false;
        int action = event.getAction();
        if(v instanceof TextView) {
            TextView widget = (TextView) v;
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts view coordinates to text-layout coordinates: padding is subtracted,
                // then the scroll offset is added so scrolled text maps to the right line and
                // character.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // The offset comes from the widget's layout but the spans from the stored
                // spannable, so both must hold the same text; only the first span found at that
                // offset is used.
                ClickableSpan[] link = spannable.getSpans(off, off, ClickableSpan.class);
                if (link.length != 0) {
                    res = true;
                    if (action == MotionEvent.ACTION_UP) {
                        link[0].onClick(widget);
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(spannable,
                                spannable.getSpanStart(link[0]),
                                spannable.getSpanEnd(link[0]));
                    }
                } else {
                    Selection.removeSelection(spannable);
                }
            }
        }
        return res;
    }
}
