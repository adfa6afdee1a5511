/*
 * Turns a list of SettingItem subclasses into the rows of a setting screen. getItemViewType maps
 * each item class to a view type number, and onCreateViewHolder builds the matching holder from a
 * layout or in code. The payload form of onBindViewHolder then hands each holder and its cast item
 * to a display method. Rows are bound in full only when a bind carries no payload.
 * notifyUserChanged sends PAYLOAD_USER across the list, so the user row reloads through the
 * community API while the other rows keep their views. Clicks and switch changes are passed back
 * to the items themselves.
 */
package com.melsatra.insta360go.setting;

import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.community.ICommunityApi;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.widget.LargeTitleTextView;
import com.melsatra.insta360go.R;
import com.melsatra.insta360go.app.ApiFactory;
import com.melsatra.insta360go.setting.item.CommonSettingItem;
import com.melsatra.insta360go.setting.item.DescriptionSettingItem;
import com.melsatra.insta360go.setting.item.FooterSettingItem;
import com.melsatra.insta360go.setting.item.GroupSettingItem;
import com.melsatra.insta360go.setting.item.HeaderSettingItem;
import com.melsatra.insta360go.setting.item.SelectionSettingItem;
import com.melsatra.insta360go.setting.item.SettingItem;
import com.melsatra.insta360go.setting.item.UserSettingItem;

import java.util.List;

public class SettingAdapter extends BaseSettingAdapter {

    private static final Logger sLogger = Logger.getLogger(SettingAdapter.class);

    /**
     * Payload tag sent by notifyUserChanged and matched by containsPayLoad.
     */
    private static final String PAYLOAD_USER = "PAYLOAD_USER";

    /**
     * Numbers 1 to 7 pair each item class with a holder; 0 is the base class's unsupported type,
     * so these must stay distinct from it and from each other.
     */
    private static final int ITEM_TYPE_USER = 1;
    private static final int ITEM_TYPE_COMMON = 2;
    private static final int ITEM_TYPE_GROUP = 3;
    private static final int ITEM_TYPE_SELECTION = 4;
    private static final int ITEM_TYPE_FOOTER = 5;
    private static final int ITEM_TYPE_DESCRIPTION = 6;
    private static final int ITEM_TYPE_HEADER = 7;

    public SettingAdapter(Context context) {

        super(context);

    }

    /**
     * A view type outside 1 to 7 falls through to the base class's empty holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_USER) {
            // The user row's view comes from the community API, built with mContext rather than
            // inflated against parent.
            View userView = ApiFactory.getInstance().getCommunityApi().getSettingUserView(mContext, ICommunityApi.Theme.Go);
            // Made in code with no params, it would take the width of its words: it spans the list as the other rows do.
            userView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new UserViewHolder(userView);
        } else if (viewType == ITEM_TYPE_COMMON) {
            return new CommonViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_setting_common,
                    parent, false));
        } else if (viewType == ITEM_TYPE_GROUP) {
            return new GroupViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_setting_group,
                    parent, false));
        } else if (viewType == ITEM_TYPE_SELECTION) {
            return new SelectionViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_setting_selection,
                    parent, false));
        } else if (viewType == ITEM_TYPE_FOOTER) {
            return new FooterViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_setting_footer,
                    parent, false));
        } else if (viewType == ITEM_TYPE_DESCRIPTION) {
            return new DescriptionViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_setting_description,
                    parent, false));
        } else if (viewType == ITEM_TYPE_HEADER) {
            // The header row is a LargeTitleTextView made in code, which HeaderViewHolder keeps as
            // both item view and title view.
            return new HeaderViewHolder(new LargeTitleTextView(mContext));
        }
        return super.onCreateUnSupportViewHolder(parent, viewType);
    }

    /**
     * Left empty: because the payload overload below is overridden, RecyclerView binds through it
     * and does not reach this form.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    }

    /**
     * A null or empty payload list means a full bind, so every row type redraws. A non-empty list
     * redraws only the user row, and only when PAYLOAD_USER is in it; every other holder keeps
     * what it shows. Example: notifyUserChanged on a 10-row list sends PAYLOAD_USER to rows 0 to
     * 9, and only the user row refreshes.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (holder instanceof UserViewHolder) {
            if (payloads == null || payloads.isEmpty() || containsPayLoad(payloads, PAYLOAD_USER)) {
                ApiFactory.getInstance().getCommunityApi().settingUserViewRefreshData();
            }
        } else if (holder instanceof CommonViewHolder) {
            if (payloads == null || payloads.isEmpty()) {
                // The casts hold because getItemViewType chose this holder's type from the class
                // of the item at the same position.
                displayCommonItemView((CommonSettingItem) mDataList.get(position), (CommonViewHolder) holder, position);
            }
        } else if (holder instanceof GroupViewHolder) {
            if (payloads == null || payloads.isEmpty()) {
                displayGroupItemView((GroupSettingItem) mDataList.get(position), (GroupViewHolder) holder);
            }
        } else if (holder instanceof SelectionViewHolder) {
            if (payloads == null || payloads.isEmpty()) {
                displaySelectionItemView((SelectionSettingItem) mDataList.get(position), (SelectionViewHolder) holder, position);
            }
        } else if (holder instanceof FooterViewHolder) {
            if (payloads == null || payloads.isEmpty()) {
                displayFooterItemView((FooterSettingItem) mDataList.get(position), (FooterViewHolder) holder);
            }
        } else if (holder instanceof DescriptionViewHolder) {
            if (payloads == null || payloads.isEmpty()) {
                displayDescriptionItemView((DescriptionSettingItem) mDataList.get(position), (DescriptionViewHolder) holder);
            }
        } else if (holder instanceof HeaderViewHolder) {
            if (payloads == null || payloads.isEmpty()) {
                displayHeaderItemView((HeaderSettingItem) mDataList.get(position), (HeaderViewHolder) holder);
            }
        }
    }

    /**
     * Both views are written on every full bind, so a recycled holder never keeps the previous
     * row's text or icon.
     */
    private void displayDescriptionItemView(DescriptionSettingItem descriptionSettingItem, DescriptionViewHolder descriptionViewHolder) {
        // An empty description or an icon id of -1 clears that view.
        if (!descriptionSettingItem.getDesc().isEmpty()) {
            descriptionViewHolder.mTvText.setText(descriptionSettingItem.getDesc());
        } else {
            descriptionViewHolder.mTvText.setText("");
        }

        if (descriptionSettingItem.getIconResId() != -1) {
            descriptionViewHolder.mIvIcon.setImageResource(descriptionSettingItem.getIconResId());
        } else {
            descriptionViewHolder.mIvIcon.setImageDrawable(null);
        }
    }

