/*
 * Shows a profile screen as a RecyclerView of mixed rows, where ProfileItem entries become
 * labelled rows and Integer entries become blank margin rows. Callers build the list through
 * addItem and removeItem. getItemViewType picks the layout from the entry's class and
 * onCreateViewHolder inflates it. onBindViewHolder fills only profile rows and forwards taps to
 * the item's own onClick with the adapter's context.
 */
package com.melsatra.insta360.community.ui.user.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.ui.user.profileitem.ProfileItem;
import com.melsatra.insta360.community.util.CommunityUtils;

import java.util.ArrayList;
import java.util.List;

public class ProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Holds only ProfileItem and Integer objects, in display order, because addItem filters out
     * anything else.
     */
    private List<Object> mItems;

    private final int TYPE_PROFILE = 1;
    private final int TYPE_MARGIN = 2;

    public ProfileAdapter(Context context) {
        mContext = context;
        mItems = new ArrayList<>();
    }

    /**
     * Rejects other types and any entry equal to one already in the list, so two Integer spacers
     * of the same value cannot both be present. The list is refreshed in every case, even when
     * nothing was added.
     */
    public void addItem(Object item) {
        if(item instanceof ProfileItem || item instanceof Integer) {
            if (!mItems.contains(item)) {
                mItems.add(item);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_PROFILE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_profile, parent, false);
            return new ProfileItemViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_margin, parent, false);
            return new MarginViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a ProfileItem is treated as a margin, which matches addItem letting
        // only Integer through otherwise.
        if (mItems.get(position) instanceof ProfileItem) {
            return TYPE_PROFILE;
        } else {
            return TYPE_MARGIN;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_PROFILE) {
            final ProfileItem profileItem = (ProfileItem) mItems.get(position);
            ProfileItemViewHolder itemHolder = (ProfileItemViewHolder) holder;

            // Every branch sets text and visibility explicitly because view holders are reused and
            // would otherwise keep the previous row's content.
            if (TextUtils.isEmpty(profileItem.getPrimaryText())) {
                itemHolder.mTvPrimary.setText("");
            } else {
                itemHolder.mTvPrimary.setText(profileItem.getPrimaryText());
            }
            if (TextUtils.isEmpty(profileItem.getSubText())) {
                itemHolder.mTvSub.setVisibility(View.GONE);
                itemHolder.mTvSub.setText("");
            } else {
                itemHolder.mTvSub.setVisibility(View.VISIBLE);
                itemHolder.mTvSub.setText(profileItem.getSubText());
            }
            // Type 2 rows show the value as an avatar image instead of text; any other type, such
            // as the gender row's type 1, shows it as plain text.
            if (profileItem.getType() == 2) {
                itemHolder.mTvInfo.setVisibility(View.GONE);
                itemHolder.mIvAvatar.setVisibility(View.VISIBLE);
                CommunityUtils.setAvatar(mContext, profileItem.getValue(), itemHolder.mIvAvatar, 24);
            } else {
                itemHolder.mTvInfo.setVisibility(View.VISIBLE);
                itemHolder.mIvAvatar.setVisibility(View.GONE);
                if (TextUtils.isEmpty(profileItem.getValue())) {
                    itemHolder.mTvInfo.setText("");
                } else {
                    itemHolder.mTvInfo.setText(profileItem.getValue());
                }
            }
            // The listener is replaced on each bind so a reused view calls the item it now shows.
            itemHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    profileItem.onClick(mContext);
                }
            });
            if (profileItem.isShowBaseLine()) {
                itemHolder.mBaseLine.setVisibility(View.VISIBLE);
            } else {
                itemHolder.mBaseLine.setVisibility(View.GONE);
            }
            // The arrow view is given a white background rather than hidden, so its visibility is
            // left as the layout sets it.
            if (profileItem.mShowArrow) {
                itemHolder.mIvArrow.setBackgroundResource(R.drawable.arrow);
            } else {
                itemHolder.mIvArrow.setBackgroundResource(R.color.white);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * The list is refreshed even when nothing was removed.
     */
    public void removeItem(ProfileItem item) {
        mItems.remove(item);
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's child views once at creation so binding does not search the view
     * hierarchy again.
     */
    class ProfileItemViewHolder extends RecyclerView.ViewHolder {
        View mView;
        TextView mTvInfo, mTvPrimary, mTvSub;
        LinearLayout mBaseLine;
        ImageView mIvAvatar, mIvArrow;

        ProfileItemViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            mTvPrimary = itemView.findViewById(R.id.tv_info_primary);
            mBaseLine = itemView.findViewById(R.id.ll_info_baseline);
            mTvInfo = itemView.findViewById(R.id.tv_info_value);
            mIvAvatar = itemView.findViewById(R.id.iv_info_avatar);
            mTvSub = itemView.findViewById(R.id.tv_info_sub);
            mIvArrow = itemView.findViewById(R.id.iv_info_arrow);
        }
    }

    /**
     * Margin rows need no binding, so this holder keeps no views.
     */
    class MarginViewHolder extends RecyclerView.ViewHolder {
        MarginViewHolder(View itemView) {
            super(itemView);
        }
    }
}
