/*
 * Shows a campaign badge from the intent with its icon, name and description. If the user does not
 * own it, a join button opens the badge's campaign_url as a web link titled with the badge name,
 * and the time line is hidden. If the user owns it, the button is hidden and the badge's detail
 * items are requested. The matching EventBus reply on the main thread puts the first item's
 * acquisition date into the time line.
 */
package com.melsatra.insta360.community.ui.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.event.CommunityBadgeDetailsEvent;
import com.melsatra.insta360.community.model.network.result.struct.ApiBadgeDetailItem;
import com.melsatra.insta360.community.model.network.result.struct.ApiBadgeItem;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BadgeLinkActivity extends FrameworksActivity {
    private ImageView mIvIcon;
    private TextView mTvTitle;
    private TextView mTvDescription;
    private TextView mTvTime;
    private TextView mBtnLink;
    /**
     * Assigned only in getOwnTime, so it is set only for owned badges.
     */
    private int mEventId;

    public static void launch(Context context,int userId, ApiBadgeItem item) {
        Intent intent = new Intent(context, BadgeLinkActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("item", item);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_badge_link);

        View backButton = findViewById(R.id.community_badge_link_back);
        backButton.setOnClickListener(view -> finish());

        // A local variable, captured by the join button's click listener below.
        ApiBadgeItem mApiBadgeItem = (ApiBadgeItem) getIntent().getSerializableExtra("item");
        mIvIcon = findViewById(R.id.community_badge_link_iv);
        Glide.with(this).load(mApiBadgeItem.icon).apply(new RequestOptions().centerCrop()).into(mIvIcon);
        mTvTitle = findViewById(R.id.community_badge_link_title);
        mTvTitle.setText(mApiBadgeItem.name);
        mTvDescription = findViewById(R.id.community_badge_link_description);
        mTvDescription.setText(mApiBadgeItem.description);
        mTvTime = findViewById(R.id.community_badge_link_tv_time);
        mBtnLink = findViewById(R.id.community_badge_link_button);
        mBtnLink.setText(FrameworksStringUtils.getInstance().getString(R.string.join_badge_activity));
        if (mApiBadgeItem.own) {
            mBtnLink.setVisibility(View.GONE);
            // The time text is filled in later by onGetBadgeDetailItemEvent; until then the view
            // shows whatever the layout gives it.
            getOwnTime(mApiBadgeItem);
        } else {
            mBtnLink.setVisibility(View.VISIBLE);
            mTvTime.setVisibility(View.GONE);
            mBtnLink.setOnClickListener(new  View.OnClickListener(){


                @Override
                public void onClick(View view) {
                    Community.getInstance().getCommunityDependency().openWebLink(BadgeLinkActivity.this,mApiBadgeItem.name,
                            mApiBadgeItem.campaign_url);
                }
            });
        }
    }

    /**
     * Uses the same detail request as BadgeDetailActivity; the handler here reads only the first
     * returned item.
     */
    private void getOwnTime(ApiBadgeItem item) {
        mEventId = FrameworksApplication.getInstance().getEventId();
        int userId = getIntent().getIntExtra("userId",0);
        CommunityController.getInstance().getBadgeDetails(mEventId, userId,item.id);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetBadgeDetailItemEvent(CommunityBadgeDetailsEvent event) {
        if (event.getEventId() != mEventId) {
            return;
        }
        if (event.getErrorCode() == 0) {
            // A null or empty list leaves the time line unchanged. An error reply is dropped
            // without any message.
            if (event.apiBadgeDetailItems != null && event.apiBadgeDetailItems.size() > 0) {
                ApiBadgeDetailItem item = event.apiBadgeDetailItems.get(0);
                // An own_time of 0 counts as no date, so no text is set.
                if (item.own_time != 0) {
                    String timeString;
                    if (LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                        // own_time is read as milliseconds since the epoch. Chinese uses a
                        // year-month-day pattern; other languages use the English medium date
                        // style.
                        timeString = new SimpleDateFormat("yyyy-MM-dd").format(item.own_time);
                    } else {
                        timeString = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH).format(item.own_time);
                    }
                    String content = FrameworksStringUtils.getInstance().getString(R.string.own_time, timeString);

                    mTvTime.setText(content);

                }
            }
        }
    }

}
