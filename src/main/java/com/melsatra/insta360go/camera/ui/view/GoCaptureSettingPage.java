/*
 * Shows the capture modes as a horizontally swiped carousel of cards, where each card has a mode
 * title, a vertical list of that mode's settings and an optional tip banner. Callers supply the
 * cards through setPageDataList. The pager adapter then inflates one card per PageData and caches
 * its holder in mPageViewHolderMap, and refreshPageView rebinds the card. Each card's inner
 * RecyclerView adapter asks GoCaptureSettingUtils for the supported settings and their current
 * values on every bind. User actions go out through ICaptureSettingPageListener, and scrollToPage
 * raises a flag so that a programmatic scroll is not reported back as a mode selection.
 */
package com.melsatra.insta360go.camera.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360go.R;
import com.melsatra.insta360go.camera.settings.CaptureSetting;
import com.melsatra.insta360go.camera.utils.CaptureUtils;
import com.melsatra.insta360go.camera.utils.GoCaptureSettingUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GoCaptureSettingPage extends FrameLayout {

    /**
     * Typed as ScrollableViewPage rather than ViewPager so that setScrollEnable can switch swiping
     * on and off.
     */
    private ScrollableViewPage mCaptureSettingPage;
    private List<PageData> mPageDataList = new ArrayList<>();
    private ICaptureSettingPageListener mCaptureSettingPageListener;
    /**
     * Set only by scrollToPage and cleared by the next onPageSelected, so that exactly one
     * selection event is swallowed.
     */
    private boolean mSelectProtection = false;

    /**
     * One holder per PageData that has been instantiated at least once. PageData defines no equals
     * or hashCode, so keys match by object identity and callers must pass the same PageData
     * instances again to reuse cached cards.
     */
    private HashMap<PageData, PageViewHolder> mPageViewHolderMap;

    public GoCaptureSettingPage(@NonNull Context context) {
        this(context, null);
    }

    public GoCaptureSettingPage(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public GoCaptureSettingPage(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_capture_setting_page, this, true);
        mCaptureSettingPage = findViewById(R.id.capture_capture_setting_view_page);
        // Keeps up to three cards on each side of the current one instantiated, so neighbouring
        // cards stay bound and visible beside the centred card.
        mCaptureSettingPage.setOffscreenPageLimit(3);
        mCaptureSettingPage.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float position) {
                // Scales the centred card to full size and its neighbours down to 90 percent. For
                // example, position 0 gives 1.0, position 0.5 gives 0.9 + 0.5 * 0.1 = 0.95, and
                // any card at one or more pages away stays at 0.9, which matches the formula at
                // absPos 1.
                float absPos = Math.abs(position);
                if (absPos >= 1) {
                    page.setScaleX(0.90f);
                    page.setScaleY(0.90f);
                } else {
                    float scaleFactor = 0.9f + (1 - absPos) * 0.1f;
                    page.setScaleX(scaleFactor);
                    page.setScaleY(scaleFactor);
                }
            }
        });
        mCaptureSettingPage.setAdapter(new GoCaptureSettingPageAdapter());
        mCaptureSettingPage.setPageMargin(FrameworksSystemUtils.dp2px(10));
        mCaptureSettingPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A programmatic scroll from scrollToPage lands here, so the flag is consumed and
                // the listener is not told about a mode change it already asked for.
                if (mSelectProtection) {
                    mSelectProtection = false;
                    return;
                }
                if (mCaptureSettingPageListener != null) {
                    // The position indexes the current mPageDataList, which is the same list the
                    // adapter counted.
                    mCaptureSettingPageListener.onCaptureModeSelected(mPageDataList.get(position).mCaptureMode);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mPageViewHolderMap = new HashMap<>();
    }

    public void scrollToPage(int position) {
        // Without this guard, scrolling to the page already shown would set the flag with no
        // selection event to consume it, and the flag would then swallow the user's next real
        // swipe.
        if (mCaptureSettingPage.getCurrentItem() != position) {
            mSelectProtection = true;
            mCaptureSettingPage.setCurrentItem(position, true);
        }
    }

    public void setScrollEnable(boolean enable) {
        mCaptureSettingPage.setScrollable(enable);
    }

    /**
     * Rebinds every cached card, including cards currently off screen, without re-inflating them.
     * Cards that were never instantiated have no holder and are bound when the pager creates them.
     */
    public void notifyDataUpdate() {
        Iterator<Map.Entry<PageData, PageViewHolder>> iterator = mPageViewHolderMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<PageData, PageViewHolder> next = iterator.next();
            refreshPageView(next.getValue(), next.getKey());
        }
    }

    public void setPageDataList(List<PageData> pageDataList) {
        mPageDataList = pageDataList;
        // Drops the cached holders whose PageData is absent from the new list, comparing by
        // identity, so that getItemPosition cannot find them and those cards get destroyed.
        mPageViewHolderMap.keySet().retainAll(pageDataList);
        if (mCaptureSettingPage != null && mCaptureSettingPage.getAdapter() != null) {
            // Triggers getItemPosition for every attached card, which moves or removes it
            // according to the new list.
            mCaptureSettingPage.getAdapter().notifyDataSetChanged();
        }
    }

    public void setCaptureSettingPageListener(ICaptureSettingPageListener listener) {
        mCaptureSettingPageListener = listener;
    }

    private class GoCaptureSettingPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPageDataList.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            PageData pageData = mPageDataList.get(position);
            // A card is inflated and given its inner adapter only the first time its PageData is
            // shown. Later instantiations reuse the same view and only rebind it.
            PageViewHolder pageViewHolder = mPageViewHolderMap.get(pageData);
            if (pageViewHolder == null) {
                View contentView = LayoutInflater.from(getContext()).inflate(R.layout.item_capture_setting_page, container, false);
                pageViewHolder = new PageViewHolder(contentView);
                initPageView(pageViewHolder, pageData);
                mPageViewHolderMap.put(pageData, pageViewHolder);
            }
            refreshPageView(pageViewHolder, pageData);
            // Re-adding a cached view is possible because destroyItem detached it from the
            // container.
            container.addView(pageViewHolder.mBaseView);
            return pageViewHolder.mBaseView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            for (Map.Entry<PageData, PageViewHolder> entry : mPageViewHolderMap.entrySet()) {
                if (entry.getValue().mBaseView == object) {
                    int index = mPageDataList.indexOf(entry.getKey());
                    return index >= 0 ? index : POSITION_NONE;
                }
            }
            return POSITION_NONE;
        }
    }

    /**
     * Runs once per card. It installs an adapter bound to this PageData, and refreshPageView
     * depends on that adapter being present.
     */
    private void initPageView(PageViewHolder vh, PageData pageData) {
        vh.mSettingList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        vh.mSettingList.setAdapter(new PageViewRVAdapter(pageData));
    }

    private void refreshPageView(PageViewHolder vh, PageData pageData) {
        vh.mModeTitle.setText(FrameworksStringUtils.getInstance().getString(pageData.mCaptureMode.mNameRes));

        // Rebinds every row so that row types, values and switch states pick up the current values
        // from GoCaptureSettingUtils.
        vh.mSettingList.getAdapter().notifyDataSetChanged();

        // mTipType must be set, because a switch on a null enum throws NullPointerException. INFO
        // and ERROR show the banner with their own icon and text colour, and NONE hides it.
        switch (pageData.mTipType) {
            case INFO:
                vh.mTipContainer.setVisibility(View.VISIBLE);
                vh.mTipIcon.setImageResource(R.drawable.ic_capture_tip_info);
                vh.mTipText.setTextColor(0xFFAFB1B4);
                break;
            case NONE:
                vh.mTipContainer.setVisibility(View.GONE);
                break;
            case ERROR:
                vh.mTipContainer.setVisibility(View.VISIBLE);
                vh.mTipIcon.setImageResource(R.drawable.ic_capture_tip_error);
                vh.mTipText.setTextColor(0xFFF13649);
                break;
        }
        // The tip text is assigned for every tip type, including NONE, where the banner is hidden.
        vh.mTipText.setText(pageData.mTipString);
    }

    /**
     * Caches the views of one card so that rebinding avoids repeated findViewById lookups.
     */
    private class PageViewHolder {
        private View mBaseView;
        private TextView mModeTitle;
        private RecyclerView mSettingList;
        private FrameLayout mTipContainer;
        private ImageView mTipIcon;
        private TextView mTipText;

        private PageViewHolder(View baseView) {
            mBaseView = baseView;
            mModeTitle = baseView.findViewById(R.id.capture_page_mode_title);
            mSettingList = baseView.findViewById(R.id.capture_page_setting_list);
            mTipContainer = baseView.findViewById(R.id.capture_page_tip_container);
            mTipIcon = baseView.findViewById(R.id.capture_page_tip_icon);
            mTipText = baseView.findViewById(R.id.capture_page_tip_text);
        }
    }


    /**
     * Rows come from the list of settings supported by the card's capture mode. That list is
     * fetched again in getItemCount and onBindViewHolder, so the row count and contents follow
     * whatever GoCaptureSettingUtils reports at bind time.
     */
    private class PageViewRVAdapter extends RecyclerView.Adapter<PageViewRVViewHolder> {

        private PageData mPageData;

        private PageViewRVAdapter(PageData pageData) {
            mPageData = pageData;
        }

        @Override
        public int getItemCount() {
            return GoCaptureSettingUtils.getSupportedCaptureSettingList(mPageData.mCaptureMode).size();
        }

        @NonNull
        @Override
        public PageViewRVViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.item_capture_setting_page_setting, parent, false);
            // The switch drawables are set once at creation, because recycled holders keep them
            // across binds.
            SwitchCompat switcher = contentView.findViewById(R.id.item_capture_page_setting_switcher_switcher);
            switcher.setThumbResource(R.drawable.switch_setting_thumb);
            switcher.setTrackResource(R.drawable.switch_setting_track);
            return new PageViewRVViewHolder(contentView);
        }

        @Override
        public void onBindViewHolder(@NonNull PageViewRVViewHolder vh, int position) {
            CaptureSetting settingItem = GoCaptureSettingUtils.getSupportedCaptureSettingList(mPageData.mCaptureMode).get(position);
            vh.mSettingIconIv.setImageResource(settingItem.getIconResId());
            vh.mSettingNameTv.setText(FrameworksStringUtils.getInstance().getString(settingItem.getNameResId()));
            // Hides the divider under the last row only.
            if (position == getItemCount() - 1) {
                vh.mDivider.setVisibility(GONE);
            } else {
                vh.mDivider.setVisibility(VISIBLE);
            }

            SettingItemType itemType = getSettingItemType(settingItem, mPageData.mCaptureMode);
            // A disabled card turns selector rows into plain value rows so they cannot be clicked.
            // Switch rows stay visible but the switch itself is disabled further down.
            if (!mPageData.mIsEnable && itemType == SettingItemType.SELECTOR) {
                itemType = SettingItemType.COMMON;
            }
            switch (itemType) {
                case SELECTOR:
                    vh.mSelectorContainer.setVisibility(VISIBLE);
                    vh.mSelectorGotoIv.setVisibility(VISIBLE);
                    vh.mSwitcherContainer.setVisibility(GONE);
                    vh.mSelectorText.setText(getCommonText(settingItem, mPageData.mCaptureMode));
                    // The lambda captures this row's setting, and it is replaced on every rebind.
                    // The other row types clear the click listener, because a recycled holder may
                    // still carry one from an earlier selector binding.
                    vh.itemView.setOnClickListener(v -> {
                        if (mCaptureSettingPageListener != null) {
                            mCaptureSettingPageListener.onCaptureSettingSelectorItemClick(settingItem);
                        }
                    });
                    break;
                case SWITCHER:
                    vh.mSelectorContainer.setVisibility(GONE);
                    vh.mSwitcherContainer.setVisibility(VISIBLE);
                    vh.itemView.setOnClickListener(null);

                    vh.mSwitcher.setEnabled(mPageData.mIsEnable);
                    // The old listener is removed before setChecked, so that restoring the stored
                    // state does not fire onCaptureSettingCheckChange, either for this setting or
                    // for a setting from an earlier binding of this recycled holder.
                    vh.mSwitcher.setOnCheckedChangeListener(null);
                    vh.mSwitcher.setChecked(getCheckStatus(settingItem, mPageData.mCaptureMode));
                    vh.mSwitcher.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        if (mCaptureSettingPageListener != null) {
                            mCaptureSettingPageListener.onCaptureSettingCheckChange(settingItem, isChecked);
                        }
                    });
                    break;
                case COMMON:
                    // Shows the value like a selector but without the arrow icon and without any
                    // click handling.
                    vh.mSelectorContainer.setVisibility(VISIBLE);
                    vh.mSelectorGotoIv.setVisibility(GONE);
                    vh.mSwitcherContainer.setVisibility(GONE);
                    vh.mSelectorText.setText(getCommonText(settingItem, mPageData.mCaptureMode));
                    vh.itemView.setOnClickListener(null);
                    break;
            }

        }

        /**
         * Runs whenever a row is attached again, including rows reused after scrolling.
         */
        @Override
        public void onViewAttachedToWindow(@NonNull PageViewRVViewHolder holder) {
            if (holder.mSwitcher.getVisibility() == VISIBLE) {
                //重新requestLayout，触发SwitchCompat的onMeasure方法
                holder.mSwitcher.requestLayout();
            }
        }
    }

    /**
     * Each row holds both the selector views and the switch views, and onBindViewHolder shows only
     * the pair that matches the row type.
     */
    private class PageViewRVViewHolder extends RecyclerView.ViewHolder {
        private ImageView mSettingIconIv;
        private TextView mSettingNameTv;
        private ViewGroup mSelectorContainer;
        private ViewGroup mSwitcherContainer;
        private TextView mSelectorText;
        private ImageView mSelectorGotoIv;
        private SwitchCompat mSwitcher;
        private View mDivider;

        public PageViewRVViewHolder(@NonNull View itemView) {
            super(itemView);
            mSettingIconIv = itemView.findViewById(R.id.item_capture_page_setting_icon);
            mSettingNameTv = itemView.findViewById(R.id.item_capture_page_setting_name);
            mSelectorContainer = itemView.findViewById(R.id.item_capture_page_setting_selector_container);
            mSwitcherContainer = itemView.findViewById(R.id.item_capture_page_setting_switcher_container);
            mSelectorText = itemView.findViewById(R.id.item_capture_page_setting_selector_text);
            mSelectorGotoIv = itemView.findViewById(R.id.item_capture_page_setting_selector_goto);
            mSwitcher = itemView.findViewById(R.id.item_capture_page_setting_switcher_switcher);
            mDivider = itemView.findViewById(R.id.item_capture_page_setting_divider);
        }
    }


    /**
     * 配置页面数据类
     */
    public static class PageData {

        public enum TipType {
            ERROR, INFO, NONE,
        }

        /**
         * Chooses the card title and the settings listed on the card, and it is passed back
         * through onCaptureModeSelected.
         */
        public GoCaptureSettingUtils.CaptureMode mCaptureMode;
        public TipType mTipType;
        public String mTipString;
        /**
         * When false, selectors are shown as plain values and switches are disabled, but the card
         * can still be swiped to.
         */
        public boolean mIsEnable;

    }

    /**
     * SWITCHER rows show a toggle, SELECTOR rows are clickable values with an arrow, and COMMON
     * rows show a read-only value.
     */
    private enum SettingItemType {
        SWITCHER, SELECTOR, COMMON;
    }

    /**
     * A setting with a choice list becomes a selector only when more than one option is supported.
     * For example, a mode with a single supported interval shows INTERVAL as COMMON. RAW,
     * DASHBOARD, LOG and NIGHT_VIEW_MODE are always switches, counts and derived durations are
     * always COMMON, and any other setting falls through to COMMON. The latency list is the only
     * one not looked up per mode.
     */
    private SettingItemType getSettingItemType(CaptureSetting captureSetting, GoCaptureSettingUtils.CaptureMode captureMode) {
        switch (captureSetting) {
            case MODE:
                return GoCaptureSettingUtils.getSupportedModeList(captureMode).size() > 1 ? SettingItemType.SELECTOR : SettingItemType.COMMON;
            case LATENCY:
                return GoCaptureSettingUtils.getSupportedLatencyList().size() > 1 ? SettingItemType.SELECTOR : SettingItemType.COMMON;
            case RAW:
                return SettingItemType.SWITCHER;
            case CAPTURE_DURATION:
                return GoCaptureSettingUtils.getSupportCaptureDurationList(captureMode).size() > 1 ? SettingItemType.SELECTOR : SettingItemType.COMMON;
            case CAPTURE_COUNT:
                return SettingItemType.COMMON;
            case DASHBOARD:
                return SettingItemType.SWITCHER;
            case RECORD_DURATION:
                return GoCaptureSettingUtils.getSupportRecordDurationList(captureMode).size() > 1 ? SettingItemType.SELECTOR : SettingItemType.COMMON;
            case RECORD_COUNT:
                return SettingItemType.COMMON;
            case FINAL_DURATION:
                return SettingItemType.COMMON;
            case INTERVAL:
                return GoCaptureSettingUtils.getSupportedIntervalList(captureMode).size() > 1 ? SettingItemType.SELECTOR : SettingItemType.COMMON;
            case LOG:
                return SettingItemType.SWITCHER;
            case SPEED_FACTOR:
                return SettingItemType.COMMON;
            case EV_INTERVAL:
                return GoCaptureSettingUtils.getSupportedEVIntervalList(captureMode).size() > 1 ? SettingItemType.SELECTOR : SettingItemType.COMMON;
            case RECORD_PER_DURATION:
                return GoCaptureSettingUtils.getSupportRecordPerDurationList(captureMode).size() > 1 ? SettingItemType.SELECTOR : SettingItemType.COMMON;
            case NIGHT_VIEW_MODE:
                return SettingItemType.SWITCHER;
        }
        return SettingItemType.COMMON;
    }

    /**
     * Formats the current value of a setting through CaptureUtils for selector and common rows.
     * Settings with no case here, such as the switch settings, yield an empty string.
     */
    private String getCommonText(CaptureSetting captureSetting, GoCaptureSettingUtils.CaptureMode captureMode) {
        switch (captureSetting) {
            case MODE:
                return CaptureUtils.getModeName(GoCaptureSettingUtils.getMode(captureMode));
            case LATENCY:
                return CaptureUtils.getLatencyName(GoCaptureSettingUtils.getLatency(captureMode));
            case CAPTURE_DURATION:
                return CaptureUtils.getCaptureDurationName(GoCaptureSettingUtils.getCaptureDuration(captureMode));
            case RECORD_DURATION:
                return CaptureUtils.getRecordDurationName(GoCaptureSettingUtils.getRecordDuration(captureMode), GoCaptureSettingUtils.getMode(captureMode));
            case FINAL_DURATION:
                // A final duration is computed only for TIMELAPSE, from record duration and speed
                // factor, and for STATIC_TIMELAPSE, from record duration and interval. Any other
                // mode breaks out and shows an empty string.
                switch (GoCaptureSettingUtils.getMode(captureMode)) {
                    case TIMELAPSE:
                        return CaptureUtils.getTimelapseFinalDurationTimeFormat(GoCaptureSettingUtils.getRecordDuration(captureMode), GoCaptureSettingUtils.getSpeedFactor(captureMode));
                    case STATIC_TIMELAPSE:
                        return CaptureUtils.getStaticTimelapseFinalDurationTimeFormat(GoCaptureSettingUtils.getRecordDuration(captureMode), GoCaptureSettingUtils.getInterval(captureMode));
                }
                break;
            case CAPTURE_COUNT:
                // The count is derived from the capture duration and the interval and then turned
                // into text by concatenating it with an empty string.
                return CaptureUtils.getCaptureCount(GoCaptureSettingUtils.getCaptureDuration(captureMode).intValue(), GoCaptureSettingUtils.getInterval(captureMode)) + "";
            case RECORD_COUNT:
                return CaptureUtils.getRecordCount(GoCaptureSettingUtils.getRecordDuration(captureMode).intValue(), GoCaptureSettingUtils.getInterval(captureMode)) +"";
            case INTERVAL:
                return CaptureUtils.getIntervalName(GoCaptureSettingUtils.getInterval(captureMode));
            case SPEED_FACTOR:
                return CaptureUtils.getSpeedFactorName(GoCaptureSettingUtils.getSpeedFactor(captureMode));
            case EV_INTERVAL:
                return CaptureUtils.getEVIntervalName(GoCaptureSettingUtils.getEVInterval(captureMode));
            case RECORD_PER_DURATION:
                return CaptureUtils.getRecordPerDurationName(GoCaptureSettingUtils.getRecordPerDuration(captureMode));

        }
        return "";
    }

    /**
     * Gives the stored on/off state for the four switch settings, and false for every other
     * setting.
     */
    private boolean getCheckStatus(CaptureSetting captureSetting, GoCaptureSettingUtils.CaptureMode captureMode) {
        switch (captureSetting) {
            case RAW:
                return GoCaptureSettingUtils.getIsRawMode(captureMode);
            case DASHBOARD:
                return GoCaptureSettingUtils.getIsDashboardOpened(captureMode);
            case LOG:
                return GoCaptureSettingUtils.getIsLogMode(captureMode);
            case NIGHT_VIEW_MODE:
                // exposure mode 4 means night view is on
                return GoCaptureSettingUtils.getExposureMode(captureMode) == 4;
        }
        return false;
    }

    /**
     * Receives selector clicks, switch toggles and mode changes made by the user swiping. Mode
     * changes caused by scrollToPage are not reported.
     */
    public interface ICaptureSettingPageListener {
        void onCaptureSettingSelectorItemClick(CaptureSetting captureSetting);

        void onCaptureSettingCheckChange(CaptureSetting captureSetting, boolean checked);

        void onCaptureModeSelected(GoCaptureSettingUtils.CaptureMode captureMode);
    }
}
