/*
 * Holds one configurable button setting: its kind, the raw integer values the camera accepts, a
 * parallel list of strings shown to the user, and the value currently chosen. The two lists are
 * matched by position, so getDisplayValue finds the current value's index in the integer list and
 * returns the string at that same index. Values can be given directly or converted element by
 * element through IConvertFunc. Pushing a value to the camera goes through
 * syncCurrentValue2Camera, which delegates to whatever ISetValueListener the owner registered.
 */
package com.melsatra.insta360go.setting.cameraMoreOption;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360go.R;

import java.util.ArrayList;
import java.util.List;

public class SupportSettingItem {
    private SupportSetting mSupportSetting;
    private List<Integer> mSupportDataList;
    private List<String> mDisplayDataList;
    /**
     * Supplied by the owner. When it is absent, syncCurrentValue2Camera only updates the local
     * value.
     */
    private ISetValueListener mSetValueListener;
    private Integer mCurrentValue;

    SupportSettingItem(SupportSetting supportSetting) {
        mSupportSetting = supportSetting;
    }

    public interface ISetValueListener {
        void onSetValue(Integer value);
    }

    public interface IConvertFunc<T, R> {
        R convert(T data);
    }

    <T> void setSupportDataList(List<Integer> supportDataList) {
        // Keeps the caller's list itself rather than a copy. The type parameter plays no part in
        // this overload.
        mSupportDataList = supportDataList;
    }

    <T> void setSupportDataList(List<T> supportDataList, IConvertFunc<T, Integer> convertFunc) {
        // Builds a fresh list by converting each element in order, keeping positions aligned with
        // the display list. An empty input gives an empty list.
        mSupportDataList = new ArrayList<>();
        for (T t : supportDataList) {
            mSupportDataList.add(convertFunc.convert(t));
        }
    }

    public List<Integer> getSupportDataList() {
        return mSupportDataList;
    }

    List<String> getDisplayDataList() {
        return mDisplayDataList;
    }

    public void setDisplayValueDataList(List<String> displayDataList) {
        mDisplayDataList = displayDataList;
    }

    <T> void setDisplayValueDataList(List<T> displayDataList, IConvertFunc<T, String> convertFunc) {
        // Same conversion as for support values, so entry i here must describe entry i of
        // mSupportDataList.
        mDisplayDataList = new ArrayList<>();
        for (T t : displayDataList) {
            mDisplayDataList.add(convertFunc.convert(t));
        }
    }

    SupportSetting getSupportSetting() {
        return mSupportSetting;
    }

    String getDisplayValue() {
        // Defaults to index 0, so a current value that is null or not in the list shows the first
        // display string. Example: with values [1, 3, 5] and strings ["1s", "3s", "5s"], current 3
        // matches at i = 1 and gives "3s", while current 4 gives "1s". An empty display list makes
        // the final get throw.
        int position = 0;
        for (int i = 0; i < mSupportDataList.size(); i++) {
            if (mSupportDataList.get(i).equals(mCurrentValue)) {
                position = i;
                break;
            }
        }
        return mDisplayDataList.get(position);
    }

    public enum SupportSetting {
        /**
         * Titles are resolved once, when the enum is first loaded, and kept as plain strings.
         */
        CaptureCountDownDuration(FrameworksStringUtils.getInstance().getString(R.string.setting_camera_button_settings_capture_count_down_duration)),
        CaptureDuration(FrameworksStringUtils.getInstance().getString(R.string.setting_camera_button_settings_capture_duration)),
        CaptureInterval(FrameworksStringUtils.getInstance().getString(R.string.setting_camera_button_settings_capture_interval)),
        CaptureTimes(FrameworksStringUtils.getInstance().getString(R.string.setting_camera_button_settings_capture_times)),
        RecordDuration(FrameworksStringUtils.getInstance().getString(R.string.setting_camera_button_settings_record_duration)),
        RecordPerDuration(FrameworksStringUtils.getInstance().getString(R.string.setting_camera_button_settings_record_per_duration)),
        RecordTotalDuration(FrameworksStringUtils.getInstance().getString(R.string.setting_camera_button_settings_record_total_duration)),
        RecordInterval(FrameworksStringUtils.getInstance().getString(R.string.setting_camera_button_settings_record_interval)),
        RecordSpeed(FrameworksStringUtils.getInstance().getString(R.string.setting_camera_button_settings_record_speed)),
        GyroCalibration(FrameworksStringUtils.getInstance().getString(R.string.setting_camera_button_settings_gyro_calibration)),
        FinalDuration(FrameworksStringUtils.getInstance().getString(R.string.setting_camera_button_settings_final_duration));

        public String mTitle;

        SupportSetting(String title) {
            mTitle = title;
        }
    }

    void setCurrentValue(Integer currentValue) {
        // Sets only the local value and does not notify the listener, unlike
        // syncCurrentValue2Camera.
        mCurrentValue = currentValue;
    }

    Integer getCurrentValue() {
        return mCurrentValue;
    }

    /**
     * @param value
     */
    void syncCurrentValue2Camera(Integer value) {
        // The local value is updated before the listener runs, so getCurrentValue already returns
        // it during the callback.
        mCurrentValue = value;
        if (mSetValueListener != null) {
            mSetValueListener.onSetValue(mCurrentValue);
        }
    }

    /**
     * 由上层自定义{@link SupportSettingItem#mCurrentValue} 同步到相机的方式
     */
    void setSetValueListener(ISetValueListener listener) {
        mSetValueListener = listener;
    }

}
