/*
 * Builds and runs the settings screen. onViewCreated puts together an ordered list of SettingItem
 * rows and hands it to SettingAdapter, which shows it in a RecyclerView. The rows are group
 * headers, switches backed by shared preferences, rows that open other screens, and a footer with
 * agreement links. Camera rows first check that the primary camera is connected and ready; if it
 * is not, they start a connection attempt instead of opening their screen. The cache, about and
 * flicker rows are kept in fields, so updateUI can recompute them and redraw only their positions.
 * A location permission check comes before the remote firmware upgrade dialog.
 */
package com.melsatra.insta360go.setting;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.album.Album;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.camera.BaseCamera;
import com.melsatra.insta360.frameworks.camera.CameraManager;
import com.melsatra.insta360.frameworks.event.CameraStatusChangedEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.model.network.InstaApiError;
import com.melsatra.insta360.frameworks.model.network.InstaApiSubscriber;
import com.melsatra.insta360.frameworks.model.network.RxNetworkHelper;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360go.R;
import com.melsatra.insta360go.analytics.GoUmengAnalytics;
import com.melsatra.insta360go.app.ApiFactory;
import com.melsatra.insta360go.app.GoApplication;
import com.melsatra.insta360go.app.WebviewActivity;
import com.melsatra.insta360go.camera.connect.ConnectManager;
import com.melsatra.insta360.frameworks.event.SettingUpdateEvent;
import com.melsatra.insta360go.request.GoRequest;
import com.melsatra.insta360go.request.data.BleRemoteUpgradeResultData;
import com.melsatra.insta360go.request.data.UpdateWebPagesResultData;
import com.melsatra.insta360go.setting.about.SettingAboutActivity;
import com.melsatra.insta360go.setting.bleRemoteControl.BleRemoteUpgradeDialog;
import com.melsatra.insta360go.setting.cameraMoreOption.SettingCameraMoreOptionActivity;
import com.melsatra.insta360go.setting.developer.DeveloperActivity;
import com.melsatra.insta360go.setting.flickerReduction.FlickerReduction;
import com.melsatra.insta360go.setting.flickerReduction.FlickerReductionActivity;
import com.melsatra.insta360go.setting.gyrocalibration.SettingGyroCalibrationActivity;
import com.melsatra.insta360go.setting.item.CommonSettingItem;
import com.melsatra.insta360go.setting.item.FooterSettingItem;
import com.melsatra.insta360go.setting.item.GroupSettingItem;
import com.melsatra.insta360go.setting.item.SettingItem;
import com.melsatra.insta360go.setting.item.SharePreferenceSettingItem;
import com.melsatra.insta360go.setting.item.UserSettingItem;
import com.melsatra.insta360go.setting.language.SettingSelectionActivity;
import com.melsatra.insta360go.setting.storage.SettingMicroSDManagementActivity;
import com.melsatra.insta360go.utils.AppVersionUtils;
import com.melsatra.insta360go.utils.DialogUtils;
import com.melsatra.insta360go.utils.FirmwareVersionUtils;
import com.melsatra.insta360go.utils.GoAppConstants;
import com.melsatra.insta360go.utils.GoPathUtils;
import com.melsatra.insta360go.utils.GoSystemUtils;
import com.melsatra.insta360.frameworks.util.VersionUtils;