    /**
     * Checks run in order and the first matching class wins; anything else is logged and mapped to
     * the base unsupported type.
     */
    @Override
    public int getItemViewType(int position) {
        SettingItem item = mDataList.get(position);
        if (item instanceof UserSettingItem) {
            return ITEM_TYPE_USER;
        } else if (item instanceof CommonSettingItem) {
            return ITEM_TYPE_COMMON;
        } else if (item instanceof GroupSettingItem) {
            return ITEM_TYPE_GROUP;
        } else if (item instanceof SelectionSettingItem) {
            return ITEM_TYPE_SELECTION;
        } else if (item instanceof FooterSettingItem) {
            return ITEM_TYPE_FOOTER;
        } else if (item instanceof DescriptionSettingItem) {
            return ITEM_TYPE_DESCRIPTION;
        } else if (item instanceof HeaderSettingItem) {
            return ITEM_TYPE_HEADER;
        } else {
            sLogger.e("unsupport type");
            return super.getUnSupportItemViewType(item, position);
        }
    }

    /**
     * Covers every row with PAYLOAD_USER so the user row is reached wherever it sits, while the
     * payload keeps the other rows from a full rebind; on an empty list the range has length 0.
     */
    public void notifyUserChanged() {
        notifyItemRangeChanged(0, mDataList.size(), PAYLOAD_USER);
    }

