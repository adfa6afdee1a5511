/*
 * Hosts four tab fragments (community, album, creative, setting) in one container and switches
 * between them by hiding the current fragment and adding or showing the chosen one, with the tab
 * bar selection kept in step. Intent extras set by launch can pick a tab, start the capture
 * tutorial or open a URL in a browser; they are handled on create and again on each new intent.
 * EventBus subscribers react to camera status and setting events by refreshing the setting tab red
 * dot, showing firmware or app upgrade dialogs, and switching to the album when a camera becomes
 * ready. The album fragment is built only when first needed, and its full-screen callback hides or
 * shows the bottom bar.
 */
package com.melsatra.insta360go.app;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.melsatra.insta360.account.model.LoginUser;
import com.melsatra.insta360.album.IAlbumApi;
import com.melsatra.insta360.album.mvp.group.AlbumFragment;
import com.melsatra.insta360.community.ICommunityApi;
import com.melsatra.insta360.editor.Editor;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.camera.BaseCamera;
import com.melsatra.insta360.frameworks.camera.CameraManager;
import com.melsatra.insta360.frameworks.event.CameraStatusChangedEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.repository.IWorkRepository;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.ui.widget.MainTabItem;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360go.R;
import com.melsatra.insta360go.camera.GoCameraDetector;
import com.melsatra.insta360go.camera.ui.GoCaptureTutorialActivity;
import com.melsatra.insta360go.creative.CreativeFragment;
import com.melsatra.insta360go.event.GoCheckDialogEvent;
import com.melsatra.insta360.frameworks.event.SettingUpdateEvent;
import com.melsatra.insta360go.setting.SettingFragment;
import com.melsatra.insta360go.utils.AppVersionUtils;
import com.melsatra.insta360go.utils.BleRemoteFirmwareVersionUtils;
import com.melsatra.insta360go.utils.DialogUtils;
import com.melsatra.insta360go.utils.FirmwareVersionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends FrameworksActivity implements View.OnClickListener {

    /**
     * Extra keys read by switchToTabIfNeeded, startActivityIfNeeded and openBrowserIfNeeded; the
     * tab and start values travel as Serializable enums.
     */
    public static final String MAIN_ACTIVITY_SWITCH_TO_TAB = "main_activity_switch_to_tab";
    public static final String MAIN_ACTIVITY_START_ACTIVITY = "main_activity_start_activity";
    public static final String MAIN_ACTIVITY_BROWSER_OPEN_URL = "main_activity_browser_open_url";
    private static final Logger sLogger = Logger.getLogger(MainActivity.class);
    /**
     * Window in milliseconds for the second back press: a press at 10000 warns, a press at 12500
     * (2500 later) finishes, while one at 14000 (4000 later) would only warn again.
     */
    private static final long DOUBLE_PRESS_BACK_INTERVAL = 3000;
    /**
     * Starting at 0 means the first back press always takes the warning branch, since the current
     * time minus 0 far exceeds the interval.
     */
    private long mLastPressBackTime = 0;

    private MainTabItem mExploreItem;
    private MainTabItem mAlbumItem;
    private MainTabItem mCreativeItem;
    private MainTabItem mSettingItem;
    private ImageView mCaptureBtn;

    /**
     * Set on the first focus gain so the USB connection toast is considered at most once per
     * activity instance.
     */
    private boolean mIsInit = false;

    private FrameworksFragment mCommunityFragment;
    private FrameworksFragment mAlbumFragment;
    private FrameworksFragment mSettingFragment;
    private FrameworksFragment mCreativeFragment;
    /**
     * The fragment now shown; displayFragment and updateTabUIState compare it by identity with the
     * four tab fields, and mAlbumFragment stays null until first requested.
     */
    private FrameworksFragment mCurrentFragment;

    /**
     * Any of the three arguments may be null; a null extra makes the matching handler do nothing.
     */
    public static void launch(Context context, TabType tabType, StartActivity startActivityType, String browserOpenUrl) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(MAIN_ACTIVITY_SWITCH_TO_TAB, tabType);
        intent.putExtra(MAIN_ACTIVITY_START_ACTIVITY, startActivityType);
        intent.putExtra(MAIN_ACTIVITY_BROWSER_OPEN_URL, browserOpenUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateBefore(@Nullable Bundle savedInstanceState) {
        // The superclass receives an emptied bundle, so no saved state is passed on, and the tab
        // fragments are built again in initView.
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreateBefore(savedInstanceState);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);

        // The light status bar flag exists only from API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.activity_main);
        // findViewByIds must run before initView, which uses the tab views; both must precede the
        // intent handlers, which display fragments created in initView.
        findViewByIds();
        initView();

        // Runs after initView has shown the community tab, so a requested tab replaces that
        // default.
        switchToTabIfNeeded();
        startActivityIfNeeded();
        openBrowserIfNeeded();

        // With a camera attached through the adapter the camera is opened over USB, and if the
        // phone is also on the camera's Wi-Fi access point that Wi-Fi link is dropped.
        if (GoCameraDetector.isConnectCameraWithAdapter()) {
            CameraManager.getInstance().tryOpenCamera(BaseCamera.ConnectType.USB);
            if (GoCameraDetector.isConnectCameraWithWifiAP()) {
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                wifiManager.disconnect();
            }
        }

        // 检测教程是否有更新
        ApiFactory.getInstance().getTutorialApi().checkNew();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume unlocks AI identify and restarts identification; onPause stops it again with
        // the "gallery" tag.
        Editor.getInstance().getDependency().unLockAiIdentify();
        GoApplication.getInstance().startIdentify();
        checkDialog();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes the three handlers below read the new extras instead
        // of those of the launching intent.
        setIntent(intent);
        switchToTabIfNeeded();
        startActivityIfNeeded();
        openBrowserIfNeeded();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!mIsInit && hasFocus) {
            mIsInit = true;
            // The flag is reset after use, so the USB toast appears once per splash plug-in.
            if (GoApplication.getInstance().mIsCameraPluginWhenSplash) {
                GoApplication.getInstance().mIsCameraPluginWhenSplash = false;
                showToast(new InstaToast().setInfoText(R.string.usb_connect));
            }
        }
    }

    /**
     * 生成相册 fragment
     */
    public FrameworksFragment createAlbumFragment() {
        // Phone storage shows REMAIN and STAR content, camera storage shows ALL; the fragment also
        // gets share limits of 9 and 2 and the callback that hides or shows the bottom bar.
        HashMap<IWorkRepository.Location, List<IWorkRepository.Type>> validStorageLocationAndContents = new HashMap<>();
        List<IWorkRepository.Type> validPhoneStorageContents = new ArrayList<>();
        validPhoneStorageContents.add(IWorkRepository.Type.REMAIN);
        validPhoneStorageContents.add(IWorkRepository.Type.STAR);
        List<IWorkRepository.Type> validSdCardStorageContents = new ArrayList<>();
        validSdCardStorageContents.add(IWorkRepository.Type.ALL);
        validStorageLocationAndContents.put(IWorkRepository.Location.PHONE, validPhoneStorageContents);
        validStorageLocationAndContents.put(IWorkRepository.Location.CAMERA, validSdCardStorageContents);
        return ApiFactory.getInstance().getAlbumApi().getAlbumFragment(SHARE_ALBUM_ITEM_MAX, SHARE_ALBUM_ITEM_MIN, true, validStorageLocationAndContents, mAlbumPageFullScreenCallback);
    }

    /**
     * 打开对应tab
     */
    private void switchToTabIfNeeded() {
        // This extra stays on the intent after use, unlike the other two extras.
        TabType switchToTabType = (TabType) getIntent().getSerializableExtra(MAIN_ACTIVITY_SWITCH_TO_TAB);
        if (switchToTabType != null) {
            switch (switchToTabType) {
                case COMMUNITY:
                    displayFragment(mCommunityFragment);
                    break;
                case ALBUM:
                    if (mAlbumFragment == null) {
                        mAlbumFragment = createAlbumFragment();
                    }
                    displayFragment(mAlbumFragment);
                    break;
                case CREATIVE:
                    displayFragment(mCreativeFragment);
                    break;
                case SETTING:
                    displayFragment(mSettingFragment);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 打开对应activity
     */
    private void startActivityIfNeeded() {
        StartActivity startActivity = (StartActivity) getIntent().getSerializableExtra(MAIN_ACTIVITY_START_ACTIVITY);
        if (startActivity != null) {
            switch (startActivity) {
                case CAPTURE:
                    GoCaptureTutorialActivity.launch(this);
                    break;
                default:
                    break;
            }
            // Clearing the extra means a later pass over the same intent does not launch the
            // tutorial again.
            getIntent().putExtra(MAIN_ACTIVITY_START_ACTIVITY, (Serializable) null);
        }
    }

    /**
     * 用浏览器打开对应url
     */
    private void openBrowserIfNeeded() {
        String browserOpenUrl = getIntent().getStringExtra(MAIN_ACTIVITY_BROWSER_OPEN_URL);
        // A null or empty URL is skipped; the extra is cleared in either case.
        if (!TextUtils.isEmpty(browserOpenUrl)) {
            FrameworksSystemUtils.openBrowser(this, false, browserOpenUrl);
        }
        getIntent().putExtra(MAIN_ACTIVITY_BROWSER_OPEN_URL, (Serializable) null);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never pops the fragment back stack; it either warns or
        // finishes the activity.
        if (System.currentTimeMillis() - mLastPressBackTime > DOUBLE_PRESS_BACK_INTERVAL) {
            mLastPressBackTime = System.currentTimeMillis();
            showToast(new InstaToast().setInfoText(R.string.exit_app).setType(InstaToast.Type.Warn));
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the capture button is handled; any other id falls through with no effect.
        if (v == null) {
            sLogger.e("onclick Error : view is null");
            return;
        }
        switch (v.getId()) {
            case R.id.main_capture:
                onCaptureClick();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroyByFrameworks() {
        super.onDestroyByFrameworks();
        // Counterpart of the registration in initView, so the community API no longer holds this
        // activity's callback.
        ApiFactory.getInstance().getTutorialApi().setNotificationListener(null);

        ApiFactory.getInstance().getCommunityApi().unRegisterNotificationCountCallback(mNotificationCountCallback);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops identification under the "gallery" tag, matching the restart in onResume.
        ApiFactory.getInstance().getEditorApi().stopIdentifyIfNeed("gallery");
    }

    /**
     * Called by the community API when its notification count changes, to refresh the explore tab
     * red dot.
     */
    private ICommunityApi.IOnNotificationCountCallback mNotificationCountCallback = () ->
            updateCommunityRedDot();

    private void findViewByIds() {
        mExploreItem = findViewById(R.id.main_tab_explore);
        mAlbumItem = findViewById(R.id.main_tab_album);
        mCreativeItem = findViewById(R.id.main_tab_creative);
        mSettingItem = findViewById(R.id.main_tab_setting);
        mCaptureBtn = findViewById(R.id.main_capture);
    }

    private void initView() {
        mExploreItem.setText(FrameworksStringUtils.getInstance().getString(R.string.main_tab_explore));
        mAlbumItem.setText(FrameworksStringUtils.getInstance().getString(R.string.main_tab_abnum));
        mCreativeItem.setText(FrameworksStringUtils.getInstance().getString(R.string.main_tab_creative));
        mSettingItem.setText(FrameworksStringUtils.getInstance().getString(R.string.main_tab_setting));

        mExploreItem.setOnClickListener(mTabClickListener);
        mAlbumItem.setOnClickListener(mTabClickListener);
        mCreativeItem.setOnClickListener(mTabClickListener);
        mSettingItem.setOnClickListener(mTabClickListener);
        mCaptureBtn.setOnClickListener(this::onClick);

        // Explore starts selected; displayFragment below also recomputes every tab's selection.
        mExploreItem.setSelect(true);
        // The album fragment is not built here but on first use, by a tab tap, an ALBUM intent or
        // a ready camera.
        mCommunityFragment = ApiFactory.getInstance().getCommunityApi().getCommunityFragment();
        mSettingFragment = new SettingFragment();
        mCreativeFragment = new CreativeFragment();

        ApiFactory.getInstance().getCommunityApi().registerNotificationCountCallback(mNotificationCountCallback);

        updateSettingRedDot();
        displayFragment(mCommunityFragment);
    }

    /**
     * Field initializers run before onCreate, so this listener is already set when initView
     * attaches it.
     */
    private View.OnClickListener mTabClickListener = this::onTabClicked;

    private void onTabClicked(View v) {
        switch (v.getId()) {
            case R.id.main_tab_explore: {
                // Tapping the explore tab while it is shown scrolls the community page to the top
                // and refreshes it instead.
                if (mCurrentFragment != mCommunityFragment) {
                    displayFragment(mCommunityFragment);
                } else {
                    ApiFactory.getInstance().getCommunityApi().communityFragmentScrollToTopAndRefresh();
                }
                break;
            }
            case R.id.main_tab_album: {
                if (mAlbumFragment == null) {
                    mAlbumFragment = createAlbumFragment();
                }
                displayFragment(mAlbumFragment);
                // Counted on every album tap, even when the album is already shown.
                ApiFactory.getInstance().getAlbumApi().countAlbumPageEnter();
                break;
            }
            case R.id.main_tab_creative: {
                // Tapping the creative tab while it is shown refreshes the current tutorial.
                if (mCurrentFragment != mCreativeFragment) {
                    displayFragment(mCreativeFragment);
                } else {
                    ApiFactory.getInstance().getTutorialApi().refreshCurrentTutorial();
                }
                break;
            }
            case R.id.main_tab_setting:
                displayFragment(mSettingFragment);
                ((SettingFragment) mSettingFragment).updateUI();
                break;
            default:
                break;
        }
    }

    private void displayFragment(FrameworksFragment fragment) {
        // Nothing happens for a null fragment or the one already shown, so repeated selections
        // create no transaction.
        if (fragment == null || (mCurrentFragment != null && fragment == mCurrentFragment)) {
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mCurrentFragment != null) {
            // The old fragment is hidden, not removed, so each tab keeps its state between
            // switches.
            transaction.hide(mCurrentFragment);
        }
        // First display adds and back-stacks the fragment, later ones only show it: community,
        // album, community gives add community; hide community and add album; hide album and show
        // community.
        if (!fragment.isAdded()) {
            transaction.add(R.id.main_fragment_container, fragment);
            transaction.addToBackStack(null);
        } else {
            transaction.show(fragment);
        }
        transaction.commit();
        // The field is set right after commit, so the tab bar reflects the new fragment at once.
        mCurrentFragment = fragment;
        updateTabUIState();
    }

    private void updateTabUIState() {
        mExploreItem.setSelect(mCurrentFragment == mCommunityFragment);
        mAlbumItem.setSelect(mCurrentFragment == mAlbumFragment);
        mCreativeItem.setSelect(mCurrentFragment == mCreativeFragment);
        mSettingItem.setSelect(mCurrentFragment == mSettingFragment);
    }

    private void onCaptureClick() {
        GoCaptureTutorialActivity.launch(this);
    }

    /**
     * 隐藏 tab栏等
     */
    private void hideBottomBar() {
        // Used by the album full-screen callback so the album can take the whole screen.
        mCaptureBtn.setVisibility(View.GONE);
        mExploreItem.setVisibility(View.GONE);
        mAlbumItem.setVisibility(View.GONE);
        mCreativeItem.setVisibility(View.GONE);
        mSettingItem.setVisibility(View.GONE);
    }

    private void showBottomBar() {
        mCaptureBtn.setVisibility(View.VISIBLE);
        mExploreItem.setVisibility(View.VISIBLE);
        mAlbumItem.setVisibility(View.VISIBLE);
        mCreativeItem.setVisibility(View.VISIBLE);
        mSettingItem.setVisibility(View.VISIBLE);
    }

    /**
     * 更新社区页面的tab它的红点
     */
    private void updateCommunityRedDot() {
        // 社区首页 tab 处的红点显示通知未读数量和私信未读消息总数
        LoginUser loginUser = LoginUser.getInstance();
        // No logged-in user hides the dot; otherwise notification plus message unread counts
        // decide it, e.g. 0 + 3 shows it, 0 + 0 hides it.
        if (loginUser == null) {
            mExploreItem.setRedDotVisibility(View.GONE);
        } else if (mExploreItem != null) {
            int unReadNotificationCount = ApiFactory.getInstance().getCommunityApi().getUnReadNotificationCount();
            int messageCount = ApiFactory.getInstance().getMessageApi().getTotalUnReadCount();
            mExploreItem.setRedDotVisibility((unReadNotificationCount + messageCount) == 0 ? View.GONE : View.VISIBLE);
        }
    }


    /**
     * 更新设置页面的tab它的红点
     */
    private void updateSettingRedDot() {
        // Shown when any check finds something newer: app version, firmware of the primary active
        // camera, or BLE remote firmware, tested in that order with short-circuit.
        int visibility = AppVersionUtils.hasLaterAppVersion() || FirmwareVersionUtils.hasLaterFirmwareVersion(CameraManager.getInstance().getPrimaryActiveCamera(true))
                || BleRemoteFirmwareVersionUtils.hasLaterFirmwareVersion() ? View.VISIBLE : View.GONE;
        mSettingItem.setRedDotVisibility(visibility);
    }

    /**
     * 检测弹窗状态
     */
    public void checkDialog() {
        // The firmware dialog takes priority; the app upgrade dialog is only considered when none
        // was shown, so one call shows at most one dialog.
        if (checkFirmwareUpgradeDialog()) {
            return;
        }

        if (AppVersionUtils.isNeedShowAppUpgradeDialog()) {
            DialogUtils.showAppUpgradeDialog(this, true);
            return;
        }
    }

    /**
     * 检测是否展示相机升级弹窗
     */
    private boolean checkFirmwareUpgradeDialog() {
        // Returns whether the dialog was shown, letting checkDialog skip the app upgrade check.
        boolean flag = FirmwareVersionUtils.isNeedShowFirmwareDialog(CameraManager.getInstance().getPrimaryActiveCamera(false));
        if (flag) {
            DialogUtils.showFirmwareUpgradeDialog(this, null);
        }
        return flag;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded only while the setting fragment is the one shown.
        if (mCurrentFragment instanceof SettingFragment) {
            mCurrentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Delivered on the main thread, so the dialog check can touch the UI directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoCheckDialogEvent(GoCheckDialogEvent event) {
        checkDialog();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the album or setting fragment only when it is shown; for the setting
        // fragment the red dot is refreshed first.
        if (mCurrentFragment instanceof AlbumFragment) {
            mCurrentFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (mCurrentFragment instanceof SettingFragment) {
            updateSettingRedDot();
            mCurrentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangedEvent(CameraStatusChangedEvent event) {
        // Only events with id -1000 are handled; any other id returns at once.
        if (event.getEventId() != -1000) {
            return;
        }
        switch (event.getBaseCamera().getCameraStatus()) {
            // A camera becoming READY refreshes the red dot, and in the foreground also checks the
            // firmware dialog and switches to the album, building it if needed.
            case READY:
                updateSettingRedDot();
                if (isActivityForeground()) {
                    checkFirmwareUpgradeDialog();
                    if (mAlbumFragment == null) {
                        mAlbumFragment = createAlbumFragment();
                    }
                    displayFragment(mAlbumFragment);
                }
                break;
            default:
                // Other statuses refresh the red dot only when the camera just left READY, e.g.
                // READY to another status.
                if (event.getOldCameraStatus() == BaseCamera.CameraStatus.READY) {
                    updateSettingRedDot();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSettingUpdateEvent(SettingUpdateEvent event) {
        // Only id -122 refreshes the setting red dot; other setting events are ignored.
        if (event.getEventId() != -122) {
            return;
        }
        updateSettingRedDot();
    }

    /**
     * Upper and lower share selection limits passed to the album fragment.
     */
    private static final int SHARE_ALBUM_ITEM_MAX = 9;
    private static final int SHARE_ALBUM_ITEM_MIN = 2;

    /**
     * Passed to the album fragment in createAlbumFragment, which toggles the bottom bar through
     * it.
     */
    private IAlbumApi.AlbumPageFullScreenCallback mAlbumPageFullScreenCallback = new IAlbumApi.AlbumPageFullScreenCallback() {
        @Override
        public void enterFullScreen() {
            hideBottomBar();
        }

        @Override
        public void leaveFullScreen() {
            showBottomBar();
        }
    };

    /**
     * Values handled by startActivityIfNeeded; CAPTURE launches the capture tutorial.
     */
    public enum StartActivity {
        CAPTURE,
    }

    /**
     * Values handled by switchToTabIfNeeded, one per tab fragment.
     */
    public enum TabType {
        /**
         * 故事tab
         */
        COMMUNITY,
        /**
         * 相册tab
         */
        ALBUM,
        /**
         * 学院tab
         */
        CREATIVE,
        /**
         * 设置tab
         */
        SETTING,
    }
}
