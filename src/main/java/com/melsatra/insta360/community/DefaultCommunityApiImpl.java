package com.melsatra.insta360.community;

import android.content.Context;

import com.melsatra.insta360.community.analytics.CommunityUmengAnalytics;
import com.melsatra.insta360.community.event.CommunityGetUserEvent;
import com.melsatra.insta360.community.event.CommunityNotificationUnReadCountChangeEvent;
import com.melsatra.insta360.community.statistics.CommunityStatisticsUtil;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.CommunityFragment;
import com.melsatra.insta360.community.ui.community.CommunitySingleSelectDialog;
import com.melsatra.insta360.community.ui.community.SinglePostListActivity;
import com.melsatra.insta360.community.ui.community.TagActivity;
import com.melsatra.insta360.community.ui.user.BackgroundTaskController;
import com.melsatra.insta360.community.ui.user.SettingUserView;
import com.melsatra.insta360.community.ui.user.UserHomeActivity;
import com.melsatra.insta360.community.util.CommunityDiskLruCache;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Exposes the community module through ICommunityApi and relays EventBus events to the callbacks
 * registered here.
 */
public class DefaultCommunityApiImpl implements ICommunityApi {

    private static final String DIALOG_TAG_REPORT = "DIALOG_TAG_REPORT";

    private List<IOnNotificationCountCallback> mCallbacks;
    private HashMap<Integer, IOnGetUserFbPageCallback> mGetUserFbPageCallbackHashMap;

    public DefaultCommunityApiImpl(ICommunityDependency iCommunityDependency) {
        EventBus.getDefault().register(this);
        mCallbacks = new ArrayList<>();
        mGetUserFbPageCallbackHashMap = new HashMap<>();
        // The host dependency is handed to Community during construction, so it is in place before
        // any other method of this object runs.
        Community.getInstance().init(iCommunityDependency);
        // IM follows the signed-in user: signed in to IM after each sign-in, out at sign-out
        iCommunityDependency.registerLoginUserStatusChangeListener(new ICommunityDependency.ILoginUserStatusChangeListener() {
            @Override
            public void onLoginUserStatusChange() {
                if (iCommunityDependency.isLoginUserNull()) {
                    iCommunityDependency.messageLogout();
                } else {
                    iCommunityDependency.messageLogin();
                }
            }
        });
    }

    @Override
    public FrameworksFragment getCommunityFragment() {
        return new CommunityFragment();
    }

    @Override
    public void communityFragmentScrollToTopAndRefresh() {
        Community.getInstance().communityFragmentScrollToTopAndRefresh();
    }

    @Override
    public SettingUserView getSettingUserView(Context context, Theme theme) {
        return new SettingUserView(context, theme);
    }

    @Override
    public void settingUserViewRefreshData() {
        Community.getInstance().settingUserViewRefreshData();
    }

    @Override
    public void launchUserHomeActivity(Context context, int swid, String nickname, String avatar) {
        UserHomeActivity.launch(context, swid, nickname, avatar);
    }

    @Override
    public void launchSinglePostListActivity(Context context, String postId, boolean shareAsk, boolean focustoComment, String analyticPageFrom) {
        SinglePostListActivity.launch(context, postId, shareAsk, focustoComment, analyticPageFrom);
    }

    @Override
    public void launchTagActivity(Context context, String tag, String tagId) {
        TagActivity.launch(context, tag, tagId);
    }

    @Override
    public void start() {
        // Called only to create the disk cache singleton, and before the controllers start so that
        // it already exists when they begin work.
        CommunityDiskLruCache.getInstance();
        CommunityController.getInstance().start();
        BackgroundTaskController.getInstance().start();
        // a session restored at start signs in to IM too
        if (!Community.getInstance().getCommunityDependency().isLoginUserNull()) {
            Community.getInstance().getCommunityDependency().messageLogin();
        }
    }

    @Override
    public int getUnReadNotificationCount() {
        // 社区通知消息数
        return BackgroundTaskController.getInstance().getUnReadNotificationCount();
    }

