/*
 * An image button that steps through a list of items, one per click, showing each item's icon and
 * passing the new item to a listener. Clicks do nothing until setData supplies a list. setCurrent
 * jumps to a matching item and updates the icon without calling the listener, and getCurrent reads
 * the same index that both paths move.
 */
package com.melsatra.insta360.frameworks.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;

import java.util.List;

/**
 * Toggle button
 */
public class SelectableWidget extends androidx.appcompat.widget.AppCompatImageButton {

    public static class Item {
        public int iconRes;
        public Object bundle;   // Whatever you want to attach of this item

        /**
         * Equality looks only at bundle, so two items with the same bundle but different iconRes
         * are equal; setCurrent relies on this through indexOf.
         */
        @Override
        public boolean equals(@Nullable Object o) {
            if (o == null || !(o instanceof Item)) {
                return false;
            } else {
                Item other = (Item) o;
                if (bundle == null) {
                    return other.bundle == null;
                } else {
                    return bundle.equals(other.bundle);
                }
            }
        }
    }

    public SelectableWidget(Context context) {
        this(context, null);
    }

    public SelectableWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private IOnSelectChangedListener mListener;

    public SelectableWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until setData has given a non-null list.
                if (mData != null) {
                    next();
                }
            }
        });
    }

    public void setOnSelectChangedListener(IOnSelectChangedListener listener) {
        mListener = listener;
    }

    private void next() {
        // Advances with wrap-around: with three items, index 2 becomes 3, fails the bound check
        // and resets to 0.
        mCurrentIndex++;
        if (mCurrentIndex < 0 || mCurrentIndex > mData.size() - 1) {
            mCurrentIndex = 0;
        }
        Item item = mData.get(mCurrentIndex);
        setImageResource(item.iconRes);
        if (mListener != null) {
            mListener.onSelect(item);
        }
    }

    private List<Item> mData;
    private int mCurrentIndex = 0;

    public void setCurrent(Item item) {
        if (mData != null) {
            // An item not in the list (index -1) leaves the index and icon unchanged.
            int index = mData.indexOf(item);
            if (index >= 0) {
                mCurrentIndex = index;
                setImageResource(mData.get(index).iconRes);
            }
        }
    }

    @Nullable
    public Item getCurrent() {
        // setData does not reset the index, so a later, shorter list can leave it past the end;
        // this check returns null in that case.
        if (mData == null || mCurrentIndex >= mData.size()) {
            return null;
        }

        return mData.get(mCurrentIndex);
    }

    public void setData(List<Item> dataList) {
        mData = dataList;
    }

    public interface IOnSelectChangedListener {
        void onSelect(Item item);
    }
}
