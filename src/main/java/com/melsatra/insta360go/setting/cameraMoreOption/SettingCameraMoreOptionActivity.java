/*
 * Builds a settings screen that lists, for each of four button actions, the capture mode the
 * camera assigns to it and that mode's adjustable parameters, and writes the user's choices back
 * to the camera. Each ButtonMotion pairs a ClickType with its texts and, through
 * getSupportSettingList, turns the camera's current values into SupportSettingItem rows whose
 * listeners call the camera setters. getItemList joins the rows of every motion under one header.
 * Each picker callback writes a value and then rebuilds the whole list from the camera, so
 * dependent options and derived totals refresh. The first motion, the 300000 ms record duration
 * and the isFPVEnabled flag are linked: applying that duration can reset the first motion to its
 * first mode, and picking record for that motion while the flag is set drops the duration to 30 s.
 * The screen closes when no primary camera is found, or when a matching status event reports the
 * camera not ready.
 */
package com.melsatra.insta360go.setting.cameraMoreOption;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.camera.BaseCamera;
import com.melsatra.insta360.frameworks.camera.CameraManager;
import com.melsatra.insta360.frameworks.camera.setting.TimelapseParams;
import com.melsatra.insta360.frameworks.event.CameraStatusChangedEvent;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.InstaPicker;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360go.R;
import com.melsatra.insta360go.analytics.GoUmengAnalytics;
import com.melsatra.insta360go.camera.connect.ConnectManager;
import com.melsatra.insta360go.camera.settings.Interval;
import com.melsatra.insta360go.camera.settings.Mode;
import com.melsatra.insta360go.camera.utils.CaptureUtils;
import com.melsatra.insta360go.camera.utils.GoCaptureSettingUtils;
import com.melsatra.insta360go.setting.BaseCameraSettingActivity;
import com.melsatra.insta360go.setting.SettingAdapter;
import com.melsatra.insta360go.setting.item.CommonSettingItem;
import com.melsatra.insta360go.setting.item.DescriptionSettingItem;
import com.melsatra.insta360go.setting.item.GroupSettingItem;
import com.melsatra.insta360go.setting.item.HeaderSettingItem;
import com.melsatra.insta360go.setting.item.SettingItem;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the four ButtonMotion entries and refills mAdapter from getItemList after every change, so
 * the rows show camera values as they were read at the last rebuild.
 */
public class SettingCameraMoreOptionActivity extends BaseCameraSettingActivity {

    /**
     * Fragment tag shared by both pickers: the mode picker and the value picker.
     */
    private static final String TAG_MODE_DIALOG = "tag_mode_dialog";
    /**
     * Fragment tag for the confirm dialog shown before the 300000 ms record duration is applied.
     */
    private static final String TAG_FAV_NOTE_DIALOG = "tag_fav_note_dialog";

    private RecyclerView mRecyclerView;
    private SettingAdapter mAdapter;
    /**
     * Every getter and setter on this screen targets this camera. It is set once in
     * onCreateByFrameworks, and the screen finishes if none is found.
     */
    private BaseCamera mBaseCamera;

    private HeaderBar mHeaderBar;

    /**
     * Order matters: index 0 is mClickMotion. The 300000 ms handlers read index 0 by position, and
     * onDestroyByFrameworks reads indexes 0 to 3, so the order built in initData must be kept.
     */
    private List<ButtonMotion> mButtonMotionList;
    /**
     * Same object as index 0 of mButtonMotionList, the ShutDownClick motion. initData reads its
     * first support item to decide whether to reset its mode.
     */
    private ButtonMotion mClickMotion;

    /**
     * Written during getSettingItem from the duration row of any motion whose selected mode name
     * equals the record mode's name, and set to true after the 300000 ms duration is applied. When
     * several motions match, the last one in list order decides the value. Motions in other modes
     * leave it untouched. showSupportModeDialog reads it.
     */
    private boolean isFPVEnabled = false;

    /**
     * One configurable button action: a ClickType, the texts for its group and item rows, and the
     * cached support rows for the mode the camera currently assigns to it. As an inner class it
     * reads mBaseCamera and mButtonMotionList directly.
     */
    private class ButtonMotion {
        private String mTitle;
        private String mGroupTitle;
        private String mDesc;

        private ClickType mClickType;

        private List<SupportSettingItem> mSupportSettingList;

        ButtonMotion(ClickType clickType, String groupTitle, String title, String desc) {
            mClickType = clickType;
            mGroupTitle = groupTitle;
            mTitle = title;
            mDesc = desc;
            // Reads the camera once at construction. initData relies on this copy before the first
            // build, and getSettingItem replaces it on every rebuild.
            mSupportSettingList = getSupportSettingList(mClickType);
        }

        /**
         * Returns a display string, not a Mode: the localized name of the selected mode, or the
         * off text when the ShutDownClick motion has Mode.NONE selected.
         */
        public String getSelectedMode() {
            String modeName = FrameworksStringUtils.getInstance().getString(mClickType.getSelectedMode(mBaseCamera).mNameResId);
            // The off text is used only for ShutDownClick. For other click types, NONE shows its
            // own name resource, which the line above resolves in every case.
            if (mClickType == ClickType.ShutDownClick && mClickType.getSelectedMode(mBaseCamera) == Mode.NONE) {
                modeName = FrameworksStringUtils.getInstance().getString(R.string.off);
            }
            return modeName;
        }

        List<SettingItem> getSettingItem() {
            // Refreshed from the camera on each rebuild, so the rows and the index 0 check in the
            // 300000 ms handlers see values written since the last build.
            mSupportSettingList = getSupportSettingList(mClickType);
            List<SettingItem> list = new ArrayList<>();

            // Rows for each motion appear in this order: group title, mode row, one row per
            // support setting, then the optional repeat tip.
            list.add(new GroupSettingItem(mGroupTitle));

            // This name is also compared below with the record mode's localized name, so that
            // check depends on the localized strings matching exactly.
            String modeName = getSelectedMode();
            list.add(new CommonSettingItem(mTitle)
                    .setDesc(mDesc)
                    .setTips(modeName)
                    .setShowArrow(true)
                    .setOnItemClickListener(new SettingItem.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // Opens the mode picker for this motion. Its callback rebuilds the
                            // whole list.
                            showSupportModeDialog(ButtonMotion.this);
                        }
                    })
            );