    @Override
    public void addUserInfoToDB(int self_swid, AccountInfo accountInfo) {
        CommunityController.getInstance().addUserInfo(self_swid, accountInfo.getApiAccount());
    }

    @Override
    public void doFollow(int swid) {
        // Each follow request takes a fresh event id. No reply to it is handled in this class.
        CommunityController.getInstance().doFollow(FrameworksApplication.getInstance().getEventId(), swid);
    }

    @Override
    public void showReportDialog(Context context, String type, String target_id, final String analyticPageFrom) {
        final String[] titles = {
                FrameworksStringUtils.getInstance().getString(R.string.report_reason1),
                FrameworksStringUtils.getInstance().getString(R.string.report_reason2),
                FrameworksStringUtils.getInstance().getString(R.string.report_reason3),
                FrameworksStringUtils.getInstance().getString(R.string.report_reason4),
        };
        new CommunitySingleSelectDialog()
                .setTitles(titles)
                .setOnClickItemListener(new CommunitySingleSelectDialog.IOnClickItemListener() {
                    @Override
                    public void onClickItem(int position) {
                        // The report reason is sent as the localized title text, not the list
                        // position, so the text depends on the current language.
                        CommunityController.getInstance().report(FrameworksApplication.getInstance().getEventId(), type, target_id, titles[position]);
                        ((FrameworksActivity) context).showToast(new InstaToast()
                                .setInfoText(R.string.report_success)
                                .setType(InstaToast.Type.Success));
                        CommunityUmengAnalytics.Community_ClickReport(analyticPageFrom, titles[position]);
                        CommunityUmengAnalytics.Message_PrivateMessageReport(titles[position]);
                    }
                })
                .show(((FrameworksActivity) context).getSupportFragmentManager(), DIALOG_TAG_REPORT);
    }

    @Override
    public void registerNotificationCountCallback(IOnNotificationCountCallback IOnNotificationCountCallback) {
        // A duplicate registration is ignored, so each callback is notified once per change.
        if (mCallbacks.contains(IOnNotificationCountCallback)) {
            return;
        }
        mCallbacks.add(IOnNotificationCountCallback);
    }

    @Override
    public void unRegisterNotificationCountCallback(IOnNotificationCountCallback IOnNotificationCountCallback) {
        // Unregistering a callback that was never registered does nothing.
        if (mCallbacks.contains(IOnNotificationCountCallback)) {
            mCallbacks.remove(IOnNotificationCountCallback);
        }
    }

    @Override
    public void getUserFbPage(int swid, IOnGetUserFbPageCallback IOnGetUserFbPageCallback) {
        // A fresh event id links this request to its CommunityGetUserEvent reply. Two requests for
        // the same swid therefore keep separate callbacks.
        int eventId = FrameworksApplication.getInstance().getEventId();
        mGetUserFbPageCallbackHashMap.put(eventId, IOnGetUserFbPageCallback);
        CommunityController.getInstance().getUser(eventId, swid);
    }

    @Override
    public void onAppKilledByDoublePressBack() {
        CommunityStatisticsUtil.saveRecord();
    }

    /**
     * Runs on the main thread. The list is iterated directly, so a callback must not register or
     * unregister from inside onCountChanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityNotificationUnReadCountChangeEvent(CommunityNotificationUnReadCountChangeEvent event) {
        for (IOnNotificationCountCallback callback : mCallbacks) {
            callback.onCountChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityGetUserEvent(CommunityGetUserEvent event) {
        // Replies whose event id was not issued by getUserFbPage find no callback and are ignored.
        IOnGetUserFbPageCallback iOnGetUserFbPageCallback = mGetUserFbPageCallbackHashMap.get(event.getEventId());
        if (iOnGetUserFbPageCallback != null) {
            if (event.getUser() != null) {
                // A missing user is reported as onComplete(null), so callers must accept a null
                // page.
                iOnGetUserFbPageCallback.onComplete(event.getUser().getFbPage());
            } else {
                iOnGetUserFbPageCallback.onComplete(null);
            }
        }
        // The entry is removed after the first reply, so each callback fires at most once.
        mGetUserFbPageCallbackHashMap.remove(event.getEventId());
    }
}