import io.intercom.android.sdk.Intercom;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingFragment extends FrameworksFragment {

    private static Logger sLogger = Logger.getLogger(SettingFragment.class);
    private static final String TAG_DIALOG_CLEAR_CACHE = "dialog_clear_cache";
    /**
     * Lowest firmware version that supports flicker reduction. The click handler and getFlicker
     * both compare the camera's version against it. A compare result of 1 is treated as the camera
     * being older.
     */
    private static final String FLICKER_REDUCTION_SUPPORT_FW = "0.4.25.6";

    /**
     * Both location permissions must be granted before the remote firmware upgrade dialog opens.
     * PERMISSIONS_REQUEST_CODE links the request to onRequestPermissionsResult.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };
    private static final int PERMISSIONS_REQUEST_CODE = 100;


    private RecyclerView mRecyclerView;
    private SettingAdapter mSettingAdapter;
    /**
     * These rows are kept by reference so updateUI can change them in place and find their
     * positions in mDataList. They stay null until getItemList runs from onViewCreated, which is
     * why updateUI checks each one.
     */
    private CommonSettingItem mCacheItem;
    private CommonSettingItem mAboutItem;
    private CommonSettingItem mCameraMoreOptionItem;
    private CommonSettingItem mFlickerReductionItem;

    /**
     * Request codes for the about and flicker screens. onActivityResult refreshes the rows for
     * either one, whatever the result code.
     */
    public static final int REQUEST_CODE_FOR_ABOUT_ACTIVITY = 10;
    private static final int REQUEST_CODE_FOR_SETTING_FLICKER_REDUCTION_ACTIVITY = 11;
    /**
     * The same list object given to the adapter, so indexOf on it gives the adapter position used
     * by notifyItemChanged.
     */
    private List<SettingItem> mDataList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        // The RecyclerView is only found here. Its layout manager and adapter are set in
        // onViewCreated.
        mRecyclerView = (RecyclerView) view.findViewById(R.id.setting_recycle);

        TextView title = (TextView) view.findViewById(R.id.setting_fragment_title_tv);
        title.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_title));

        // The service icon opens the Intercom messenger. onViewCreated registers an unidentified
        // user before the view can be tapped.
        view.findViewById(R.id.setting_fragment_service_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intercom.client().displayMessenger();
            }
        });

        // The adapter is created together with the view but gets its rows only in onViewCreated.
        // Until then, updateUI finds the item fields null and changes nothing.
        mSettingAdapter = new SettingAdapter(getContext());

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The layout manager is set before the adapter is attached, so the RecyclerView can lay
        // out the rows as soon as it has data.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Called again each time the view is recreated, not once for the whole app.
        Intercom.client().registerUnidentifiedUser();

        // Building the list also fills mCacheItem, mAboutItem, mFlickerReductionItem and
        // mCameraMoreOptionItem as a side effect.
        mDataList = getItemList();
        mSettingAdapter.setDataList(mDataList);
        mRecyclerView.setAdapter(mSettingAdapter);
        mSettingAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including returns from screens opened by these rows.
        mSettingAdapter.notifyUserChanged();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only redraws the existing rows. Tips such as the cache size are recomputed by updateUI,
        // not here.
        if (!hidden) {
            mSettingAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The order of the adds is the order on screen, 18 entries in all. The account group has 1
     * row. The camera group has 4 rows, ending with the SD card row, which hides its separator
     * line. The app group has 9 rows. The footer comes last.
     */
    private List<SettingItem> getItemList() {
        List<SettingItem> list = new ArrayList<>();

        list.add(new GroupSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_group_title_account)));
        list.add(new UserSettingItem());

        list.add(new GroupSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_group_title_camera_setting)));

        list.add(getCameraMoreOption());
        list.add(getGyroCalibrationItem());
        // The cast holds because getFlickerReductionItem builds a CommonSettingItem. The field is
        // set before the list is shown, and its own click listener reads it.
        mFlickerReductionItem = (CommonSettingItem) getFlickerReductionItem();
        list.add(mFlickerReductionItem);
        list.add(getSDCardManageItem());

        list.add(new GroupSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_group_title_app_setting)));

        list.add(getAutoDownloadCameraFileItem());
        list.add(getDeleteCameraFilesAfterDownloaded());

        list.add(getRecycleBinSettingItem());
        list.add(getLanguageItem());

        mCacheItem = getCacheItem();
        list.add(mCacheItem);
        list.add(getWatermarkItem());

        mAboutItem = getAboutItem();
        list.add(mAboutItem);

        list.add(getReIdentifyResultItem());
        list.add(getClearAllIdentifyResultItem());

        list.add(getFooterItem());
        return list;
    }

    private SettingItem getDeleteCameraFilesAfterDownloaded() {
        // The switch is off by default, because false is passed with the preference key. Each
        // change is also reported to analytics through the method reference.
        return new SharePreferenceSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_delete_camera_files_after_downloaded))
                .setSpKey("setting_auto_delete_camera_files_after_downloaded", false)
                .setShowSwitcher(true)
                .setOnSwitcherCheckChangeListener(GoUmengAnalytics::clickDeleteAfterAutoDownloadSwitch);
    }

    private SettingItem getAutoDownloadCameraFileItem() {
        // Same pattern as the delete-after-download switch: off by default and reported to
        // analytics when toggled.
        return new SharePreferenceSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_auto_download_camera_file))
                .setSpKey("setting_auto_download_camera_file", false)
                .setShowSwitcher(true)
                .setOnSwitcherCheckChangeListener(GoUmengAnalytics::clickAutoDownloadSwitch);
    }

    private SettingItem getFlickerReductionItem() {
        FlickerReduction flicker = getFlicker();

        // The tip is the title of the current flicker mode, or an empty string when getFlicker
        // returns null. The red dot reads the preference with a default of true, so it shows until
        // the row is first tapped.
        return new CommonSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_flicker_reduction))
                .setTips(flicker == null ? "" : flicker.mTitle)
                .setShowArrow(true)
                .setShowRedDot(SharedPreferenceUtils.getBoolean("app_first_show_flicker", true))
                .setOnItemClickListener(new SettingItem.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // 如果使用过，则取消红点
                        SharedPreferenceUtils.setBoolean("app_first_show_flicker", false);
                        // The dot is cleared before the connection check, so it goes away even
                        // when the tap only starts a connection attempt.
                        mFlickerReductionItem.setShowRedDot(false);
                        mSettingAdapter.notifyItemChanged(mDataList.indexOf(mFlickerReductionItem));

                        // Without a ready primary camera, the tap only starts a connection attempt
                        // and the user has to tap again later.
                        if (!isCameraConnect()) {
                            connectCameraBle();
                            return;
                        }

                        // isCameraConnect has just confirmed that this same lookup returns a ready
                        // camera.
                        BaseCamera primaryCamera = CameraManager.getInstance().getPrimaryActiveCamera(true);
                        String fwVersion = primaryCamera.getFWVersion().substring(1);
                        int result = VersionUtils.compare(FLICKER_REDUCTION_SUPPORT_FW, fwVersion);

                        // 固件版本不支持时的提示
                        if (result == 1) {
                            ((FrameworksActivity) getActivity()).showToast(new InstaToast()
                                    .setInfoText(FrameworksStringUtils.getInstance().getString(R.string.setting_flicker_reduction_unsupport_toast)));
                        } else {
                            // The request code makes onActivityResult call updateUI, so the row's
                            // tip shows the mode chosen on that screen.
                            FlickerReductionActivity.launch(getActivity(), REQUEST_CODE_FOR_SETTING_FLICKER_REDUCTION_ACTIVITY);
                        }

                    }
                });
    }

    private SettingItem getRecycleBinSettingItem() {
        return new CommonSettingItem(FrameworksStringUtils.getInstance().getString(R.string.recycle_bin)).setShowArrow(true).setOnItemClickListener(new SettingItem.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Unlike the camera rows, this row does not check the connection first.
                Album.getInstance().launchAlbumRecycleBinActivity((FrameworksActivity) getActivity());
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are left to the superclass call above.
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            // The first permission not granted logs an error and stops. An empty result skips the
            // loop and reaches showBleRemoteUpgradeDialog, which checks the permissions again
            // itself.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    sLogger.e("request gps permission fail!");
                    return;
                }
            }
            showBleRemoteUpgradeDialog();
        }
    }


    private void showBleRemoteUpgradeDialog() {
        // If the permissions are granted, the dialog opens. If not, they are requested, and a full
        // grant brings control back here through onRequestPermissionsResult.
        if (FrameworksSystemUtils.checkPermissions(PERMISSIONS)) {
            sLogger.d("check gps permission success when ble remote firmware upgrade!");
            DialogUtils.showBleRemoteFirmwareUpgradeDialog((FrameworksActivity) getActivity(), new BleRemoteUpgradeDialog.IOnDismissListener() {
                @Override
                public void onDismiss() {
                    // When the dialog closes, the rows here are refreshed and a SettingUpdateEvent
                    // is posted, so other EventBus subscribers also see that the remote was
                    // updated.
                    updateUI();
                    SettingUpdateEvent event = new SettingUpdateEvent(GoAppConstants.Constants.EVENT_ID_SETTING_BLE_REMOTE_UPDATE);
                    EventBus.getDefault().post(event);
                }
            });
        } else {
            sLogger.d("check gps permission fail when ble remote firmware upgrade, request permission");
            ActivityCompat.requestPermissions(getActivity(), PERMISSIONS, PERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * The row is also stored in mCameraMoreOptionItem before being returned.
     */
    private CommonSettingItem getCameraMoreOption() {
        SettingItem setting = new CommonSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_camera_button_settings_title))
                .setShowArrow(true)
                .setOnItemClickListener(new SettingItem.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (!isCameraConnect()) {
                            connectCameraBle();
                            return;
                        }
                        SettingCameraMoreOptionActivity.launch(getContext());
                    }
                });
        mCameraMoreOptionItem = (CommonSettingItem) setting;
        return mCameraMoreOptionItem;
    }

    private boolean isCameraConnect() {
        // Connected means the primary active camera, looked up with true, exists and reports
        // isReady.
        BaseCamera primaryCamera = CameraManager.getInstance().getPrimaryActiveCamera(true);
        return primaryCamera != null && primaryCamera.isReady();
    }

    private void connectCameraBle() {
        // Starts a connection attempt from the hosting activity, passing false and no callback.
        // The caller returns right after, so nothing here waits for the result.
        ConnectManager.getInstance().tryConnect((FrameworksActivity) getActivity(), false, null);
    }

    private SettingItem getGyroCalibrationItem() {
        // The gyro row has stricter checks than the other camera rows. A USB link is refused, and
        // a ready camera on the BLE connection type is required, not just a ready primary camera.
        return new CommonSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_gyro_calibration))
                .setShowArrow(true)
                .setOnItemClickListener((position) -> {

                    BaseCamera camera = CameraManager.getInstance().getPrimaryActiveCamera(true);
                    // A primary camera on USB gets the unsupported toast and stops here, even if a
                    // BLE camera is also present.
                    if (camera != null && camera.getConnectType() == BaseCamera.ConnectType.USB) {
                        ((FrameworksActivity) getActivity()).showToast(new InstaToast()
                                .setInfoText(FrameworksStringUtils.getInstance().getString(R.string.setting_gyro_calibration_not_support_adapter_connect)));
                        return;
                    }

                    // No BLE camera, or one that is not ready, starts a connection attempt instead
                    // of opening calibration.
                    if (CameraManager.getInstance().getCameraByConnectType(BaseCamera.ConnectType.BLE) == null
                            || !CameraManager.getInstance().getCameraByConnectType(BaseCamera.ConnectType.BLE).isReady()) {
                        connectCameraBle();
                        return;
                    }

                    SettingGyroCalibrationActivity.launch(getActivity());
                });
    }

    private SettingItem getSDCardManageItem() {
        return new CommonSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_micro_sd_card_management))
                .setShowArrow(true)
                .setShowLine(false)
                .setOnItemClickListener((position) -> {
                    // Uses the same connection check as the camera button row.
                    if (!isCameraConnect()) {
                        connectCameraBle();
                        return;
                    }

                    SettingMicroSDManagementActivity.launch(getContext());
                });
    }

    private SettingItem getWatermarkItem() {
        // On by default (true is passed with the key). Unlike the download switches, it has no
        // analytics listener.
        return new SharePreferenceSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_video_water_mark))
                .setSpKey("setting_export_watermark", true)
                .setShowSwitcher(true);
    }

    private CommonSettingItem getCacheItem() {
        final CommonSettingItem item = new CommonSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_clear_cache));
        // The size is measured once when the row is built. Later values come only from updateUI.
        item.setTips(FrameworksSystemUtils.getFormattedSize(getCacheSize(), 1))
                .setShowArrow(true)
                .setOnItemClickListener((position) -> {
                    // The dialog refreshes the row through updateUI rather than through the item
                    // and position passed in.
                    showClearCacheDialog(item, position);
                });
        return item;
    }

    private SettingItem getLanguageItem() {
        // The language tip is read once when the list is built. updateUI does not refresh it.
        Language language = LanguageManager.getInstance().getCurrentLanguage();
        return new CommonSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_language_switch))
                .setTips(language.getLanguageText())
                .setShowArrow(true)
                .setOnItemClickListener((position) -> {
                    SettingSelectionActivity.launch(getActivity());
                });
    }

    private CommonSettingItem getAboutItem() {

        BaseCamera primaryCamera = CameraManager.getInstance().getPrimaryActiveCamera(true);
        return new CommonSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_about_insta))
                .setShowArrow(true)
                .setShowLine(false)
                .setShowRedDot(AppVersionUtils.hasLaterAppVersion() || FirmwareVersionUtils.hasLaterFirmwareVersion(primaryCamera))
                .setOnItemClickListener((position) -> {
                    // Opened for a result, so coming back calls updateUI and clears the dot once
                    // updates are done.
                    SettingAboutActivity.launchForResult(getActivity(), REQUEST_CODE_FOR_ABOUT_ACTIVITY);
                    GoUmengAnalytics.countClickAboutPage();
                });
    }

    private CommonSettingItem getReIdentifyResultItem() {
        SettingItem setting = new CommonSettingItem(FrameworksStringUtils.getInstance().getString(R.string.reIdentify_result))
                .setShowArrow(true)
                .setShowLine(false)
                .setOnItemClickListener(new SettingItem.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Clears the stored results, shows a toast right away, then starts
                        // identification again one second later.
                        ApiFactory.getInstance().getEditorApi().clearIdentifyResult();
                        ((FrameworksActivity) getActivity()).showToast(new InstaToast()
                                .setInfoText(FrameworksStringUtils.getInstance().getString(R.string.start_identify)));
                        View view = getView();
                        // The restart is posted on the fragment's view, so it runs on the main
                        // thread. It is skipped if the view is already gone.
                        if (view != null) {
                            view.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    GoApplication.getInstance().startIdentify();
                                }
                            }, 1000);
                        }
                    }
                });
        return (CommonSettingItem) setting;
    }

    private CommonSettingItem getClearAllIdentifyResultItem() {
        SettingItem setting = new CommonSettingItem(FrameworksStringUtils.getInstance().getString(R.string.clear_identify_result))
                .setShowArrow(true)
                .setShowLine(false)
                .setOnItemClickListener((position) -> {
                    // Only clears the results. Unlike the row above, it starts no new
                    // identification and shows no toast.
                    ApiFactory.getInstance().getEditorApi().clearIdentifyResult();
                });
        return (CommonSettingItem) setting;
    }

    private CommonSettingItem getDeveloperItem() {
        SettingItem setting = new CommonSettingItem(FrameworksStringUtils.getInstance().getString(R.string.developer_options))
                .setShowArrow(true)
                .setShowLine(false)
                .setOnItemClickListener((position) -> {
                    // Opens DeveloperActivity with a plain intent and no request code.
                    Intent intent = new Intent(getActivity(), DeveloperActivity.class);
                    startActivity(intent);
                });
        return (CommonSettingItem) setting;
    }

    private SettingItem getFooterItem() {

        // The footer text is joined from four spans: the agreement prefix with a trailing space,
        // the service link, " and " with spaces on both sides, then the privacy link.
        List<SpannableString> list = new ArrayList<>();
        String temp = FrameworksStringUtils.getInstance().getString(R.string.register_agreement) + " ";
        SpannableString spTemp = new SpannableString(temp);
        list.add(spTemp);
        list.add(getFooterService());
        spTemp = new SpannableString(" " + FrameworksStringUtils.getInstance().getString(R.string.register_and) + " ");
        list.add(spTemp);
        list.add(getFooterPrivacy());
        FooterSettingItem settingItem = new FooterSettingItem();
        settingItem.setContent(list);
        return settingItem;
    }

    @NonNull
    private SpannableString getFooterPrivacy() {
        SpannableString spPrivacy = new SpannableString(FrameworksStringUtils.getInstance().getString(R.string.private_agreement));
        LinkClickableSpan linkClickableSpan = new LinkClickableSpan(SpanItem.PRIVACY_POLICY, (FrameworksActivity) getActivity());
        // The clickable span covers the whole string, from index 0 to its length, so tapping any
        // part of the label opens the page.
        spPrivacy.setSpan(linkClickableSpan, 0, spPrivacy.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spPrivacy;
    }

    @NonNull
    private SpannableString getFooterService() {
        SpannableString spService = new SpannableString(FrameworksStringUtils.getInstance().getString(R.string.register_service));
        LinkClickableSpan linkClickableSpan = new LinkClickableSpan(SpanItem.SERVICE_AGREEMENT, (FrameworksActivity) getActivity());
        spService.setSpan(linkClickableSpan, 0, spService.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spService;
    }

    private void showClearCacheDialog(final CommonSettingItem item, final int position) {
        // Only the primary button acts: it clears the cache, then updateUI measures it again, so
        // the tip drops to the new size. The secondary button just closes the dialog.
        new ConfirmDialog()
                .setTitle(R.string.clean_cache)
                .setIcon(R.drawable.dialog_ic_problem)
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        GoSystemUtils.clearCache();
                        updateUI();
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                    }
                })
                .show(getFragmentManager(), TAG_DIALOG_CLEAR_CACHE);
    }

    private long getGlideCacheSize() {
        // Image cache kept in a separate folder under the app cache dir. It counts toward the
        // total shown on the cache row.
        File file = new File(FrameworksApplication.getInstance().getCacheDir(), "insta360_Glide");
        return FileUtils.getFileSize(file);
    }

    private void checkBleFirmwareVersion() {
        ((FrameworksActivity) getActivity()).showLoading();
        RxNetworkHelper.pack(GoRequest.updateBleRemoteFirmware(), BleRemoteUpgradeResultData.class)
                .subscribe(new InstaApiSubscriber<BleRemoteUpgradeResultData>() {
                    @Override
                    public void onApiSuccess(BleRemoteUpgradeResultData data) {
                        ((FrameworksActivity) getActivity()).hideLoading();
                        sLogger.d("check ble remote update onApiSuccess: " + data);
                        // The server's answer is saved as JSON in preferences before the
                        // permission check and dialog. The dialog flow can then use it after a
                        // permission round trip.
                        SharedPreferenceUtils.setString("setting_ble_remote_upgrade_server_data", data.getJSONObject().toJSONString());
                        showBleRemoteUpgradeDialog();
                    }

                    @Override
                    public void onApiError(InstaApiError e) {
                        ((FrameworksActivity) getActivity()).hideLoading();
                        ((FrameworksActivity) getActivity()).showToast(new InstaToast()
                                .setInfoText(FrameworksStringUtils.getInstance().getString(R.string.network_error))
                                .setErrorCode(e.errorCode)
                        );
                        sLogger.e("check ble remote update  onApiError: " + e.toString());
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        ((FrameworksActivity) getActivity()).hideLoading();
                        ((FrameworksActivity) getActivity()).showToast(new InstaToast()
                                .setInfoText(FrameworksStringUtils.getInstance().getString(R.string.network_error))
                                .setErrorCode(-9998)
                        );
                        sLogger.e("check ble remote update  onPlainError: " + e.toString());
                        e.printStackTrace();
                    }
                });
    }


    private long getCacheSize() {
        // Adds up two folders: the app cache dir and the image cache. For example, 3,000,000 bytes
        // plus 500,000 bytes shows as 3,500,000 bytes before formatting.
        File path = new File(GoPathUtils.getCacheDir());
        long length = FileUtils.getFileSize(path);
        sLogger.d("cache Size: " + length);
        long glideSize = getGlideCacheSize();
        sLogger.d("cache glide Size: " + glideSize);
        return length + glideSize;
    }


    /**
     * Delivered on the main thread, so updateUI can touch the adapter directly. Only event id
     * -1000 refreshes the rows; other ids are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangeEvent(CameraStatusChangedEvent event) {
        if (event.getEventId() == -1000) {
            updateUI();
        }
    }

    /**
     * Public so activity results, dialog callbacks and events can refresh the rows. Each row is
     * updated in place and only its own position is redrawn.
     */
    public void updateUI() {
        if (mSettingAdapter != null) {

            if (mCacheItem != null) {
                // Measures the cache folders again. This is the only place the tip changes after
                // the list is built.
                mCacheItem.setTips(FrameworksSystemUtils.getFormattedSize(getCacheSize(), 1));
                mSettingAdapter.notifyItemChanged(mDataList.indexOf(mCacheItem));
            }

            if (mAboutItem != null) {
                BaseCamera primaryCamera = CameraManager.getInstance().getPrimaryActiveCamera(true);
                // Same red dot rule as getAboutItem, checked again against whichever camera is
                // primary now.
                boolean showRedDot = AppVersionUtils.hasLaterAppVersion() || FirmwareVersionUtils.hasLaterFirmwareVersion(primaryCamera);
                mAboutItem.setShowRedDot(showRedDot);
                mSettingAdapter.notifyItemChanged(mDataList.indexOf(mAboutItem));
            }

            if (mFlickerReductionItem != null) {
                FlickerReduction flicker = getFlicker();
                // Same null-to-empty handling as when the row is built.
                mFlickerReductionItem.setTips(flicker == null ? "" : flicker.mTitle);
                mSettingAdapter.notifyItemChanged(mDataList.indexOf(mFlickerReductionItem));
            }
        }
    }

    private FlickerReduction getFlicker() {
        // -1 is passed to FlickerReduction.getFlicker when there is no primary camera or its
        // firmware is too old. Otherwise the camera's own flicker value is used.
        int num = -1;
        BaseCamera primaryCamera = CameraManager.getInstance().getPrimaryActiveCamera(true);
        if (primaryCamera != null) {
            // Same version handling as the click handler: drop the first character, then compare
            // against FLICKER_REDUCTION_SUPPORT_FW.
            String fwVersion = CameraManager.getInstance().getPrimaryActiveCamera(true).getFWVersion().substring(1);
            int result = VersionUtils.compare(FLICKER_REDUCTION_SUPPORT_FW, fwVersion);
            // firmware older than FLICKER_REDUCTION_SUPPORT_FW keeps -1
            if (result != 1) {
                num = primaryCamera.getFlicker(0);
            }

        }
        // Can return null. Both callers turn null into an empty tip.
        return FlickerReduction.getFlicker(num);
    }

    /**
     * Tells a LinkClickableSpan which agreement page to open.
     */
    private enum SpanItem {
        SERVICE_AGREEMENT,
        PRIVACY_POLICY
    }

    /**
     * Keeps the activity captured when the footer was built and opens the chosen agreement in
     * WebviewActivity.
     */
    private class LinkClickableSpan extends ClickableSpan {

        private SpanItem mSpanItem;
        private FrameworksActivity mActivity;

        LinkClickableSpan(SpanItem spanItem, FrameworksActivity activity) {
            this.mSpanItem = spanItem;
            this.mActivity = activity;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Does not call super, so the usual link color and underline from ClickableSpan are
            // not applied. The text gets this fixed color and fake bold instead.
            ds.setColor(Color.parseColor("#B3000000"));
            ds.setFakeBoldText(true);
        }

        @Override
        public void onClick(View widget) {
            // Each span handles exactly one of the two SpanItem values.
            switch (mSpanItem) {
                case SERVICE_AGREEMENT:
                    openServiceAgreement(mActivity);
                    break;
                case PRIVACY_POLICY:
                    openPrivacyPolicy(mActivity);
                    break;

            }
        }

        /**
         * Starts from a built-in simplified Chinese page. With no downloaded page data, other
         * languages get a built-in alternative. With data, the key gets an "_en" suffix for any
         * language other than simplified Chinese. A non-empty downloaded URL is used; otherwise
         * the fallback is the same as with no data.
         */
        private void openServiceAgreement(Context context) {
            UpdateWebPagesResultData data = GoApplication.getInstance().mUpdateWebPagesResultData;
            String api = "https://support.example/supportcourse?post_id=4750";
            if (data == null) {
                if (!LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                    api = "https://support.example/supportcourse?post_id=4742";
                }
            } else {
                String key = "service_agreement";
                if (!LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE))
                    key = "service_agreement" + "_en";
                String url = GoApplication.getInstance().mUpdateWebPagesResultData.pages.get(key);
                // A missing or empty entry falls back to the built-in page for the current
                // language.
                if (url == null || url.equals("")) {
                    if (!LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                        api = "https://support.example/supportcourse?post_id=4742";
                    }
                } else {
                    api = url;
                }
            }
            WebviewActivity.launch(context, api, FrameworksStringUtils.getInstance().getString(R.string.register_service), false);
        }

        /**
         * Same choice as openServiceAgreement, using the "privacy_policy" key and its own built-in
         * pages.
         */
        private void openPrivacyPolicy(Context context) {
            UpdateWebPagesResultData data = GoApplication.getInstance().mUpdateWebPagesResultData;
            String api = "https://support.example/supportcourse?post_id=4754";
            if (data == null) {
                if (!LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                    api = "https://support.example/supportcourse?post_id=4745";
                }
            } else {
                String key = "privacy_policy";
                if (!LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE))
                    key = "privacy_policy" + "_en";
                String url = GoApplication.getInstance().mUpdateWebPagesResultData.pages.get(key);
                // As for the service agreement, a missing or empty URL falls back to the built-in
                // page for the language.
                if (url == null || url.equals("")) {
                    if (!LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                        api = "https://support.example/supportcourse?post_id=4745";
                    }
                } else {
                    api = url;
                }
            }
            WebviewActivity.launch(context, api, FrameworksStringUtils.getInstance().getString(R.string.private_agreement), false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes refresh through updateUI whatever the result code. Other request
        // codes are left to the superclass.
        switch (requestCode) {
            case REQUEST_CODE_FOR_ABOUT_ACTIVITY:
                updateUI();
                break;
            case REQUEST_CODE_FOR_SETTING_FLICKER_REDUCTION_ACTIVITY:
                updateUI();
                break;
        }
    }
}