            // A mode with no support settings, including any mode the switch does not handle, gets
            // only the group and mode rows and never the repeat tip.
            if (mSupportSettingList.size() > 0) {
                for (int i = 0; i < mSupportSettingList.size(); i++) {
                    // finalI keeps the loop index for the click listener, which reads
                    // mSupportSettingList at click time. Each rebuild replaces both the list and
                    // these rows together.
                    final int finalI = i;
                    // The divider line is hidden on the last support row. For example, with three
                    // rows, rows 0 and 1 show a line and row 2 does not.
                    CommonSettingItem item = new CommonSettingItem(mSupportSettingList.get(i).getSupportSetting().mTitle)
                            .setShowLine(i != mSupportSettingList.size() - 1);
                    // Rows with a single choice, such as final duration and capture count, show no
                    // arrow and ignore clicks, so they act as read-only results.
                    boolean showArrow = mSupportSettingList.get(i).getSupportDataList().size() > 1;
                    item.setShowArrow(showArrow);
                    item.setTips(mSupportSettingList.get(i).getDisplayValue())
                            .setOnItemClickListener(new SettingItem.OnItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    if (mSupportSettingList.get(finalI).getSupportDataList().size() > 1) {
                                        showSupportValueDialog(mSupportSettingList.get(finalI));
                                    }
                                }
                            });
                    list.add(item);
                    // For a motion in record mode, isFPVEnabled becomes true only when this row's
                    // label equals the RECORD_NORMAL name for 300000 ms. Any other label sets it
                    // to false.
                    if (modeName.equals(FrameworksStringUtils.getInstance().getString(R.string.capture_mode_record))) {
                        isFPVEnabled = mSupportSettingList.get(i).getDisplayValue()
                                .equals(CaptureUtils.getRecordDurationName(300000, Mode.RECORD_NORMAL));
                    }
                }
                // Collects every motion, this one included, that has the same selected mode and at
                // least one support setting. The support setters write values per mode, so these
                // motions edit the same settings.
                List<ButtonMotion> repeatButtonMotionList = new ArrayList<>();

                for (int i = 0; i < mButtonMotionList.size(); i++) {
                    if (mButtonMotionList.get(i).mClickType.getSelectedMode(mBaseCamera) == mClickType.getSelectedMode(mBaseCamera)
                            && getSupportSettingList(mButtonMotionList.get(i).mClickType).size() > 0) {
                        repeatButtonMotionList.add(mButtonMotionList.get(i));
                    }
                }

                StringBuilder defaultButtonMotionTitleStringBuilder = new StringBuilder();
                // isNeedShowTip counts the same condition again, so with this filter the tip
                // appears whenever two or more motions share the mode.
                if (repeatButtonMotionList.size() > 1 && isNeedShowTip(repeatButtonMotionList)) {
                    // Joins the titles. Two titles give "A and B". Three give "A<split> B and C",
                    // where <split> is the repeat_select_desc_split string followed by a space,
                    // and "and" is the localized conjunction with a space on each side.
                    for (int i = 0; i < repeatButtonMotionList.size(); i++) {
                        defaultButtonMotionTitleStringBuilder.append(repeatButtonMotionList.get(i).mTitle);
                        if (repeatButtonMotionList.size() == 2 && i != repeatButtonMotionList.size() - 1) {
                            defaultButtonMotionTitleStringBuilder.append(" ");
                            defaultButtonMotionTitleStringBuilder.append(FrameworksStringUtils.getInstance().getString(R.string.setting_camerabutton_desc_and));
                            defaultButtonMotionTitleStringBuilder.append(" ");
                        } else if (repeatButtonMotionList.size() > 2 && i == repeatButtonMotionList.size() - 2) {
                            defaultButtonMotionTitleStringBuilder.append(" ");
                            defaultButtonMotionTitleStringBuilder.append(FrameworksStringUtils.getInstance().getString(R.string.setting_camerabutton_desc_and));
                            defaultButtonMotionTitleStringBuilder.append(" ");
                        } else if (i != repeatButtonMotionList.size() - 1) {
                            defaultButtonMotionTitleStringBuilder.append(FrameworksStringUtils.getInstance().getString(R.string.setting_camerabutton_repeat_select_desc_split));
                            defaultButtonMotionTitleStringBuilder.append(" ");
                        }
                    }
                    // The StringBuilder itself is passed as a format argument, so its text
                    // supplies the joined titles. It is followed by the shared mode's localized
                    // name.
                    SettingItem settingItem = new DescriptionSettingItem(
                            FrameworksStringUtils.getInstance().getString(R.string.setting_Camera_button_repeat_tip, defaultButtonMotionTitleStringBuilder, FrameworksStringUtils.getInstance().getString(this.mClickType.getSelectedMode(mBaseCamera).mNameResId)))
                            .setIconResId(R.drawable.ic_setting_item_desc_icon);
                    // Each motion in the shared group appends its own copy of this tip below its
                    // rows.
                    list.add(settingItem);
                }
            }

            return list;
        }

        /**
         * Recomputes each motion's support list from the camera and counts those with at least one
         * row. Returns true when more than one has rows.
         */
        private boolean isNeedShowTip(List<ButtonMotion> repeatButtonMotionList) {
            int tipNumber = 0;
            for (int i = 0; i < repeatButtonMotionList.size(); i++) {
                if (getSupportSettingList(repeatButtonMotionList.get(i).mClickType).size() > 0) {
                    tipNumber++;
                }
            }
            return tipNumber > 1;
        }

        /**
         * Builds the rows for the mode the camera assigns to clickType. Each branch reads current
         * values from mBaseCamera and sets listeners that write a chosen value back. Modes the
         * switch does not handle yield an empty list. It does not assign mSupportSettingList
         * itself.
         */
        private List<SupportSettingItem> getSupportSettingList(ClickType clickType) {
            List<SupportSettingItem> resultList = new ArrayList<>();
            switch (clickType.getSelectedMode(mBaseCamera)) {
                case CAPTURE_NORMAL:
                    // The self-timer row appears only when the click type reports support for it.
                    // Otherwise CAPTURE_NORMAL adds no rows.
                    if (clickType.isSupportNormalCaptureCountDown()) {
                        SupportSettingItem selfTimerItem = new SupportSettingItem(SupportSettingItem.SupportSetting.CaptureCountDownDuration);
                        selfTimerItem.setSupportDataList(GoCaptureSettingUtils.getSupportedLatencyList());
                        // Labels each supported latency with an "s" suffix, so 3 becomes "3s".
                        // Values and labels come from the same list, so picker positions map one
                        // to one.
                        selfTimerItem.setDisplayValueDataList(GoCaptureSettingUtils.getSupportedLatencyList(), integer -> "" + String.valueOf(integer) + "s");
                        // Self-timer values are stored per photo mode, keyed by the mode's
                        // mPhotoOptionsValue, so the normal and HDR timers are independent.
                        selfTimerItem.setSetValueListener(selfTimerSeconds -> mBaseCamera.setPhotoSelfTimer(Mode.CAPTURE_NORMAL.mPhotoOptionsValue, selfTimerSeconds));
                        selfTimerItem.setCurrentValue(mBaseCamera.getPhotoSelfTimer(Mode.CAPTURE_NORMAL.mPhotoOptionsValue));
                        resultList.add(selfTimerItem);
                    }

                    break;
                case HDR_CAPTURE:
                    // Same as the normal capture branch, but keyed to HDR_CAPTURE's options value.
                    if (clickType.isSupportHDRCaptureCountDown()) {
                        SupportSettingItem selfTimerItem2 = new SupportSettingItem(SupportSettingItem.SupportSetting.CaptureCountDownDuration);
                        selfTimerItem2.setSupportDataList(GoCaptureSettingUtils.getSupportedLatencyList());
                        selfTimerItem2.setDisplayValueDataList(GoCaptureSettingUtils.getSupportedLatencyList(), integer -> "" + String.valueOf(integer) + "s");
                        selfTimerItem2.setSetValueListener(selfTimerSeconds -> mBaseCamera.setPhotoSelfTimer(Mode.HDR_CAPTURE.mPhotoOptionsValue, selfTimerSeconds));
                        selfTimerItem2.setCurrentValue(mBaseCamera.getPhotoSelfTimer(Mode.HDR_CAPTURE.mPhotoOptionsValue));
                        resultList.add(selfTimerItem2);
                    }
                    break;
                case RECORD_NORMAL:
                    SupportSettingItem recordDurationItem6 = new SupportSettingItem(SupportSettingItem.SupportSetting.CaptureDuration);
                    // The offered durations depend on the click type. Labels come from the same
                    // list, so index positions match.
                    recordDurationItem6.setSupportDataList(CaptureUtils.getRecordNormalSupportRecordDurationList(clickType));
                    recordDurationItem6.setDisplayValueDataList(CaptureUtils.getRecordNormalSupportRecordDurationList(clickType), durationMs -> CaptureUtils.getRecordDurationName(durationMs, Mode.RECORD_NORMAL));
                    recordDurationItem6.setSetValueListener(new SupportSettingItem.ISetValueListener() {
                        @Override
                        public void onSetValue(Integer durationInMs) {
                            // 60000 ms only adds a warning toast. It then falls through to the
                            // final else, which writes 60 seconds.
                            if (durationInMs == 60000) {
                                showToast(new InstaToast().setInfoText(R.string.setting_record_one_minute_warn));
                            }
                            // 300000 ms is written as 300 seconds either after confirmation or,
                            // when the remembered checkbox is already set, at once. In both cases
                            // the first motion is reset to its first mode if it has support rows,
                            // and the list is rebuilt.
                            if (durationInMs == 300000) {
                                // The checkbox state is stored under this preference key, so
                                // checking the box in the dialog skips the dialog next time.
                                if (!SharedPreferenceUtils.getBoolean("setting_go_capture_fpv_checkbox_is_checked", false)) {
                                    ConfirmDialog confirmDialog = new ConfirmDialog();
                                    // One-button dialog. Only the primary click handler writes the
                                    // duration, so closing the dialog any other way leaves the
                                    // camera value as it was.
                                    confirmDialog.setTitle(R.string.setting_go_capture_activity_fpv_note_title)
                                            .setDescription(R.string.setting_go_capture_activity_fpv_note_des)
                                            .setCheckBoxVisible(true)
                                            .setCheckBoxChecked(SharedPreferenceUtils.getBoolean("setting_go_capture_fpv_checkbox_is_checked", false))
                                            .setCheckBoxText(R.string.setting_go_capture_activity_fpv_check_box_text)
                                            .setPrimaryBtnVisible(true)
                                            .setSecondaryBtnVisible(false)
                                            .setBtnPrimaryText(R.string.setting_go_capture_activity_fpv_pri_btn_test)
                                            .setCanceledOnTouchOutside(true)
                                            .setCheckBoxCenter(true)
                                            .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                                                @Override
                                                public void onBtnPrimaryClicked() {
                                                    // Saves the checkbox as the user left it, so an
                                                    // unchecked box keeps the dialog appearing.
                                                    SharedPreferenceUtils.setBoolean("setting_go_capture_fpv_checkbox_is_checked", confirmDialog.isCheckBoxChecked());
                                                    mBaseCamera.setRecordDurationS(Mode.RECORD_NORMAL.mPhotoOptionsValue, durationInMs / 1000);
                                                    // The index 0 list is the copy from that motion's
                                                    // last build. If it is non-empty, the first motion's
                                                    // mode has its own options, so the motion is moved
                                                    // to the first entry of its mode list and a toast is
                                                    // shown.
                                                    if (mButtonMotionList.get(0).mSupportSettingList.size() > 0) {

                                                        showToast(FrameworksStringUtils.getInstance().getString(R.string.setting_go_quick_capture_disabled_toast));
                                                        mButtonMotionList.get(0).mClickType.syncSelectedMode2Camera(mBaseCamera, mButtonMotionList.get(0).mClickType.getModeList().get(0));
                                                    }
                                                    // Set here before getItemList runs, so the flag is
                                                    // already true for this rebuild.
                                                    isFPVEnabled = true;
                                                    // This rebuild is needed because the write happens
                                                    // only when this button is clicked, after the value
                                                    // picker has already rebuilt the list.
                                                    mAdapter.setDataList(getItemList());
                                                    mAdapter.notifyDataSetChanged();
                                                }

                                                @Override
                                                public void onBtnSecondaryClicked() {

                                                }
                                            });
                                    confirmDialog.show(getSupportFragmentManager(), TAG_FAV_NOTE_DIALOG);
                                } else {
                                    // The checkbox is already set, so the dialog's primary-button
                                    // steps run at once.
                                    mBaseCamera.setRecordDurationS(Mode.RECORD_NORMAL.mPhotoOptionsValue, durationInMs / 1000);
                                    if (mButtonMotionList.get(0).mSupportSettingList.size() > 0) {
                                        showToast(FrameworksStringUtils.getInstance().getString(R.string.setting_go_quick_capture_disabled_toast));
                                        mButtonMotionList.get(0).mClickType.syncSelectedMode2Camera(mBaseCamera, mButtonMotionList.get(0).mClickType.getModeList().get(0));
                                    }
                                    isFPVEnabled = true;
                                    mAdapter.setDataList(getItemList());
                                    mAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // Any other duration is converted to whole seconds, so 30000 ms
                                // becomes 30. Integer division drops any remainder.
                                mBaseCamera.setRecordDurationS(Mode.RECORD_NORMAL.mPhotoOptionsValue, durationInMs / 1000);
                            }
                        }
                    });
                    // The camera stores seconds, so the value is scaled to milliseconds to match
                    // the duration list entries. For example, 300 becomes 300000.
                    recordDurationItem6.setCurrentValue(mBaseCamera.getRecordDurationS(Mode.RECORD_NORMAL.mPhotoOptionsValue) * 1000);
                    resultList.add(recordDurationItem6);
                    break;
                case TIMELAPSE:
                    // TIMELAPSE offers speed, duration and a derived final duration, all read and
                    // written through timelapse params index 1.
                    List<Integer> supportSpeedFactorList = GoCaptureSettingUtils.getSupportSpeedFactorList(clickType.getSelectedMode(mBaseCamera));
                    SupportSettingItem speedFactorItem0 = new SupportSettingItem(SupportSettingItem.SupportSetting.RecordSpeed);
                    speedFactorItem0.setSupportDataList(supportSpeedFactorList);
                    speedFactorItem0.setDisplayValueDataList(supportSpeedFactorList, new SupportSettingItem.IConvertFunc<Integer, String>() {
                        @Override
                        public String convert(Integer speedFactor) {
                            return CaptureUtils.getSpeedFactorName(speedFactor);
                        }
                    });
                    speedFactorItem0.setSetValueListener(new SupportSettingItem.ISetValueListener() {
                        @Override
                        public void onSetValue(Integer factor) {
                            // Each setter reads the latest params and replaces only one field,
                            // keeping the other two, so speed and duration changes do not
                            // overwrite each other.
                            TimelapseParams params = mBaseCamera.getTimelapseParams(1);
                            TimelapseParams newParams = new TimelapseParams(params.mDurationS, params.mIntervalMs, factor);
                            mBaseCamera.setTimelapseParams(1, newParams);
                        }
                    });

                    // The duration choices depend on the current speed factor, so after a speed
                    // change the rebuild offers a new duration list.
                    TimelapseParams timelapseParams = mBaseCamera.getTimelapseParams(1);
                    SupportSettingItem durationItem = getRecordDurationSupportSettingItem(
                            CaptureUtils.getTimelapseSupportRecordDurationList(timelapseParams.mAccelerateFequency), Mode.TIMELAPSE);
                    durationItem.setSetValueListener(new SupportSettingItem.ISetValueListener() {
                        @Override
                        public void onSetValue(Integer recordDurationMs) {
                            sLogger.d("TimeLapse: recordDurationMs: " + recordDurationMs);
                            TimelapseParams params = mBaseCamera.getTimelapseParams(1);
                            TimelapseParams newParams = new TimelapseParams(recordDurationMs / 1000, params.mIntervalMs, params.mAccelerateFequency);
                            mBaseCamera.setTimelapseParams(1, newParams);
                        }
                    });
                    speedFactorItem0.setCurrentValue(timelapseParams.mAccelerateFequency);
                    sLogger.d("int TimeLapse: recordDurationMs: " + timelapseParams.mDurationS);
                    // Camera duration is in seconds. Multiplying by 1000 matches the millisecond
                    // list entries, so 60 s becomes 60000.
                    durationItem.setCurrentValue(timelapseParams.mDurationS * 1000);

                    // The final duration row has one entry, computed from the current duration and
                    // speed. It has no arrow and changes only when the list is rebuilt.
                    SupportSettingItem finalDurationItem = new SupportSettingItem(SupportSettingItem.SupportSetting.FinalDuration);
                    List<Integer> finalDurationList = new ArrayList<>();
                    int finalDurationMs = (int) CaptureUtils.getTimelapseFinalDurationTimeMs(timelapseParams.mDurationS * 1000, timelapseParams.mAccelerateFequency);
                    finalDurationList.add(finalDurationMs);

                    finalDurationItem.setSupportDataList(finalDurationList);
                    // Shows milliseconds as seconds with a fraction, so 2500 becomes "2.5s".
                    finalDurationItem.setDisplayValueDataList(finalDurationList, durationMs -> durationMs / 1000.0f + "s");
                    finalDurationItem.setCurrentValue(finalDurationMs);

                    // The order of these calls sets the row order: speed, duration, final
                    // duration.
                    resultList.add(speedFactorItem0);
                    resultList.add(durationItem);
                    resultList.add(finalDurationItem);
                    break;
                case STATIC_TIMELAPSE:
                    // STATIC_TIMELAPSE uses timelapse params index 3. The interval found here
                    // limits the offered durations and feeds the final duration.
                    List<Interval> supportedIntervalList = GoCaptureSettingUtils.getSupportedIntervalList(clickType.getSelectedMode(mBaseCamera));
                    // Falls back to the first supported interval when the camera's stored interval
                    // is not in the list.
                    Interval staticTimelapseCameraInterval = getCameraInterval(supportedIntervalList, 3);

                    // The row's values are each Interval's mValue, which the listener below stores
                    // as mIntervalMs.
                    SupportSettingItem intervalItem2 = getIntervalSupportSettingItem(SupportSettingItem.SupportSetting.RecordInterval, supportedIntervalList);
                    intervalItem2.setSetValueListener(new SupportSettingItem.ISetValueListener() {
                        @Override
                        public void onSetValue(Integer recordIntervalMs) {
                            TimelapseParams params = mBaseCamera.getTimelapseParams(3);
                            TimelapseParams newParams = new TimelapseParams(params.mDurationS, recordIntervalMs, params.mAccelerateFequency);
                            mBaseCamera.setTimelapseParams(3, newParams);
                        }
                    });

                    SupportSettingItem recordDurationItem2 = getRecordDurationSupportSettingItem(CaptureUtils.getStaticTimelapseSupportRecordDurationList(staticTimelapseCameraInterval), Mode.STATIC_TIMELAPSE);
                    recordDurationItem2.setSetValueListener(new SupportSettingItem.ISetValueListener() {
                        @Override
                        public void onSetValue(Integer recordDurationMs) {
                            TimelapseParams params = mBaseCamera.getTimelapseParams(3);
                            TimelapseParams newParams = new TimelapseParams(recordDurationMs / 1000, params.mIntervalMs, params.mAccelerateFequency);
                            mBaseCamera.setTimelapseParams(3, newParams);
                        }
                    });

                    TimelapseParams staticTimelapseParams = mBaseCamera.getTimelapseParams(3);
                    intervalItem2.setCurrentValue(staticTimelapseParams.mIntervalMs);
                    recordDurationItem2.setCurrentValue(staticTimelapseParams.mDurationS * 1000);

                    SupportSettingItem finalDurationItem2 = new SupportSettingItem(SupportSettingItem.SupportSetting.FinalDuration);
                    List<Integer> finalDurationList2 = new ArrayList<>();
                    // The cast applies to the returned value before the multiplication by 1000, so
                    // if the call returns a fraction it is dropped first. For example, 2.7 becomes
                    // 2000 ms.
                    int finalDurationMs2 = (int) CaptureUtils.getStaticTimelapseFinalDurationTimeS(staticTimelapseParams.mDurationS * 1000, staticTimelapseCameraInterval) * 1000;
                    finalDurationList2.add(finalDurationMs2);
                    finalDurationItem2.setSupportDataList(finalDurationList2);
                    finalDurationItem2.setDisplayValueDataList(finalDurationList2, durationMs -> durationMs / 1000.0f + "s");
                    finalDurationItem2.setCurrentValue(finalDurationMs2);

                    // Row order: interval, duration, final duration.
                    resultList.add(intervalItem2);
                    resultList.add(recordDurationItem2);
                    resultList.add(finalDurationItem2);
                    break;
                case SLOW_MOTION:
                    // SLOW_MOTION has only a duration row, stored per mode in seconds through
                    // setRecordDurationS.
                    SupportSettingItem recordDurationItem3 = getRecordDurationSupportSettingItem(CaptureUtils.getSlowMotionSupportRecordDurationList(), Mode.SLOW_MOTION);
                    recordDurationItem3.setSetValueListener(new SupportSettingItem.ISetValueListener() {
                        @Override
                        public void onSetValue(Integer recordDurationMs) {
                            sLogger.d("SlowMotion: recordDurationMs: " + recordDurationMs);
                            mBaseCamera.setRecordDurationS(Mode.SLOW_MOTION.mPhotoOptionsValue, recordDurationMs / 1000);
                        }
                    });
                    recordDurationItem3.setCurrentValue(mBaseCamera.getRecordDurationS(Mode.SLOW_MOTION.mPhotoOptionsValue) * 1000);
                    resultList.add(recordDurationItem3);
                    break;
                case INTERVAL_CAPTURE:
                    // INTERVAL_CAPTURE uses timelapse params index 2. Its rows are interval,
                    // capture duration and capture count.
                    List<Interval> supportedIntervalList2 = GoCaptureSettingUtils.getSupportedIntervalList(clickType.getSelectedMode(mBaseCamera));
                    Interval intervalCameraInterval = getCameraInterval(supportedIntervalList2, 2);
                    SupportSettingItem recordDurationItem4 = new SupportSettingItem(SupportSettingItem.SupportSetting.CaptureDuration);
                    // The converter divides each millisecond entry by 1000, so 10000 becomes 10,
                    // while the labels use the unconverted list. The setter below stores the
                    // received value in mDurationS without dividing, and the current value is set
                    // from mDurationS unscaled.
                    recordDurationItem4.setSupportDataList(CaptureUtils.getIntervalCaptureSupportCaptureDurationList(intervalCameraInterval), new SupportSettingItem.IConvertFunc<Integer, Integer>() {
                        @Override
                        public Integer convert(Integer recordDurationMs) {
                            return recordDurationMs / 1000;
                        }
                    });
                    recordDurationItem4.setDisplayValueDataList(CaptureUtils.getIntervalCaptureSupportCaptureDurationList(intervalCameraInterval), CaptureUtils::getCaptureDurationName);
                    recordDurationItem4.setSetValueListener(new SupportSettingItem.ISetValueListener() {
                        @Override
                        public void onSetValue(Integer recordDurationMs) {
                            TimelapseParams params = mBaseCamera.getTimelapseParams(2);
                            // The value goes into the seconds field as received, matching the
                            // converted support list.
                            TimelapseParams newParams = new TimelapseParams(recordDurationMs, params.mIntervalMs, params.mAccelerateFequency);
                            mBaseCamera.setTimelapseParams(2, newParams);
                        }
                    });

                    SupportSettingItem intervalItem = getIntervalSupportSettingItem(SupportSettingItem.SupportSetting.CaptureInterval, supportedIntervalList2);
                    intervalItem.setSetValueListener(new SupportSettingItem.ISetValueListener() {
                        @Override
                        public void onSetValue(Integer recordIntervalMs) {
                            TimelapseParams params = mBaseCamera.getTimelapseParams(2);
                            TimelapseParams newParams = new TimelapseParams(params.mDurationS, recordIntervalMs, params.mAccelerateFequency);
                            mBaseCamera.setTimelapseParams(2, newParams);
                        }
                    });

                    TimelapseParams intervalParams = mBaseCamera.getTimelapseParams(2);
                    intervalItem.setCurrentValue(intervalParams.mIntervalMs);
                    recordDurationItem4.setCurrentValue(intervalParams.mDurationS);

                    SupportSettingItem captureTimesItem = new SupportSettingItem(SupportSettingItem.SupportSetting.CaptureTimes);
                    List<Integer> captureTimesList = new ArrayList<>();
                    // The capture count is derived from the duration in ms and the current
                    // interval. It forms a single read-only entry.
                    int captureCount = CaptureUtils.getCaptureCount(intervalParams.mDurationS * 1000, intervalCameraInterval);
                    captureTimesList.add(captureCount);

                    captureTimesItem.setSupportDataList(captureTimesList);
                    // Shown as a plain number, so 120 becomes "120".
                    captureTimesItem.setDisplayValueDataList(captureTimesList, (Integer ms) -> "" + String.valueOf(ms));
                    captureTimesItem.setCurrentValue(captureCount);

                    resultList.add(intervalItem);
                    resultList.add(recordDurationItem4);
                    resultList.add(captureTimesItem);

                    break;
                case INTERVAL_RECORD:
                    // INTERVAL_RECORD uses timelapse params index 4 for interval and total
                    // duration, plus a separate per-mode record duration for each clip.
                    List<Interval> supportedIntervalList3 = GoCaptureSettingUtils.getSupportedIntervalList(clickType.getSelectedMode(mBaseCamera));
                    Interval intervalRecordCameraInterval = getCameraInterval(supportedIntervalList3, 4);

                    SupportSettingItem recordDurationItem5 = new SupportSettingItem(SupportSettingItem.SupportSetting.RecordTotalDuration);
                    List<Integer> intervalRecordSupportRecordDurationList = CaptureUtils.getIntervalRecordSupportRecordDurationList(intervalRecordCameraInterval);
                    recordDurationItem5.setSupportDataList(intervalRecordSupportRecordDurationList);
                    recordDurationItem5.setDisplayValueDataList(intervalRecordSupportRecordDurationList, durationMs -> CaptureUtils.getRecordDurationName(durationMs, Mode.INTERVAL_RECORD));

                    TimelapseParams intervalRecordCurrentCameraParams = mBaseCamera.getTimelapseParams(4);
                    // Per-clip choices depend on the interval and the current total duration in
                    // seconds, so changing either one refreshes them on the next rebuild.
                    List<Integer> intervalRecordSupportRecordPerDuration = CaptureUtils.getIntervalRecordSupportRecordPerDuration(intervalRecordCameraInterval, intervalRecordCurrentCameraParams.mDurationS);
                    SupportSettingItem recordPerDurationItem = new SupportSettingItem(SupportSettingItem.SupportSetting.RecordPerDuration);
                    recordPerDurationItem.setSupportDataList(intervalRecordSupportRecordPerDuration);
                    recordPerDurationItem.setDisplayValueDataList(intervalRecordSupportRecordPerDuration, durationMs -> CaptureUtils.getRecordPerDurationName(durationMs));

                    SupportSettingItem recordIntervalItem = getIntervalSupportSettingItem(SupportSettingItem.SupportSetting.RecordInterval, supportedIntervalList3);
                    recordIntervalItem.setSetValueListener(new SupportSettingItem.ISetValueListener() {
                        @Override
                        public void onSetValue(Integer recordIntervalMs) {
                            TimelapseParams params = mBaseCamera.getTimelapseParams(4);
                            TimelapseParams newParams = new TimelapseParams(params.mDurationS, recordIntervalMs, params.mAccelerateFequency);
                            mBaseCamera.setTimelapseParams(4, newParams);
                        }
                    });

                    recordDurationItem5.setSetValueListener(new SupportSettingItem.ISetValueListener() {
                        @Override
                        public void onSetValue(Integer recordDurationMs) {
                            TimelapseParams params = mBaseCamera.getTimelapseParams(4);
                            TimelapseParams newParams = new TimelapseParams(recordDurationMs / 1000, params.mIntervalMs, params.mAccelerateFequency);
                            mBaseCamera.setTimelapseParams(4, newParams);
                        }
                    });

                    recordPerDurationItem.setSetValueListener(new SupportSettingItem.ISetValueListener() {
                        @Override
                        public void onSetValue(Integer recordPerDuration) {
                            // Per-clip length is stored in seconds per mode, not in the timelapse
                            // params.
                            mBaseCamera.setRecordDurationS(Mode.INTERVAL_RECORD.mPhotoOptionsValue, recordPerDuration / 1000);
                        }
                    });

                    TimelapseParams params = mBaseCamera.getTimelapseParams(4);
                    recordIntervalItem.setCurrentValue(params.mIntervalMs);
                    recordDurationItem5.setCurrentValue(params.mDurationS * 1000);
                    recordPerDurationItem.setCurrentValue(mBaseCamera.getRecordDurationS(Mode.INTERVAL_RECORD.mPhotoOptionsValue) * 1000);

                    SupportSettingItem captureTimesItem2 = new SupportSettingItem(SupportSettingItem.SupportSetting.CaptureTimes);
                    List<Integer> captureTimesList2 = new ArrayList<>();
                    // The clip count is derived from the total duration in ms and the interval,
                    // and shown as one read-only entry.
                    int captureCount2 = CaptureUtils.getRecordCount(params.mDurationS * 1000, intervalRecordCameraInterval);
                    captureTimesList2.add(captureCount2);

                    captureTimesItem2.setSupportDataList(captureTimesList2);
                    captureTimesItem2.setDisplayValueDataList(captureTimesList2, (Integer ms) -> "" + String.valueOf(ms));
                    captureTimesItem2.setCurrentValue(captureCount2);

                    // Row order: interval, total duration, per-clip duration, count.
                    resultList.add(recordIntervalItem);
                    resultList.add(recordDurationItem5);
                    resultList.add(recordPerDurationItem);
                    resultList.add(captureTimesItem2);

                    break;
            }
            // Empty when the mode is not handled or its support flags are off.
            return resultList;
        }

    }

    /**
     * Needs no extras, because the screen finds the camera itself.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, SettingCameraMoreOptionActivity.class));
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_camera_more_option);
        mRecyclerView = findViewById(R.id.setting_camera_more_option_activity_recycler_view);
        mHeaderBar = findViewById(R.id.setting_camera_more_option_activity_headerBar);

        // 查找主相机
        mBaseCamera = CameraManager.getInstance().getPrimaryActiveCamera(true);
        // Without a camera nothing else is set up. The method finishes and returns before
        // initData, leaving mButtonMotionList null.
        if (mBaseCamera == null) {
            finish();
            return;
        }

        initData();
    }

    @Override
    protected void onDestroyByFrameworks() {
        // Asks the connect manager to reconnect the last device before the base class tears down.
        ConnectManager.getInstance().reconnectLastDevice(null);
        super.onDestroyByFrameworks();
        // The list is null when the screen finished early. Otherwise four motions exist, and
        // indexes 0 to 3 report each motion's selected mode name to analytics.
        if (mButtonMotionList != null) {
            GoUmengAnalytics.settingQuickCaptureBack(mButtonMotionList.get(0).getSelectedMode(), mButtonMotionList.get(1).getSelectedMode(), mButtonMotionList.get(2).getSelectedMode(), mButtonMotionList.get(3).getSelectedMode());
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    private void initData() {
        setSupportAdapter(true);
        setSupportBle(true);

        mHeaderBar.setTitle("");

        // 列表
        mAdapter = new SettingAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Four motions in fixed order: ShutDownClick, Click, DoubleClick, TripleClick. Other
        // methods read them by index.
        mButtonMotionList = new ArrayList<>();
        // Each constructor already queries the camera for its mode and support rows.
        mClickMotion = new ButtonMotion(ClickType.ShutDownClick,
                FrameworksStringUtils.getInstance().getString(R.string.setting_camera_button_group_title_click),
                FrameworksStringUtils.getInstance().getString(R.string.setting_camera_button_click_item_title),
                FrameworksStringUtils.getInstance().getString(R.string.setting_camera_button_click_item_desc));
        ButtonMotion shortPressMotion = new ButtonMotion(ClickType.Click,
                FrameworksStringUtils.getInstance().getString(R.string.setting_camera_button_group_title_short_press),
                FrameworksStringUtils.getInstance().getString(R.string.setting_camera_button_short_press_item_title),
                FrameworksStringUtils.getInstance().getString(R.string.setting_camera_button_short_press_item_desc));
        ButtonMotion doubleClickMotion = new ButtonMotion(ClickType.DoubleClick,
                FrameworksStringUtils.getInstance().getString(R.string.setting_camera_button_group_title_double_click),
                FrameworksStringUtils.getInstance().getString(R.string.setting_camera_button_double_click_item_title),
                FrameworksStringUtils.getInstance().getString(R.string.setting_camera_button_double_click_item_desc));
        ButtonMotion tripleClickMotion = new ButtonMotion(ClickType.TripleClick,
                FrameworksStringUtils.getInstance().getString(R.string.setting_camera_button_group_title_triple_click),
                FrameworksStringUtils.getInstance().getString(R.string.setting_camera_button_triple_click_item_title),
                FrameworksStringUtils.getInstance().getString(R.string.setting_camera_button_triple_click_item_desc));
        mButtonMotionList.add(mClickMotion);
        mButtonMotionList.add(shortPressMotion);
        mButtonMotionList.add(doubleClickMotion);
        mButtonMotionList.add(tripleClickMotion);

        // 判断快速拍摄模式与录制模式的关系
        if (mClickMotion.mClickType.getSelectedMode(mBaseCamera) == Mode.RECORD_NORMAL && mClickMotion.mSupportSettingList.get(0).getCurrentValue() == 300000) {
            // When the first motion opens in RECORD_NORMAL with its duration at 300000 ms, it is
            // moved to its first mode before the first build. The check reads get(0), which the
            // RECORD_NORMAL branch always fills with one row.
            mButtonMotionList.get(0).mClickType.syncSelectedMode2Camera(mBaseCamera, mButtonMotionList.get(0).mClickType.getModeList().get(0));
        }

        // The data is set before setAdapter, so the first layout uses the full list without a
        // notify call.
        mAdapter.setDataList(getItemList());
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * A header row, then each motion's rows in list order. Called on every change, it rebuilds
     * every row from current camera state.
     */
    private List<SettingItem> getItemList() {
        List<SettingItem> arrayList = new ArrayList<>();
        arrayList.add(new HeaderSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_button_settings_title)));
        for (int i = 0; i < mButtonMotionList.size(); i++) {
            arrayList.addAll(mButtonMotionList.get(i).getSettingItem());
        }
        return arrayList;
    }

    /**
     * Mode picker for one motion. Each label is the click type's definite name for that mode if it
     * has one, otherwise the generic mode name.
     */
    private void showSupportModeDialog(ButtonMotion buttonMotion) {
        InstaPicker picker = new InstaPicker();
        picker.setDataList(buttonMotion.mClickType.getModeList(), mode ->
                buttonMotion.mClickType.hasDefiniteName(mode) ? buttonMotion.mClickType.getDefiniteName(mode) : CaptureUtils.getModeName(mode));
        picker.setPickerListener(position -> {
            // The mode is written first, so getSelectedMode below already returns the new mode's
            // name.
            buttonMotion.mClickType.syncSelectedMode2Camera(mBaseCamera, buttonMotion.mClickType.getModeList().get(position));
            // When ShutDownClick is set to record at any position other than 0 while isFPVEnabled
            // is true, the record duration is cut to 30 s with a toast. The flag itself is
            // refreshed only by the rebuild that follows.
            if (buttonMotion.mClickType == ClickType.ShutDownClick && buttonMotion.getSelectedMode().equals(FrameworksStringUtils.getInstance().getString(R.string.capture_mode_record)) && position != 0 && isFPVEnabled) {
                // 快速拍摄的模式不能选为脱立方FPV
                mBaseCamera.setRecordDurationS(Mode.RECORD_NORMAL.mPhotoOptionsValue, 30);
                showToast(FrameworksStringUtils.getInstance().getString(R.string.setting_go_fpv_disabled_toast));
            }
            // Rebuilds every motion so shared-mode tips and values reflect the change.
            mAdapter.setDataList(getItemList());
            mAdapter.notifyDataSetChanged();
        });
        // indexOf returns -1 if the current mode is not in the list.
        picker.setInitializePosition(buttonMotion.mClickType.getModeList().indexOf(buttonMotion.mClickType.getSelectedMode(mBaseCamera)));
        picker.show(getSupportFragmentManager(), TAG_MODE_DIALOG);
    }

    @Nullable
    private Interval getCameraInterval(List<Interval> supportedIntervalList, int mode) {
        TimelapseParams params = mBaseCamera.getTimelapseParams(mode);
        Interval currentInterval = null;
        for (int i = 0; i < supportedIntervalList.size(); i++) {
            if (supportedIntervalList.get(i).mValue == params.mIntervalMs) {
                currentInterval = supportedIntervalList.get(i);
            }
        }
        if (currentInterval == null) {
            currentInterval = supportedIntervalList.get(0);
        }
        return currentInterval;
    }

    /**
     * Shared builder for duration rows: values and labels come from the same list, with labels
     * formatted for the given mode. The caller adds the listener and the current value.
     */
    private SupportSettingItem getRecordDurationSupportSettingItem(List<Integer> supportedDurationList, Mode mode) {
        SupportSettingItem recordDurationItem = new SupportSettingItem(SupportSettingItem.SupportSetting.RecordDuration);
        recordDurationItem.setSupportDataList(supportedDurationList);
        recordDurationItem.setDisplayValueDataList(supportedDurationList, durationMs -> CaptureUtils.getRecordDurationName(durationMs, mode));
        return recordDurationItem;
    }

    /**
     * Values are each Interval's mValue and labels its mName, taken in the same order so positions
     * line up.
     */
    private SupportSettingItem getIntervalSupportSettingItem(SupportSettingItem.SupportSetting supportSetting, List<Interval> supportedIntervalList) {
        SupportSettingItem intervalItem = new SupportSettingItem(supportSetting);
        intervalItem.setSupportDataList(supportedIntervalList, (interval) -> interval.mValue);
        intervalItem.setDisplayValueDataList(supportedIntervalList, (interval) -> interval.mName);
        return intervalItem;
    }

    /**
     * Value picker. The selected position indexes both the display list and the support list, so
     * they must have the same length and order. After writing, the whole list is rebuilt.
     */
    private void showSupportValueDialog(SupportSettingItem supportSettingItem) {
        InstaPicker picker = new InstaPicker();
        picker.setPickerListener(position -> {
            // Passes the chosen value to the item, whose listener calls the camera setter.
            supportSettingItem.syncCurrentValue2Camera(supportSettingItem.getSupportDataList().get(position));
            mAdapter.setDataList(getItemList());
            mAdapter.notifyDataSetChanged();
        });
        picker.setDataList(supportSettingItem.getDisplayDataList());
        // Finds the current value in the support list by equality, so the picker opens on the
        // stored choice.
        picker.setInitializePosition(supportSettingItem.getSupportDataList().indexOf(supportSettingItem.getCurrentValue()));
        picker.show(getSupportFragmentManager(), TAG_MODE_DIALOG);
    }

    /**
     * Runs on the main thread. For event id -1000 about this screen's camera, compared by
     * identity, the screen closes once the camera reports not ready.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onCameraStatusChangedEvent(CameraStatusChangedEvent event) {
        if (event.getEventId() == -1000) {
            if (mBaseCamera == event.getBaseCamera()) {
                if (!mBaseCamera.isReady()) {
                    finish();
                }
            }
        }
    }
}