    /**
     * Only String entries equal to key count; other payload objects are skipped, and an empty list
     * returns false.
     */
    private boolean containsPayLoad(List<Object> payloads, String key) {
        for (Object object : payloads) {
            if (object instanceof String && object.equals(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The click lambda captures pos at bind time, so if rows move without a full rebind the item
     * receives the position from its last full bind.
     */
    private void displaySelectionItemView(SelectionSettingItem item, SelectionViewHolder viewHolder, int pos) {
        setViewText(viewHolder.mPrimaryTextView, item.getPrimaryText());
        setViewText(viewHolder.mSecondaryTextView, item.getSecondaryText());
        viewHolder.mCheckView.setVisibility(item.isChecked() ? View.VISIBLE : View.GONE);
        viewHolder.itemView.setOnClickListener(v -> {
            item.onItemClick(pos);
        });
    }

    /**
     * Title, description and tip each hide through setViewText when empty.
     */
    private void displayCommonItemView(CommonSettingItem item, CommonViewHolder viewHolder, int pos) {
        setViewText(viewHolder.mTitleView, item.getTitle());
        setViewText(viewHolder.mDescView, item.getDesc());
        setViewText(viewHolder.mTipView, item.getTips());
        viewHolder.mArrowView.setVisibility(item.isShowArrow() ? View.VISIBLE : View.GONE);
        if (item.isShowSwitcher()) {
            viewHolder.mSwitcherContainer.setVisibility(View.VISIBLE);
            // The listener is cleared before setChecked so that restoring state on a recycled
            // holder does not fire the previous item's listener with a change the user never made.
            viewHolder.mSwitchCompat.setOnCheckedChangeListener(null);
            viewHolder.mSwitchCompat.setChecked(item.isSwitcherOn());
            // A user toggle first stores the new state on the item, so a later rebind shows it,
            // then tells the item through onCheckChange.
            viewHolder.mSwitchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
                item.setSwitcherOn(isChecked);
                item.onCheckChange(isChecked);
            });
        } else {
            viewHolder.mSwitcherContainer.setVisibility(View.GONE);
        }
        // INVISIBLE rather than GONE keeps the divider's space in the layout, so the row does not
        // shift when the line is hidden.
        viewHolder.mLine.setVisibility(item.isShowLine() ? View.VISIBLE : View.INVISIBLE);
        viewHolder.mIvRedDot.setVisibility(item.isShowRedDot() ? View.VISIBLE : View.GONE);
        viewHolder.itemView.setOnClickListener(v -> {
            item.onItemClick(pos);
        });

    }

    private void displayGroupItemView(GroupSettingItem item, GroupViewHolder viewHolder) {
        viewHolder.mGroupTitle.setText(item.getTitle());
    }

    /**
     * LinkMovementMethod lets clickable spans in the content respond to taps. The text is cleared
     * before appending so a recycled footer does not keep earlier spans, and an empty content list
     * leaves it blank.
     */
    private void displayFooterItemView(FooterSettingItem item, FooterViewHolder viewHolder) {
        viewHolder.mContent.setMovementMethod(LinkMovementMethod.getInstance());
        viewHolder.mContent.setText("");
        for (SpannableString sb : item.getContent()) {
            viewHolder.mContent.append(sb);
        }
    }

    private void displayHeaderItemView(HeaderSettingItem item, HeaderViewHolder viewHolder) {
        viewHolder.mTvTitle.setText(item.getTitle());
    }

    /**
     * Has no view fields; the user view's data is refreshed through settingUserViewRefreshData
     * rather than through the holder.
     */
    private class UserViewHolder extends RecyclerView.ViewHolder {

        private UserViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Each view is looked up once when the holder is created and reused on every later bind.
     */
    private class CommonViewHolder extends RecyclerView.ViewHolder {

        private TextView mTitleView;
        private TextView mDescView;
        private TextView mTipView;
        private ImageView mArrowView;
        private Switch mSwitchCompat;
        private LinearLayout mSwitcherContainer;
        private final TextView mTvSwitchOn;
        private final TextView mTvSwitchOff;
        private ImageView mIvRedDot;
        private ImageView mLine;

        private CommonViewHolder(View itemView) {
            super(itemView);
            mTitleView = itemView.findViewById(R.id.setting_item_title);
            mDescView = itemView.findViewById(R.id.setting_item_desc);
            mTipView = itemView.findViewById(R.id.setting_item_tip);
            mArrowView = itemView.findViewById(R.id.setting_item_arrow);
            mSwitchCompat = itemView.findViewById(R.id.setting_item_switch);
            mIvRedDot = itemView.findViewById(R.id.setting_item_red_dot);
            mLine = itemView.findViewById(R.id.setting_item_line);
            mTvSwitchOn = itemView.findViewById(R.id.setting_item_switch_on);
            mTvSwitchOff = itemView.findViewById(R.id.setting_item_switch_off);
            mSwitcherContainer = itemView.findViewById(R.id.setting_item_switch_container);
        }
    }

    private class GroupViewHolder extends RecyclerView.ViewHolder {

        private TextView mGroupTitle;

        private GroupViewHolder(View itemView) {
            super(itemView);
            mGroupTitle = itemView.findViewById(R.id.setting_item_group_title);
        }
    }

    private class SelectionViewHolder extends RecyclerView.ViewHolder {

        private TextView mPrimaryTextView;
        private TextView mSecondaryTextView;
        private ImageView mCheckView;

        private SelectionViewHolder(View itemView) {
            super(itemView);
            mPrimaryTextView = itemView.findViewById(R.id.setting_selection_item_primaryTextView);
            mSecondaryTextView = itemView.findViewById(R.id.setting_selection_item_subTextView);
            mCheckView = itemView.findViewById(R.id.setting_selection_item_checkView);
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {

        private TextView mContent;

        private FooterViewHolder(View itemView) {
            super(itemView);
            mContent = itemView.findViewById(R.id.setting_item_footer_content);
        }
    }

    private class DescriptionViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvText;
        private ImageView mIvIcon;

        private DescriptionViewHolder(View itemView) {
            super(itemView);
            mTvText = itemView.findViewById(R.id.setting_item_description_text_tv);
            mIvIcon = itemView.findViewById(R.id.setting_item_description_icon_iv);
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private LargeTitleTextView mTvTitle;

        private HeaderViewHolder(LargeTitleTextView itemView) {
            super(itemView);
            mTvTitle = itemView;
        }
    }
}
