/*
 * Shows the signed-in user's avatar, nickname, description and gender as rows of a ProfileAdapter
 * on the shared user home layout. The rows are built once in onCreate. On every onResume a fresh
 * event id requests the user's info through CommunityController. The matching
 * CommunityGetUserInfoEvent writes the values into those same row objects and redraws the list, so
 * coming back from an editor such as GenderActivity shows the saved value.
 */
package com.melsatra.insta360.community.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.event.CommunityGetUserInfoEvent;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.bean.UserHomeInfoBean;
import com.melsatra.insta360.community.ui.user.adapter.ProfileAdapter;
import com.melsatra.insta360.community.ui.user.profileitem.ProfileItem;
import com.melsatra.insta360.community.ui.user.profileitem.ProfileItemGender;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/** The signed-in user's profile: avatar, nickname, description and gender (which opens GenderActivity). */
public class ProfileActivity extends FrameworksActivity {

    /**
     * Type 2 makes this row draw its value as the avatar; the nickname and description rows use
     * type 1, text.
     */
    private final ProfileItem mAvatarItem = new InfoItem(R.string.profile, 2);
    private final ProfileItem mNicknameItem = new InfoItem(R.string.nickname, 1);
    private final ProfileItem mDescriptionItem = new InfoItem(R.string.description, 1);
    /**
     * Takes the numeric sex as a string, set in the reply handler.
     */
    private final ProfileItemGender mGenderItem = new ProfileItemGender();
    private ProfileAdapter mAdapter;
    private int mEventId;

    /** A row that only shows its value. */
    private static class InfoItem extends ProfileItem {
        /**
         * Sets the ProfileItem fields directly; the sub text and the arrow keep their defaults,
         * null and false.
         */
        InfoItem(int titleRes, int type) {
            mPrimaryText = FrameworksStringUtils.getInstance().getString(titleRes);
            mType = type;
        }

        /**
         * Empty, so tapping these rows does nothing.
         */
        @Override
        public void onClick(Context context) {
        }
    }

    /** entry: the caller's name for analytics ("SETTING_BUTTON", "ITEM_USER_NAME", ...). */
    public static void launch(Context context, String entry) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra("entry", entry);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_user_home);
        ((HeaderBar) findViewById(R.id.user_home_headerBar)).setTitle(FrameworksStringUtils.getInstance().getString(R.string.profile));
        ((BGARefreshLayout) findViewById(R.id.user_home_refresh)).setPullDownRefreshEnable(false);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.user_home_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ProfileAdapter(this);
        mAdapter.addItem(mAvatarItem);
        mAdapter.addItem(mNicknameItem);
        mAdapter.addItem(mDescriptionItem);
        mAdapter.addItem(16);
        mAdapter.addItem(mGenderItem);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // reloaded on every return, so a gender set in GenderActivity shows here
        mEventId = FrameworksApplication.getInstance().getEventId();
        CommunityController.getInstance().getUserInfo(mEventId, Community.getInstance().getCommunityDependency().getLoginUserId(), true, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityGetUserInfoEvent(CommunityGetUserInfoEvent event) {
        // A stale id, an error or a missing bean leaves the values already shown.
        if (event.getEventId() != mEventId || event.getErrorCode() != 0 || event.getUserHomeInfoBean() == null) {
            return;
        }
        UserHomeInfoBean info = event.getUserHomeInfoBean();
        mAvatarItem.setValue(info.mAvatarUrl);
        mNicknameItem.setValue(info.mNickName);
        mDescriptionItem.setValue(info.mDescription);
        // The numeric sex becomes its decimal text, e.g. 1 becomes "1", because rows hold strings.
        mGenderItem.setValue(String.valueOf(info.mSex));
        mAdapter.notifyDataSetChanged();
    }
}
