/*
 * Process-wide store of the integer and boolean options named by the keys below, backed by a
 * shared-preferences base class. initialize must run once with a Context before getInstance
 * returns anything but null. Each getter reads its key and, when the key is missing or empty,
 * writes a default and returns it, so a first read also persists the value. The constructor calls
 * copySettings, which runs every getter once, so all keys exist and are logged as soon as the
 * instance is built.
 */
package com.melsatra.insta360go.setting.bleRemoteControl;

import android.content.Context;
import android.text.TextUtils;

import com.realsil.sdk.core.base.BaseSharedPrefes;
import com.realsil.sdk.core.logger.ZLogger;

public class SettingsHelper extends BaseSharedPrefes {

    public static final int MECHANISM_WORK_MODE_PROMPT = 0;
    public static final int MECHANISM_WORK_MODE_SLIENT_PREF = 1;
    public static final int MECHANISM_WORK_MODE_NORMAL_PREF = 2;

    /**
     * The only public key, so other code can refer to it.
     */
    public static final String KEY_VERSION_CHECK_MECHANISM = "dfu_version_check_mechanism";
    private static final String KEY_BATTERY_CHECK_MECHANISM = "dfu_battery_check_mechanism";
    private static final String KEY_WORK_MODE_MECHANISM = "dfu_work_mode_mechanism";
    private static final String KEY_FILE_CONTENT_MECHANISM = "dfu_file_content_mechanism";
    private static final String KEY_BANK_LINK = "switch_dfu_backlink";
    private static final String KEY_DFU_AUTOMATIC_ACTIVE = "switch_dfu_automatic_active";
    private static final String KEY_HID_AUTO_PAIR = "switch_hid_auto_pair";
    private static final String KEY_DFU_SPEED_CONTROL_LEVEL = "dfu_speed_control_level";
    private static final String KEY_AUTO_TEST_STOP_WITH_ERROR = "switch_ota_auto_test_stop_with_error";

    /**
     * Private so instances come only from initialize; copySettings fills in any missing defaults
     * right away.
     */
    private SettingsHelper(Context context) {
        super(context);
        copySettings();
    }

    /**
     * volatile lets the unlocked null checks in initialize and getInstance see a fully built
     * instance.
     */
    private static volatile SettingsHelper instance;

    public static void initialize(Context context) {
        if (instance == null) {
            synchronized (SettingsHelper.class) {
                if (instance == null) {
                    // Uses the application context rather than the caller's, since the instance
                    // lives for the whole process.
                    instance = new SettingsHelper(context.getApplicationContext());
                }
            }
        }
    }

    /**
     * Logs a warning and returns null if initialize has not run, so callers must initialize first.
     */
    public static SettingsHelper getInstance() {
        if (instance == null) {
            ZLogger.w("not initialized, please call initialize(Context context) first");
        }

        return instance;
    }

    public int getDfuVersionCheckMechanism() {
        String s = getString(KEY_VERSION_CHECK_MECHANISM, null);
        // Stored as a String; a missing or empty value writes "0" and returns 0, while a stored
        // non-number makes parseInt throw NumberFormatException.
        if (TextUtils.isEmpty(s)) {
            set(KEY_VERSION_CHECK_MECHANISM, String.valueOf(0));
            return 0;
        }

        return Integer.parseInt(s);
    }

    public int getDfuBatteryCheckMechanism() {
        String s = getString(KEY_BATTERY_CHECK_MECHANISM, null);
        if (TextUtils.isEmpty(s)) {
            set(KEY_BATTERY_CHECK_MECHANISM, String.valueOf(0));
            return 0;
        }

        return Integer.parseInt(s);
    }

    public int getDfuWorkModeMechanism() {
        String s = getString(KEY_WORK_MODE_MECHANISM, null);
        if (TextUtils.isEmpty(s)) {
            set(KEY_WORK_MODE_MECHANISM, String.valueOf(0));
            return 0;
        }

        return Integer.parseInt(s);
    }

    public int getDfuFileContentMechanism() {
        String s = getString(KEY_FILE_CONTENT_MECHANISM, null);
        // Unlike the other integer options, this one defaults to 1.
        if (TextUtils.isEmpty(s)) {
            set(KEY_FILE_CONTENT_MECHANISM, String.valueOf(1));
            return 1;
        }

        return Integer.parseInt(s);
    }

    public boolean isDfuBankLinkEnabled() {
        // Boolean options test contains rather than emptiness: a missing key is written as false
        // and false is returned.
        if (!contains(KEY_BANK_LINK)) {
            set(KEY_BANK_LINK, false);
            return false;
        }

        return getBoolean(KEY_BANK_LINK, false);
    }

    public boolean isAutomaticActiveEnabled() {
        if (!contains(KEY_DFU_AUTOMATIC_ACTIVE)) {
            set(KEY_DFU_AUTOMATIC_ACTIVE, false);
            return false;
        }

        return getBoolean(KEY_DFU_AUTOMATIC_ACTIVE, true);
    }

    public boolean isHidAutoPairEnabled() {
        if (!contains(KEY_HID_AUTO_PAIR)) {
            set(KEY_HID_AUTO_PAIR, false);
            return false;
        }

        return getBoolean(KEY_HID_AUTO_PAIR, false);
    }

    public int getDfuSpeedControlLevel() {
        String s = getString(KEY_DFU_SPEED_CONTROL_LEVEL, null);
        if (TextUtils.isEmpty(s)) {
            set(KEY_DFU_SPEED_CONTROL_LEVEL, String.valueOf(0));
            return 0;
        }

        return Integer.parseInt(s);
    }

    public boolean isAutoTestStopWithError() {
        if (!contains(KEY_AUTO_TEST_STOP_WITH_ERROR)) {
            set(KEY_AUTO_TEST_STOP_WITH_ERROR, false);
            return false;
        }

        return getBoolean(KEY_AUTO_TEST_STOP_WITH_ERROR, false);
    }

    /**
     * Calls each getter once, so after construction every key has a stored value, and logs each
     * value at verbose level.
     */
    public void copySettings() {
        ZLogger.v("copySettings");
        ZLogger.v("DfuVersionCheckMechanism:" + getDfuVersionCheckMechanism());
        ZLogger.v("DfuBatteryCheckMechanism:" + getDfuBatteryCheckMechanism());
        ZLogger.v("DfuWorkModeMechanism:" + getDfuWorkModeMechanism());
        ZLogger.v("DfuFileContentMechanism:" + getDfuFileContentMechanism());
        ZLogger.v("isDfuBankLinkEnabled:" + isDfuBankLinkEnabled());
        ZLogger.v("isAutomaticActiveEnabled:" + isAutomaticActiveEnabled());
        ZLogger.v("isHidAutoPairEnabled:" + isHidAutoPairEnabled());
        ZLogger.v("DfuSpeedControlLevel:" + getDfuSpeedControlLevel());
        ZLogger.v("isAutoTestStopWithError:" + isAutoTestStopWithError());
    }
}
