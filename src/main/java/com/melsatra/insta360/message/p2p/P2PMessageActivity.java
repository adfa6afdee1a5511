/*
 * Runs a one-to-one chat screen: it reads the peer account, nickname and entry source from the
 * launching intent, shows a follow hint, and hosts a MessageFragment built from those same extras.
 * P2PMessagePresenter does the work behind it: profile lookup, follow, block list, report,
 * clearing history and the Facebook page. It reports back through the View callbacks here, which
 * toggle the hint and record isFollowed. onStart and onStop bracket each visible period and send
 * its duration and follow state to analytics. A local logout broadcast closes the screen, and
 * onDestroyByFrameworks undoes the listener, receiver and presenter set up in
 * onCreateByFrameworks.
 */
package com.melsatra.insta360.message.p2p;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.ComponentConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.message.IMManager;
import com.melsatra.insta360.message.MessageManager;
import com.melsatra.insta360.message.SessionManager;
import com.melsatra.insta360.message.analytics.MessageAnalyticsUtil;
import com.melsatra.insta360.message.analytics.MessageUmengAnalytics;
import com.melsatra.insta360.message.utils.CommonUtils;
import com.melsatra.insta360.nim.uikit.api.NimUIKit;
import com.melsatra.insta360.nim.uikit.api.model.session.SessionEventListener;
import com.melsatra.insta360.nim.uikit.business.session.helper.MessageListPanelHelper;
import com.melsatra.insta360.nim.uikit.business.uinfo.UserInfoHelper;
import com.melsatra.message.R;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 描述:单聊页面，包括加入黑名单、举报以及清除聊天记录
 */
public class P2PMessageActivity extends FrameworksActivity implements P2PMessageContract.View, SessionEventListener {

    /**
     * Peer account id; it is the session key passed to every presenter call, black list query and
     * history clear.
     */
    protected String mSessionId;
    private String mNickName;
    /**
     * Name shown in the toolbar and formatted into the block confirmation and block/unblock
     * failure toasts; set by requestBuddyInfo.
     */
    private String mTitle;
    /**
     * Where the chat was opened from, passed unchanged to the analytics events.
     */
    private String mEntry;
    private Toolbar mToolbar;
    /**
     * Last follow state reported by the presenter; onStop sends it to analytics, so before the
     * profile loads it is still false.
     */
    private boolean isFollowed;
    private Boolean isOfficalAccount;
    private RelativeLayout mFollowHintRl;
    private LinearLayout mFollowBtnLl;
    private P2PMessagePresenter mPresenter;
    private MessageFragment mMessageFragment;
    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Set in onStart and read in onStop: a start at 10000 ms and a stop at 25000 ms report a
     * duration of 15000 ms.
     */
    private long mStartTime;
    private long mEndTime;


    /**
     * The account is lowercased before it is stored, so "AbC" and "abc" open the same session;
     * empty or null ids are passed as they are.
     */
    public static void start(Context context, String accid, String nickName, String entry) {
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(accid)) {
            accid = accid.toLowerCase();
        }
        // These three keys are the ones initIntentData reads back, and addFragment forwards the
        // whole extras bundle to the fragment.
        intent.putExtra("nick_name", nickName);
        intent.putExtra("account", accid);
        intent.putExtra("entry", entry);
        intent.setClass(context, P2PMessageActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateByFrameworks(@Nullable Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_p2p_message);

        // Must come first: isOffical, requestBuddyInfo and addFragment all read mSessionId and
        // mNickName set here.
        initIntentData(getIntent());
        isOfficalAccount = CommonUtils.isOffical(mSessionId);
        mPresenter = new P2PMessagePresenter(this);
        // Registers this screen as the global session listener so avatar clicks in the chat reach
        // onAvatarClicked; onDestroyByFrameworks clears it again.
        NimUIKit.setSessionListener(this);

        initToolbar();
        initView();
        requestBuddyInfo();
        addFragment(getIntent());
        registerBroadReceiver();


    }

    private void initIntentData(Intent intent) {
        mSessionId = intent.getStringExtra("account");
        mNickName = intent.getStringExtra("nick_name");
        mEntry = intent.getStringExtra("entry");
    }

