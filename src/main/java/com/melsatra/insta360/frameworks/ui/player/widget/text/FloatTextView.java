/*
 * Shows the text overlays whose time window covers the current frame time as child TextViews.
 * Callers set the data list, then call update for each frame. update compares the active items
 * with the map of existing views: it removes views for items no longer in range, restyles those
 * still in range and adds views for new ones.
 */
package com.melsatra.insta360.frameworks.ui.player.widget.text;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FloatTextView extends FrameLayout {

    private static final Logger sLogger = Logger.getLogger(
            FloatTextView.class);

    private List<FloatTextData> mFloatTextDataList;
    private boolean mIsClickEnable;

    /**
     * Maps each shown item to its view; FloatTextData does not override equals or hashCode, so
     * items match by identity.
     */
    private HashMap<FloatTextData, TextView> mActiveDataMap = new HashMap<>();
    private IOnFloatTextClickListener mOnFloatTextClickListener;

    public FloatTextView(Context context) {
        super(context);
    }

    /**
     * Stores the list only; on-screen views change at the next update, and a null list makes that
     * update clear every view.
     */
    public void setFloatTextData(List<FloatTextData> floatTextDataList) {
        mFloatTextDataList = floatTextDataList;
    }

    public void update(long frameTime) {
        if (mFloatTextDataList == null) {
            removeAllViews();
            mActiveDataMap.clear();
            return;
        }
        // get all active data currently
        List<FloatTextData> dataList = getActiveData(frameTime);
        Iterator<Map.Entry<FloatTextData, TextView>> iter = mActiveDataMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<FloatTextData, TextView> entry = iter.next();
            FloatTextData key = entry.getKey();
            TextView value = entry.getValue();
            // Each still-active item is taken out of dataList, so only items that have no view yet
            // are left for the creation loop below.
            if (!dataList.contains(key)) {
                // remove those views which outdated
                iter.remove();
                removeView(value);
            } else {
                // update those views still active currently
                dataList.remove(key);
                updateTextView(value, key);
            }
        }

        // create those views which are new and active
        for (FloatTextData data : dataList) {
            TextView textView = new TextView(getContext());
            // The listener field is read at click time, so a listener set later also applies to
            // views that already exist.
            textView.setOnClickListener(v -> {
                IOnFloatTextClickListener listener = mOnFloatTextClickListener;
                if (listener != null) {
                    listener.onFloatTextClick(data);
                }
            });
            textView.setClickable(mIsClickEnable);

            // addView must come before updateTextView, because it gives the view FrameLayout's
            // default layout params, which updateTextView casts and edits.
            addView(textView);
            updateTextView(textView, data);
            mActiveDataMap.put(data, textView);
        }
    }

    private List<FloatTextData> getActiveData(long frameTime) {
        List<FloatTextData> list = new ArrayList<>();
        for (FloatTextData data : mFloatTextDataList) {
            // Both ends are inclusive: with start 1000 and end 2000, frame 2000 is active and 2001
            // is not.
            if (data.getStartTime() <= frameTime && data.getEndTime() >= frameTime) {
                list.add(data);
            }
        }
        return list;
    }

    private void updateTextView(TextView textView, FloatTextData data) {
        textView.setText(data.getText());
        textView.setTextColor(data.getTextColor());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, data.getTextSize());
        LayoutParams lp = (LayoutParams) textView.getLayoutParams();
        lp.width = LayoutParams.WRAP_CONTENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        lp.gravity = data.getGravity();
        // With no margin, the previous margins are kept, and for a new view these are zero.
        if (data.getMargin() != null) {
            Rect rect = data.getMargin();
            lp.topMargin = rect.top;
            lp.bottomMargin = rect.bottom;
            lp.leftMargin = rect.left;
            lp.rightMargin = rect.right;
        }
        textView.setLayoutParams(lp);
        if (data.getFont() != null) {
            textView.setTypeface(data.getFont().getTypeface());
        } else {
            textView.setTypeface(null);
        }
    }

    /**
     * Applies to views already shown and to views that later updates create.
     */
    public void setFloatTextClickEnable(boolean enable) {
        mIsClickEnable = enable;
        for (TextView textView : mActiveDataMap.values()) {
            textView.setClickable(mIsClickEnable);
        }
    }

    public void setOnFloatTextClickListener(IOnFloatTextClickListener listener) {
        mOnFloatTextClickListener = listener;
    }

    public interface IOnFloatTextClickListener {
        void onFloatTextClick(FloatTextData data);
    }
}
