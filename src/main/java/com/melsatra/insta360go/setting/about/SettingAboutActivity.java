/*
 * Builds the About settings screen: a header with a logo and a customer-service button, and a list
 * of about rows shown through SettingAboutAdapter. The rows are camera serial, firmware version,
 * app version, purchase and social links. onCreateByFrameworks reads the primary active camera
 * into mBaseCamera first, because the serial and firmware rows take their values from it while the
 * list is built. Those two rows are kept in fields so a camera status event can refresh them in
 * place and redraw the list. The firmware upgrade dialog is checked on each resume, and after
 * camera changes while the screen is in the foreground.
 */
package com.melsatra.insta360go.setting.about;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.camera.BaseCamera;
import com.melsatra.insta360.frameworks.camera.CameraManager;
import com.melsatra.insta360.frameworks.event.CameraStatusChangedEvent;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360go.R;
import com.melsatra.insta360go.analytics.GoUmengAnalytics;
import com.melsatra.insta360go.app.GoApplication;
import com.melsatra.insta360go.app.WebviewActivity;
import com.melsatra.insta360go.setting.item.AboutSettingItem;
import com.melsatra.insta360go.setting.item.SettingItem;
import com.melsatra.insta360go.statistic.setting.SettingUmengAnalystic;
import com.melsatra.insta360go.utils.AppVersionUtils;
import com.melsatra.insta360go.utils.DialogUtils;
import com.melsatra.insta360go.utils.FirmwareVersionUtils;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * App关于的页面
 */
public class SettingAboutActivity extends FrameworksActivity {

    private static final String TAG = SettingAboutActivity.class.getSimpleName();
    private ImageView mHeadLogo;
    private HeaderBar mHeaderBar;
    private RecyclerView mAboutList;
    private SettingAboutAdapter mAdapter;
    private ImageView mBtnCustomService;
    private TextView mTvAboutTitle;
    private BaseCamera mBaseCamera;

    private AboutSettingItem mSerialItem;
    private AboutSettingItem mFirmwareVersionItem;