    private void registerBroadReceiver() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(IMManager.LOGOUT_ACTION);
        mLocalBroadcastManager.registerReceiver(mLogoutReceiver, filter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The profile is fetched again on every start, so the follow hint and isFollowed reflect
        // changes made while the screen was hidden.
        mPresenter.getUserProfile(mSessionId);
        mStartTime = System.currentTimeMillis();

        if (isOfficalAccount) {
            MessageUmengAnalytics.Message_EnterOfficalPrivateMessage(mEntry, SessionManager.getInstance().getRecentContactUnRead(mSessionId));
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance to handle back, for example to close its own panels;
        // the activity only closes when the fragment returns false or is missing.
        if (mMessageFragment == null || !mMessageFragment.onBackPressed()) {
            super.onBackPressed();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        mEndTime = System.currentTimeMillis();

        long timeDuration = mEndTime - mStartTime;
        // isOfficalAccount is a Boolean and is unboxed here and in onStart and
        // onPrepareOptionsMenu.
        String account_type = isOfficalAccount ? MessageAnalyticsUtil.OFFICAL_ACCOUNT : MessageAnalyticsUtil.USER_ACCOUNT;
        MessageUmengAnalytics.Message_EnterPrivateMessage(mEntry, account_type, SessionManager.getInstance().getRecentContactUnRead(mSessionId), isFollowed, timeDuration);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent reuses this activity: the extras are re-read, the title is recomputed and
        // the fragment is replaced, so the screen switches to the new account.
        initIntentData(intent);
        isOfficalAccount = CommonUtils.isOffical(mSessionId);
        requestBuddyInfo();
        addFragment(intent);
    }

    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_left_24dp);
        // The toolbar arrow calls finish directly, so unlike the back key it does not give the
        // fragment a chance to consume the press.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mToolbar.setTitleTextColor(getResources().getColor(R.color.color_actionbar_title));
        mToolbar.setOnMenuItemClickListener(new androidx.appcompat.widget.Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Dispatches on the MenuIds values added in onCreateOptionsMenu; CANCEL matches no
                // branch and just closes the menu, because every item returns true.
                if (item.getItemId() == MenuIds.CLEAR_CHATTING_HISTORY) {
                    showClearHistoryDialog();
                } else if (item.getItemId() == MenuIds.BLOCK) {
                    showAddBlackListDialog();
                } else if (item.getItemId() == MenuIds.REPORT) {
                    mPresenter.report(mSessionId);
                } else if (item.getItemId() == MenuIds.HOMEPAGE) {
                    // getFromUserID is -1 until the profile has loaded, and openUserHomePage
                    // ignores ids that are not positive, so an early tap does nothing.
                    mPresenter.openUserHomePage(mPresenter.getFromUserID(), mPresenter.getFromUserName());
                    MessageUmengAnalytics.Message_EnterProfilepage(MessageAnalyticsUtil.HOMEPAGE_ENTRY);
                } else if (item.getItemId() == MenuIds.UNBLOCK) {
                    mPresenter.removeBackList(mSessionId);
                    MessageUmengAnalytics.Message_PrivateMessageUnblock();
                } else if (item.getItemId() == MenuIds.FB_PAGE) {
                    mPresenter.openFbPage(mPresenter.getFromUserID());
                }
                return true;
            }
        });

    }


    private void initView() {
        mFollowHintRl = ((RelativeLayout) findViewById(R.id.rl_follow_hint));
        mFollowBtnLl = ((LinearLayout) findViewById(R.id.ll_btn_follow));
        mFollowBtnLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter follows the account taken from the loaded profile; before the
                // profile arrives the tap has no effect.
                mPresenter.doFollowUser(mSessionId);
            }
        });

        TextView tv1 = findViewById(R.id.include_follow_hint_tv1);
        tv1.setText(FrameworksApplication.getInstance().getText(R.string.follow));
        TextView tv2 = findViewById(R.id.include_follow_hint_tv2);
        tv2.setText(FrameworksApplication.getInstance().getText(R.string.follow_user_title));
        TextView tv3 = findViewById(R.id.include_follow_hint_tv3);
        tv3.setText(FrameworksApplication.getInstance().getText(R.string.follow_user_des));

    }


    private void showClearHistoryDialog() {
        ComponentConfirmDialog dialog = new ComponentConfirmDialog(this);
        dialog.setDescription(FrameworksStringUtils.getInstance().getString(R.string.clear_chatting_history_hint));
        dialog.setConfirmText(FrameworksStringUtils.getInstance().getString(R.string.delete));
        dialog.setCancelText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
        dialog.setOnComponentConfirmDialogListener(new ComponentConfirmDialog.OnComponentConfirmDialogListener() {
            @Override
            public void onConfirm() {
                mPresenter.clearChattingHistory(mSessionId);
                MessageUmengAnalytics.Message_PrivateMessageDeleteChat();
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.showDialog();
    }

    private void showAddBlackListDialog() {
        ComponentConfirmDialog dialog = new ComponentConfirmDialog(this);
        // mTitle is inserted into the hint text, so the dialog names the same user shown in the
        // toolbar.
        dialog.setDescription(FrameworksStringUtils.getInstance().getString(R.string.add_back_list_hint, mTitle));
        dialog.setConfirmText(FrameworksStringUtils.getInstance().getString(R.string.sure));
        dialog.setCancelText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
        dialog.setOnComponentConfirmDialogListener(new ComponentConfirmDialog.OnComponentConfirmDialogListener() {
            @Override
            public void onConfirm() {
                mPresenter.addBackList(mSessionId);
                MessageUmengAnalytics.Message_PrivateMessageBlock();
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.showDialog();
    }

    private void addFragment(Intent extraIntent) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Bundle extras = extraIntent.getExtras();
        // The session type is added to the launching extras, so the fragment receives the account,
        // nickname, entry and type in one bundle.
        extras.putSerializable("type", SessionTypeEnum.P2P);

        mMessageFragment = new MessageFragment();
        mMessageFragment.setArguments(extras);

        // replace discards whatever fragment holds the container, which is how onNewIntent swaps
        // sessions without stacking fragments.
        transaction.replace(R.id.fl_container, mMessageFragment);
        try {
            // commitAllowingStateLoss lets the swap go through even after the state has been
            // saved, for example when a new intent arrives while the screen is in the background;
            // any other exception is printed and the old fragment stays.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.p2p_messsage_menu, menu);
        // All seven items share group 0 and order 100, so they keep the order in which they are
        // added; their ids are the MenuIds constants that the toolbar listener matches.
        menu.add(0, MenuIds.HOMEPAGE, 100, FrameworksStringUtils.getInstance().getString(R.string.menu_homepage));
        menu.add(0, MenuIds.BLOCK, 100, FrameworksStringUtils.getInstance().getString(R.string.menu_block));
        menu.add(0, MenuIds.UNBLOCK, 100, FrameworksStringUtils.getInstance().getString(R.string.menu_unblock));
        menu.add(0, MenuIds.CLEAR_CHATTING_HISTORY, 100, FrameworksStringUtils.getInstance().getString(R.string.menu_clear_chatting_history));
        menu.add(0, MenuIds.FB_PAGE, 100, FrameworksStringUtils.getInstance().getString(R.string.menu_fb_page));
        menu.add(0, MenuIds.REPORT, 100, FrameworksStringUtils.getInstance().getString(R.string.menu_report));
        menu.add(0, MenuIds.CANCEL, 100, FrameworksStringUtils.getInstance().getString(R.string.menu_cancel));

        return true;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (menu != null) {
            // Analytics event for each time the overflow menu opens.
            MessageUmengAnalytics.Message_EnterPrivateMessageMore();
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs before each display, so it reflects a block or unblock made since the menu was last
        // shown; official accounts lose block, unblock and report, and the other items stay
        // visible in both cases.
        if (isOfficalAccount) {
            menu.findItem(MenuIds.BLOCK).setVisible(false);
            menu.findItem(MenuIds.UNBLOCK).setVisible(false);
            menu.findItem(MenuIds.REPORT).setVisible(false);
        } else {
            menu.findItem(MenuIds.REPORT).setVisible(true);
            // The synchronous black list query makes exactly one of block and unblock visible for
            // a normal account.
            if (mPresenter.isInBackList(mSessionId)) {
                menu.findItem(MenuIds.BLOCK).setVisible(false);
                menu.findItem(MenuIds.UNBLOCK).setVisible(true);
            } else {
                menu.findItem(MenuIds.BLOCK).setVisible(true);
                menu.findItem(MenuIds.UNBLOCK).setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    protected void onDestroyByFrameworks() {
        super.onDestroyByFrameworks();
        // Undoes the registrations made in onCreateByFrameworks; release disposes any profile
        // request still running, so no callback arrives after destroy.
        NimUIKit.setSessionListener(null);
        mLocalBroadcastManager.unregisterReceiver(mLogoutReceiver);
        mPresenter.release();
    }


    private void requestBuddyInfo() {
        // An intent nickname wins; only when it is null or empty is the display name looked up
        // from the account id.
        if (TextUtils.isEmpty(mNickName)) {
            mTitle = UserInfoHelper.getUserTitleName(mSessionId, SessionTypeEnum.P2P);
        } else {
            mTitle = mNickName;
        }

        setTitle(mTitle);
    }

    @Override
    public void followedUser() {
        mFollowHintRl.setVisibility(View.GONE);
        isFollowed = true;
    }

    @Override
    public void unFollowedUser() {
        // The refresh and input-panel calls run only when the hint goes from hidden to visible, so
        // repeated unfollowed reports do not refresh the list again.
        if (mFollowHintRl.getVisibility() == View.GONE) {
            mFollowHintRl.setVisibility(View.VISIBLE);
            mMessageFragment.refreshMessageList();
            mMessageFragment.onInputPanelExpand();
        }
        isFollowed = false;
    }

    /**
     * Hides the hint and records the followed state reported in onStop analytics.
     */
    @Override
    public void doFollowSuccess() {
        mFollowHintRl.setVisibility(View.GONE);
        isFollowed = true;
    }

    @Override
    public void doFollowFailed() {
        // Re-shows the hint so the user can retry; isFollowed is left as it was.
        mFollowHintRl.setVisibility(View.VISIBLE);
    }


    @Override
    public void addBackListSuccess() {

    }

    @Override
    public void addBackListFailed(String errorMsg) {
        InstaToast instaToast = new InstaToast();
        instaToast.setInfoText(FrameworksStringUtils.getInstance().getString(R.string.failed_block, mTitle));
        showToast(instaToast);
    }

    @Override
    public void removeBackListSuccess() {

    }

    @Override
    public void removeBackListFailed(String errorMsg) {
        InstaToast instaToast = new InstaToast();
        instaToast.setInfoText(FrameworksStringUtils.getInstance().getString(R.string.failed_unblock, mTitle));
        showToast(instaToast);
    }

    @Override
    public void clearHistorySuccess() {
        // Tells the message list panels to drop the messages already shown for this session.
        MessageListPanelHelper.getInstance().notifyClearMessages(mSessionId);
    }

    @Override
    public void clearHistoryFailed(String errorMsg) {

    }

    @Override
    public void showToast(String msg) {
        InstaToast instaToast = new InstaToast();
        instaToast.setInfoText(msg);
        showToast(instaToast);
    }

    @Override
    public void openBrowser(String url) {
        FrameworksSystemUtils.openBrowser(this, true, url);
    }

    @Override
    public void onAvatarClicked(Context context, IMMessage message) {

        // An incoming message opens the peer's page from the loaded profile; an outgoing one opens
        // the signed-in user's page, but only while logged in; a null message is ignored.
        if (message != null && message.getDirect() == MsgDirectionEnum.In) {
            mPresenter.openUserHomePage(mPresenter.getFromUserID(), mPresenter.getFromUserName());
            MessageUmengAnalytics.Message_EnterProfilepage(MessageAnalyticsUtil.AVATAR_ENTRY);
        } else if (message != null && message.getDirect() == MsgDirectionEnum.Out) {
            if (MessageManager.getInstance().getDependency().hasLogin()) {
                mPresenter.openUserHomePage(MessageManager.getInstance().getDependency().getLoginId(), MessageManager.getInstance().getDependency().getLoginName());
            }
        }

    }

    @Override
    public void onAvatarLongClicked(Context context, IMMessage message) {

    }

    /**
     * Registered for IMManager.LOGOUT_ACTION only, so any logout broadcast closes this screen.
     */
    private BroadcastReceiver mLogoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };


    /**
     * Item ids shared by onCreateOptionsMenu, onPrepareOptionsMenu and the toolbar click listener.
     */
    interface MenuIds {
        int CLEAR_CHATTING_HISTORY = 1;
        int BLOCK = 2;
        int REPORT = 3;
        int HOMEPAGE = 4;
        int UNBLOCK = 5;
        int CANCEL = 6;
        int FB_PAGE = 7;
    }


}
