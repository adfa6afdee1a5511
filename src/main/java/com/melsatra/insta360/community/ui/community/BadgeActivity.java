/*
 * Shows a user's badge list under their name and avatar, all taken from the launch intent.
 * onCreateByFrameworks asks CommunityController for badge categories, tagged with a fresh event
 * id. The EventBus handler on the main thread accepts only the reply with that id and fills the
 * BadgeListView. For the user's own page, a share button draws the scroll content into a bitmap
 * while the header controls are hidden. saveBitmap then writes it as a JPEG on a worker thread and
 * reports back through the UI thread.
 */
package com.melsatra.insta360.community.ui.community;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.event.CommunityBadgeInfosEvent;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.view.BadgeListView;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksPathUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BadgeActivity extends FrameworksActivity {

    private TextView mTvTitle;
    private ImageView mBtnBack;
    private TextView mTvRule;
    private TextView mTvUserName;
    private ImageView mIvUserAvatar;
    private ScrollView mContainer;
    private BadgeListView mBadgeListView;
    private TextView mBtnShare;
    /**
     * Set from the application just before each request. Replies carrying any other id are dropped
     * by onGetBadgeInfosEvent, so results meant for other screens do not reach this list.
     */
    private int mEventId;


    /**
     * The three extras are read back by these exact keys in onCreateByFrameworks and
     * onGetBadgeInfosEvent. userId decides share visibility and which badges are requested. Name
     * and avatar are shown as given.
     */
    public static void launch(Context context,int userId, String userName,  String avatarUrl) {
        Intent intent = new Intent(context, BadgeActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("userName", userName);
        intent.putExtra("avatarUrl", avatarUrl);
        context.startActivity(intent);
    }


    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_badge);
        mBtnBack = findViewById(R.id.community_badge_back);
        mBtnBack.setOnClickListener(view -> finish());

        mTvTitle = findViewById(R.id.community_badge_title);
        mTvTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.badge_title));

        mTvRule = findViewById(R.id.community_badge_rule);
        mTvRule.setText(FrameworksStringUtils.getInstance().getString(R.string.badge_rule));
        mTvRule.setOnClickListener(view -> {
                // Simplified Chinese picks the first help page; every other language gets the
                // second.
                String url = LanguageManager.getInstance().getCurrentLanguage() == Language.SIMPLIFIED_CHINESE ?
                    "https://www.vendor.example/support/supportcourse?post_id=15962&activity=vendor"
                    : "https://www.vendor.example/support/supportcourse?post_id=16044&activity=vendor";
            Community.getInstance().getCommunityDependency().openWebLink(this,
            FrameworksStringUtils.getInstance().getString(R.string.badge_rule), url);
        });

        mTvUserName = findViewById(R.id.community_badge_user);
        mTvUserName.getPaint().setFakeBoldText(true);
        mTvUserName.setText(getIntent().getStringExtra("userName"));

        mIvUserAvatar = findViewById(R.id.community_badge_avatar);
        CommunityUtils.setAvatar(this, getIntent().getStringExtra("avatarUrl"), mIvUserAvatar, 64);

        mContainer = findViewById(R.id.community_badge_container);
        mBadgeListView = findViewById(R.id.community_badge_list);


        mBtnShare = findViewById(R.id.community_badge_share_button);
        mBtnShare.setText(FrameworksStringUtils.getInstance().getString(R.string.badge_share));
        // A missing userId reads as 0. The share button appears only when CommunityUtils.isMySelf
        // accepts that id.
        if (CommunityUtils.isMySelf(getIntent().getIntExtra("userId",0))) {
            mBtnShare.setVisibility(View.VISIBLE);
        } else {
            mBtnShare.setVisibility(View.GONE);
        }

        mBtnShare.setOnClickListener(view -> {

            // Back, title and rule are hidden so that they are left out of the captured image.
            // Drawing is synchronous, so they can be shown again on the next lines before any
            // frame is rendered.
            mTvRule.setVisibility(View.GONE);
            mTvTitle.setVisibility(View.GONE);
            mBtnBack.setVisibility(View.GONE);

            //截屏
            Bitmap bitmap = getBitmapByView(mContainer);
            //保存
            mTvRule.setVisibility(View.VISIBLE);
            mTvTitle.setVisibility(View.VISIBLE);
            mBtnBack.setVisibility(View.VISIBLE);
            // Runs after the controls are restored. saveBitmap returns at once and does the file
            // work on its own thread.
            saveBitmap(bitmap);
        });

        // The loading indicator stays up until onGetBadgeInfosEvent calls hideLoading, which it
        // does on both success and error.
        showLoading();
        getBadgeInfos(getIntent().getIntExtra("userId",0));
    }


    private void getBadgeInfos(int userId) {
        mEventId = FrameworksApplication.getInstance().getEventId();
        CommunityController.getInstance().getBadgeInfos(mEventId, userId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetBadgeInfosEvent(CommunityBadgeInfosEvent event) {
        // A reply for another request returns here without hiding the loading indicator.
        if (event.getEventId() != mEventId) {
            return;
        }
        if (event.getErrorCode() == 0) {
            sLogger.i("dbg badge"+ Arrays.toString(event.apiBadgeCategories.toArray()));
            // The user id is passed along with the categories; it is read from the intent again
            // with the same default of 0.
            mBadgeListView.setBadgeInfos(event.apiBadgeCategories,getIntent().getIntExtra("userId",0));

        } else {
            showToast(new InstaToast()
                    .setInfoText(FrameworksStringUtils.getInstance().getString(R.string.api_error))
                    .setErrorCode(event.getErrorCode()));
        }
        hideLoading();
    }

    /**
     * The bitmap height is the sum of the children's laid-out heights, so it covers the full
     * scrollable content rather than just the visible viewport. For example, with width 1080 and
     * one child 3000 tall, the result is 1080×3000. RGB_565 uses 2 bytes per pixel and has no
     * alpha, which comes to about 6.5 MB here.
     */
    private Bitmap getBitmapByView(ScrollView scrollView) {
        int h = 0;
        // 获取scrollView实际高度
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            h += scrollView.getChildAt(i).getHeight();
        }
        // 创建对应大小的bitmap
        Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), h,
                Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);
        scrollView.draw(canvas);
        return bitmap;
    }


    /**
     * A null bitmap is ignored. Otherwise the bitmap is written to the DCIM folder as a JPEG at
     * quality 100, named by the date-format string. The bitmap is recycled in finally whatever the
     * outcome, so the caller must not use it after this call.
     */
    private void saveBitmap(Bitmap bitmap) {
        if (null == bitmap) {
            return;
        }
        new Thread(() -> {
            String path = FrameworksPathUtils.getDCIMFolder() + FrameworksSystemUtils.getFileNameDateFormat() + ".jpg";
            try {
                // try-with-resources closes the stream even when compress or flush throws, before
                // the success toast is posted.
                try (FileOutputStream fos = new FileOutputStream(new File(path))) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                }
                BadgeActivity.this.runOnUiThread(() -> {
                    // The activity may be gone by the time the write finishes, so both result
                    // callbacks check this before touching UI.
                    if (BadgeActivity.this.isDestroyed() || BadgeActivity.this.isFinishing()) {
                        return;
                    }
                    // The media scan makes the new file visible to gallery apps.
                    FrameworksSystemUtils.mediaCenterScanFile(path);
                    BadgeActivity.this.showToast(FrameworksStringUtils.getInstance().getString(R.string.image_save_success));

                });
            } catch (Exception e) {
                // Any exception, including failure to create the file, ends in the failure toast.
                e.printStackTrace();
                BadgeActivity.this.runOnUiThread(() -> {
                    if (BadgeActivity.this.isDestroyed() || BadgeActivity.this.isFinishing()) {
                        return;
                    }
                    showToast(FrameworksStringUtils.getInstance().getString(R.string.image_save_fail));
                });
            } finally {
                bitmap.recycle();
            }
        }).start();
    }

}
