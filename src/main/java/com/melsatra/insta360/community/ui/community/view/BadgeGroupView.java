/*
 * Shows a row of badge cells built from a list of badge details and reports which cell was tapped.
 * setData replaces the list and rebuilds every child: each item is inflated into a
 * BadgeGroupHolder that loads its icon with Glide and shows its count. The holders are kept in
 * list order, so select(index) can show the tick mark on one cell and hide it on the rest. The
 * index passed to the listener is the item's position in the current list.
 */
package com.melsatra.insta360.community.ui.community.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.model.network.result.struct.ApiBadgeDetailItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class BadgeGroupView extends LinearLayout {
    private List<ApiBadgeDetailItem> mApiBadgeDetailItem;
    private List<BadgeGroupHolder> mBadgeGroupHolder;

    public BadgeGroupView(Context context) {
        super(context);
    }

    public BadgeGroupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BadgeGroupView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setData(List<ApiBadgeDetailItem> apiBadgeDetailItems, IOnClickListener listener) {
        mApiBadgeDetailItem = apiBadgeDetailItems;
        updateUI(listener);
    }

    private void updateUI(IOnClickListener listener) {
        removeAllViews();

        // Holders are recreated along with the children, so indexes given to select match the
        // views just added.
        mBadgeGroupHolder= new ArrayList<>();
        for (int i = 0; i < mApiBadgeDetailItem.size(); i++) {
            ApiBadgeDetailItem apiBadgeDetailItem = mApiBadgeDetailItem.get(i);
            // Inflated with a null parent, so the layout root's own layout params are dropped and
            // addView gives the cell default LinearLayout params.
            BadgeGroupHolder holder = new BadgeGroupHolder(
                    LayoutInflater.from(getContext()).inflate(R.layout.item_badge, null, false),
                    apiBadgeDetailItem

            );
            holder.mView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // indexOf returns the first equal item, so with duplicates the earlier
                    // position is reported; the listener passed to setData must be non-null when a
                    // cell is tapped.
                    listener.onSelect(mApiBadgeDetailItem.indexOf(holder.apiBadgeDetailItem));
                }
            });
            addView(holder.mView);

            mBadgeGroupHolder.add(holder);
        }
    }

    /**
     * An index outside 0 to size minus 1 hides every tick mark.
     */
    public void select(int index) {
        for (int i = 0; i < mBadgeGroupHolder.size(); i++) {
            if (i == index) {
                mBadgeGroupHolder.get(i).select(true);
            } else {
                mBadgeGroupHolder.get(i).select(false);
            }
        }
    }

    public static class BadgeGroupHolder {
        private ImageView mIvIcon;
        private ImageView mIvSelect;
        private TextView mTvTitle;
        public View mView;
        public ApiBadgeDetailItem apiBadgeDetailItem;

        public BadgeGroupHolder(View view, ApiBadgeDetailItem apiBadgeDetailItem) {
            this.mView = view;
            this.apiBadgeDetailItem = apiBadgeDetailItem;

            mIvIcon = (ImageView) view.findViewById(R.id.item_badge_icon);
            mIvSelect = (ImageView) view.findViewById(R.id.item_badge_select);
            mTvTitle = (TextView) view.findViewById(R.id.item_badge_tv);


            RequestOptions options = new RequestOptions().centerCrop();
            Glide.with(view.getContext()).load(apiBadgeDetailItem.icon).apply(options).into(mIvIcon);

            // The cell's label is the badge's times value as text, not its name.
            mTvTitle.setText(String.valueOf(apiBadgeDetailItem.times));
        }

        public void select(boolean select) {
            if (select) {
                mIvSelect.setVisibility(VISIBLE);
            } else {
                mIvSelect.setVisibility(GONE);
            }
        }

    }

    public interface IOnClickListener {
        void onSelect(int index);
    }
}
