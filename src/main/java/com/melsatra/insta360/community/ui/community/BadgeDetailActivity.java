/*
 * Shows a single badge passed through the intent, then fetches that badge's detail items for the
 * given user. The reply handler stores the list in mApiBadgeDetailItem. It picks the last owned
 * entry, or the first entry when none is owned, and shows it through updateIndex. BadgeGroupView
 * lists the entries, and selecting one calls updateIndex again, so the icon, title and time line
 * follow the selection. The badge description from the intent stays on screen throughout.
 */
package com.melsatra.insta360.community.ui.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.event.CommunityBadgeDetailsEvent;
import com.melsatra.insta360.community.model.network.result.struct.ApiBadgeDetailItem;
import com.melsatra.insta360.community.model.network.result.struct.ApiBadgeItem;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.view.BadgeGroupView;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BadgeDetailActivity extends FrameworksActivity {
    private ImageView mIvIcon;
    private TextView mTvTitle;
    private TextView mTvDescription;
    private TextView mTvTime;
    private BadgeGroupView mBadgeGroupView;
    /**
     * Filled only by a successful reply; updateIndex reads it, so it must not be called before
     * that.
     */
    private List<ApiBadgeDetailItem> mApiBadgeDetailItem;
    private int mEventId;
    /**
     * Kept because updateIndex shows this badge's incomplete_desc for every entry the user does
     * not own.
     */
    private ApiBadgeItem mApiBadgeItem;


    public static void launch(Context context,int userId, ApiBadgeItem item) {
        Intent intent = new Intent(context, BadgeDetailActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("item", item);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_badge_detail);

        View backButton = findViewById(R.id.community_badge_detail_back);
        backButton.setOnClickListener(view -> finish());

        // The "item" extra must be present: its fields are used on the next lines without a null
        // check.
        mApiBadgeItem = (ApiBadgeItem) getIntent().getSerializableExtra("item");

        mIvIcon = findViewById(R.id.community_badge_detail_iv);
        Glide.with(this).load(mApiBadgeItem.icon).apply(new RequestOptions().centerCrop()).into(mIvIcon);
        mTvTitle = findViewById(R.id.community_badge_detail_title);
        mTvTitle.setText(mApiBadgeItem.name);
        mTvDescription = findViewById(R.id.community_badge_detail_description);
        mTvDescription.setText(mApiBadgeItem.description);
        mTvTime = findViewById(R.id.community_badge_detail_tv_time);
        // The time line stays hidden until updateIndex selects an entry.
        mTvTime.setVisibility(View.GONE);
        mBadgeGroupView = findViewById(R.id.community_badge_detail_container);

        getBadgeDetails();
    }

    private void getBadgeDetails() {
        // The loading dialog is closed by hideLoading in onGetBadgeDetailsEvent.
        showLoading(true, dialog -> {

        });
        mEventId = FrameworksApplication.getInstance().getEventId();
        int userId = getIntent().getIntExtra("userId",0);
        ApiBadgeItem mApiBadgeItem = (ApiBadgeItem) getIntent().getSerializableExtra("item");
        CommunityController.getInstance().getBadgeDetails(mEventId, userId,mApiBadgeItem.id);
    }

    /**
     * position must be a valid index into mApiBadgeDetailItem. Only the icon, title and time line
     * are replaced by the entry's values.
     */
    private void updateIndex(int position) {
        ApiBadgeDetailItem mApiBadgeDetailItem = this.mApiBadgeDetailItem.get(position);
        Glide.with(this).load(mApiBadgeDetailItem.icon).apply(new RequestOptions().centerCrop()).into(mIvIcon);
        mTvTime.setVisibility(View.VISIBLE);
        mTvTitle.setText(mApiBadgeDetailItem.name);
        if (mApiBadgeDetailItem.own) {
            String timeString;
            if (LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                // own_time is passed as a number, which DateFormat reads as milliseconds since the
                // epoch. Chinese gets a year-month-day pattern; other languages get the English
                // medium date style.
                timeString = new SimpleDateFormat("yyyy-MM-dd").format(mApiBadgeDetailItem.own_time);
            } else {
                timeString = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH).format(mApiBadgeDetailItem.own_time);
            }
            // The formatted date becomes the argument of the own_time string resource.
            String content = FrameworksStringUtils.getInstance().getString(R.string.own_time, timeString);
            mTvTime.setText(content);
        } else {
            mTvTime.setText(mApiBadgeItem.incomplete_desc);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetBadgeDetailsEvent(CommunityBadgeDetailsEvent event) {
        if (event.getEventId() != mEventId) {
            return;
        }
        if (event.getErrorCode() == 0) {
            sLogger.i("dbg badgeDetails"+Arrays.toString(event.apiBadgeDetailItems.toArray()));
            mApiBadgeDetailItem = event.apiBadgeDetailItems;
            // The loop keeps the last owned position. For example, flags [true, true, false] give
            // 1. With no owned entry it stays 0.
            int selectedIndex = 0;
            for (int position = 0; position < mApiBadgeDetailItem.size(); position++) {
                ApiBadgeDetailItem item = mApiBadgeDetailItem.get(position);
                if (item.own) {
                    selectedIndex = position;
                }
            }
            // With an empty list, index 0 would be out of range, so nothing is preselected in the
            // header.
            if (!mApiBadgeDetailItem.isEmpty()) {
                updateIndex(selectedIndex);
            }
            mBadgeGroupView.setData(event.apiBadgeDetailItems,new BadgeGroupView.IOnClickListener()
            {
                @Override
                public void onSelect(int position) {
                    // The displayed details are updated first, then the highlight in the group
                    // view moves.
                    updateIndex(position);
                    mBadgeGroupView.select(position);
                }
            });
            // The highlight matches the entry shown by updateIndex above.
            mBadgeGroupView.select(selectedIndex);


        } else {
            showToast(new InstaToast()
                    .setInfoText(FrameworksStringUtils.getInstance().getString(R.string.api_error))
                    .setErrorCode(event.getErrorCode()));
        }
        // Both success and error end here; replies for other ids returned earlier without hiding
        // loading.
        hideLoading();
    }

}