    /**
     * 最近三次点击Logo的时间
     */
    long[] mHits = new long[3];

    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SettingAboutActivity.class);
        context.startActivity(intent);
    }

    /**
     * The caller receives onActivityResult with requestCode, but nothing in this activity calls
     * setResult, so the result carries no data from this screen.
     */
    public static void launchForResult(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, SettingAboutActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);

        setContentView(R.layout.activity_setting_about);
        // This must run before initRecyclerView, because getItemList reads mBaseCamera; a null
        // camera makes the serial and firmware rows show the not-connected text.
        mBaseCamera = CameraManager.getInstance().getPrimaryActiveCamera(true);
        initView();
        initRecyclerView();
        // The Intercom user is registered here and logged out in onDestroyByFrameworks, so the
        // messenger session lasts as long as this screen.
        Intercom.client().registerUnidentifiedUser();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every return to the foreground, so the upgrade dialog can appear again on
        // each resume for as long as the check still holds.
        checkFirmwareDialog();
    }

    @Override
    protected void onDestroyByFrameworks() {

        Intercom.client().logout();
        super.onDestroyByFrameworks();
    }

    private void initView() {
        mHeadLogo = (ImageView) findViewById(R.id.setting_about_head_logo);
        mHeaderBar = (HeaderBar) findViewById(R.id.setting_about_headerBar);
        mAboutList = (RecyclerView) findViewById(R.id.setting_about_list);
        mBtnCustomService = (ImageView) findViewById(R.id.setting_btn_custom_service);
        mTvAboutTitle = (TextView) findViewById(R.id.setting_about_title);

        mTvAboutTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_about_title));

        //多击复制UID到剪贴板
        mHeadLogo.setOnClickListener(view -> {
            // mHits is a sliding window of the last three tap times: the older two shift left and
            // the new time goes last. Taps at 1000, 1200 and 1400 ms give 1400 - 1000 = 400, which
            // is at most 500, so three taps within half a second copy the id.
            System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
            mHits[mHits.length - 1] = SystemClock.uptimeMillis();
            if (mHits[mHits.length - 1] - mHits[0] <= 500) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The copied text is the app's local id from the frameworks config, not a camera
                // value.
                cmb.setPrimaryClip(ClipData.newPlainText("Label", GoApplication.getInstance().getFrameworksConfig().getAppLocalId()));
                Toast.makeText(this, FrameworksStringUtils.getInstance().getString(R.string.setting_uid_copy_to_clipboard), Toast.LENGTH_SHORT).show();
                // Clearing the window makes a fourth quick tap start a new count instead of
                // copying again.
                mHits = new long[3];
            }
        });
        mBtnCustomService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intercom.client().displayMessenger();
                GoUmengAnalytics.countSeverEchat();
            }
        });
    }

    private void initRecyclerView() {
        mAdapter = new SettingAboutAdapter(this);
        mAdapter.setDataList(getItemList());
        mAboutList.setLayoutManager(new LinearLayoutManager(this));
        mAboutList.setAdapter(mAdapter);
    }

    /**
     * The order added here is the display order. The serial and firmware items are kept in fields
     * because updateCameraStatusChangeUI changes those same objects later; the other rows are
     * built once and never updated.
     */
    private List<SettingItem> getItemList() {
        List<SettingItem> settingItems = new ArrayList<>();

        mSerialItem = getSerialItem();
        settingItems.add(mSerialItem);

        mFirmwareVersionItem = getFirmwareVersionItem();
        settingItems.add(mFirmwareVersionItem);

        settingItems.add(getAppVersionItem());

        settingItems.add(getPurchaseItem());

        settingItems.add(getFacebookItem());
        settingItems.add(getInstagramItem());
        settingItems.add(getWechatItem());

        return settingItems;
    }

    /**
     * 官方微信
     */
    private AboutSettingItem getWechatItem() {
        AboutSettingItem item = new AboutSettingItem();

        item.setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting_about_item_title_official_wechat));
        item.setShowArrow(true);
        item.setOnItemClickListener(new SettingItem.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                SettingAboutWechatActivity.launch(SettingAboutActivity.this);
            }
        });

        return item;
    }

    /**
     * get facebook item
     */
    private AboutSettingItem getFacebookItem() {
        AboutSettingItem item = new AboutSettingItem();
        item.setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting_about_item_title_facebook));
        item.setShowArrow(true);
        item.setShowArrow(true);
        item.setOnItemClickListener(position -> WebviewActivity.launch(SettingAboutActivity.this, "https://www.facebook.example/camerabrand/"));
        return item;
    }

    /**
     * Ins
     */
    private AboutSettingItem getInstagramItem() {
        AboutSettingItem item = new AboutSettingItem();
        item.setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting_about_item_title_instagram));
        item.setShowArrow(true);
        item.setShowArrow(true);
        item.setOnItemClickListener(position -> WebviewActivity.launch(SettingAboutActivity.this, "https://www.instagram.example/camerabrand/"));
        return item;
    }

    private AboutSettingItem getPurchaseItem() {
        AboutSettingItem item = new AboutSettingItem();
        item.setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting_about_item_title_buy_insta_go));
        item.setShowArrow(true);
        item.setOnItemClickListener(position -> {
            SettingUmengAnalystic.settingPurchase();
            WebviewActivity.launch(this, "https://store.camerabrand.example/product/go?utm_source=app_go&utm_medium=inactive");
        });
        return item;
    }

    /**
     * 获取APP版本信息
     */
    private AboutSettingItem getAppVersionItem() {
        AboutSettingItem item = new AboutSettingItem();
        item.setTitle(FrameworksStringUtils.getInstance().getString(R.string.app_update));
        item.setValue(FrameworksSystemUtils.getAppVersionName());
        // The arrow and red dot reflect the update check at build time only. The click handler
        // checks again, so tapping a row that has no update only records the analytics count.
        item.setShowArrow(AppVersionUtils.hasLaterAppVersion());
        item.setShowRedDot(AppVersionUtils.hasLaterAppVersion());
        item.setOnItemClickListener(position -> {
            GoUmengAnalytics.countAboutPageAppUpdate();
            if (AppVersionUtils.hasLaterAppVersion()) {
                SettingUmengAnalystic.settingDoAppUpgrade();
                DialogUtils.showAppUpgradeDialog(SettingAboutActivity.this, false);
                // This rebinds every row after the dialog opens; the item flags themselves are not
                // recomputed here.
                mAdapter.notifyDataSetChanged();
            }
        });
        return item;
    }

    /**
     * 获取设备固件版本信息
     */
    private AboutSettingItem getFirmwareVersionItem() {
        AboutSettingItem item = new AboutSettingItem();
        item.setTitle(FrameworksStringUtils.getInstance().getString(R.string.firmware_update));
        // This fills the value, arrow and red dot; the arrow set on the next line repeats the same
        // check.
        updateFirmwareItem(item);
        item.setShowArrow(FirmwareVersionUtils.hasLaterFirmwareVersion(mBaseCamera));
        item.setOnItemClickListener(position -> {
            GoUmengAnalytics.countAboutPageFirmwareUpdate();
            // The check runs again at click time against the current mBaseCamera, which
            // onCameraStatusChangeEvent may have replaced.
            if (FirmwareVersionUtils.hasLaterFirmwareVersion(mBaseCamera)) {
                DialogUtils.showFirmwareUpgradeDialog(SettingAboutActivity.this, null);
                mAdapter.notifyDataSetChanged();
            }
        });
        return item;
    }

    private void updateFirmwareItem(AboutSettingItem item) {
        // Both branches set the arrow and red dot from the same update check on mBaseCamera, which
        // is called even when the camera is null. Only the value text differs: the firmware
        // version or the not-connected text.
        if (isCameraReady()) {
            item.setValue(mBaseCamera.getFWVersion());
            item.setShowArrow(FirmwareVersionUtils.hasLaterFirmwareVersion(mBaseCamera));
            item.setShowRedDot(FirmwareVersionUtils.hasLaterFirmwareVersion(mBaseCamera));
        } else {
            item.setValue(FrameworksStringUtils.getInstance().getString(R.string.connet_left_text));
            item.setShowArrow(FirmwareVersionUtils.hasLaterFirmwareVersion(mBaseCamera));
            item.setShowRedDot(FirmwareVersionUtils.hasLaterFirmwareVersion(mBaseCamera));
        }
    }

    /**
     * A camera counts as ready whenever one is present; its connection state is not checked here.
     */
    private boolean isCameraReady() {
        return mBaseCamera != null;
    }

    private AboutSettingItem getSerialItem() {
        String title = FrameworksStringUtils.getInstance().getString(R.string.serial_title);
        AboutSettingItem item = new AboutSettingItem();
        item.setTitle(title);
        updateSerialItem(item);
        item.setShowArrow(false);

        return item;
    }

    private void updateSerialItem(AboutSettingItem item) {
        if (isCameraReady()) {
            item.setValue(mBaseCamera.getSerial());
        } else {
            item.setValue(FrameworksStringUtils.getInstance().getString(R.string.connet_left_text));
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangeEvent(CameraStatusChangedEvent event) {
        // Only events with id -1000 trigger a refresh; all others are ignored. The camera is
        // looked up again so the rows follow whichever camera is now primary, or null.
        if (event.getEventId() == -1000) {
            mBaseCamera = CameraManager.getInstance().getPrimaryActiveCamera(true);
            updateCameraStatusChangeUI();
        }
    }

    /**
     * This changes the two kept items in place; notifyDataSetChanged then rebinds every row so the
     * new values appear.
     */
    private void updateCameraStatusChangeUI() {
        updateFirmwareItem(mFirmwareVersionItem);
        updateSerialItem(mSerialItem);
        mAdapter.notifyDataSetChanged();
        // The dialog is shown only while the screen is visible. When the screen is in the
        // background, onResume runs the same check on return.
        if (isActivityForeground()) {
            checkFirmwareDialog();
        }
    }

    private void checkFirmwareDialog() {
        // FirmwareVersionUtils decides, from the current camera (which may be null), whether the
        // dialog is due.
        if (FirmwareVersionUtils.isNeedShowFirmwareDialog(mBaseCamera)) {
            DialogUtils.showFirmwareUpgradeDialog(this, null);
        }
    }

}
