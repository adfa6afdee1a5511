/*
 * An image button that steps through a list of aspect items, one per click, showing the current
 * item's icon and reporting the new item to a listener. setData supplies the list and resets the
 * index only when it falls past the end. setCurrent selects an item by equality without notifying
 * the listener. Clicks before any list is set do nothing.
 */
package com.melsatra.insta360.frameworks.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;

import java.util.List;

public class AspectWidget extends AppCompatImageButton {
    /**
     * Index into mData; it starts at 0 and wraps back to 0 after the last item.
     */
    private int mCurrentIndex = 0;
    private List<AspectItem> mData;
    private IOnSelectChangedListener mListener;

    public AspectWidget(Context context) {
        this(context, null);
    }

    public AspectWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (AspectWidget.this.mData != null) {
                    AspectWidget.this.next();
                }
            }
        });
    }

    public void setOnSelectChangedListener(IOnSelectChangedListener listener) {
        this.mListener = listener;
    }

    public void setCurrent(AspectItem item) {
        if (this.mData != null) {
            // indexOf relies on AspectItem.equals, so an item matches by bundle alone and iconRes
            // is ignored. An item not in the list leaves both the selection and the icon
            // unchanged.
            int idx = this.mData.indexOf(item);
            if (idx >= 0) {
                this.mCurrentIndex = idx;
                setImageResource(this.mData.get(idx).iconRes);
            }
        }
    }

    public AspectItem getCurrent() {
        return this.mData == null ? null : this.mData.get(this.mCurrentIndex);
    }

    public void setData(List<AspectItem> data) {
        this.mData = data;
        // Only an index past the end is reset, and the icon is not refreshed here.
        if (data != null && this.mCurrentIndex >= data.size()) {
            this.mCurrentIndex = 0;
        }
    }

    private void next() {
        // Advancing past the last item wraps to the first. For example, with 3 items index 2
        // becomes 3, which fails the bound check and is reset to 0.
        this.mCurrentIndex++;
        if (this.mCurrentIndex < 0 || this.mCurrentIndex > this.mData.size() - 1) {
            this.mCurrentIndex = 0;
        }
        AspectItem item = this.mData.get(this.mCurrentIndex);
        setImageResource(item.iconRes);
        if (this.mListener != null) {
            this.mListener.onSelect(item);
        }
    }

    public static class AspectItem {
        public Object bundle;
        public int iconRes;

        /**
         * Two items are equal when both bundles are null, or when this bundle's equals accepts the
         * other's.
         */
        public boolean equals(@Nullable Object obj) {
            if (obj != null && (obj instanceof AspectItem)) {
                AspectItem item = (AspectItem) obj;
                if (this.bundle == null) {
                    return item.bundle == null;
                } else {
                    return this.bundle.equals(item.bundle);
                }
            }
            return false;
        }
    }

    public interface IOnSelectChangedListener {
        void onSelect(AspectItem aspectItem);
    }
}
