/*
 * Checks that GoCaptureSettingUtils stores capture settings per mode, while a capture-mode group
 * such as RECORD or CAPTURE reads and writes through the mode it currently has selected. The tests
 * call setMode before reading a group's values, because that selection decides which mode's stored
 * values come back. The last two tests check derived results: the record lengths offered for a
 * chosen interval, and whether raw is supported for a mode, interval and length.
 */
package com.melsatra.insta360go.camera.utils;

import com.melsatra.insta360.frameworks.FrameworksTestApplication;
import com.melsatra.insta360go.camera.settings.Interval;
import com.melsatra.insta360go.camera.settings.Mode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Capture settings are kept per mode; a capture-mode group acts on the mode it has selected. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworksTestApplication.class)
public class GoCaptureSettingUtilsTest {

    @Test
    public void eachModeOfAGroupKeepsItsOwnValues() {
        GoCaptureSettingUtils.CaptureMode record = GoCaptureSettingUtils.CaptureMode.RECORD;
        GoCaptureSettingUtils.setMode(record, Mode.SLOW_MOTION);
        // The 30000 ms length is stored for SLOW_MOTION only, so after switching to RECORD_NORMAL
        // the group reads that mode's own length, 15000 ms, not the value just written.
        GoCaptureSettingUtils.setRecordDuration(record, 30000);
        GoCaptureSettingUtils.setMode(record, Mode.RECORD_NORMAL);
        assertEquals(15000, GoCaptureSettingUtils.getRecordDuration(record).intValue());

        GoCaptureSettingUtils.setMode(record, Mode.SLOW_MOTION);
        assertEquals(Mode.SLOW_MOTION, GoCaptureSettingUtils.getMode(record));
        assertEquals(30000, GoCaptureSettingUtils.getRecordDuration(record).intValue());
    }

    @Test
    public void valuesSyncedFromTheCameraShowWhenTheirModeIsSelected() {
        GoCaptureSettingUtils.CaptureMode capture = GoCaptureSettingUtils.CaptureMode.CAPTURE;
        // Set on the mode rather than on the group; CAPTURE does not report raw until HDR_CAPTURE
        // becomes its selected mode.
        GoCaptureSettingUtils.setRawMode(Mode.HDR_CAPTURE, true);
        assertFalse(GoCaptureSettingUtils.getIsRawMode(capture));

        GoCaptureSettingUtils.setMode(capture, Mode.HDR_CAPTURE);
        assertTrue(GoCaptureSettingUtils.getIsRawMode(capture));
    }

    @Test
    public void intervalRecordDurationsFollowTheChosenInterval() {
        GoCaptureSettingUtils.CaptureMode record = GoCaptureSettingUtils.CaptureMode.RECORD;
        GoCaptureSettingUtils.setMode(record, Mode.INTERVAL_RECORD);
        GoCaptureSettingUtils.setInterval(record, Interval.INTERVAL_86400);
        // 432000000 ms and 604800000 ms are five and seven days.
        assertEquals(Arrays.asList(432000000, 604800000), GoCaptureSettingUtils.getSupportRecordDurationList(record));
    }

    @Test
    public void rawIsOffForLongIntervalCaptures() {
        // 3600000 ms is one hour and 60000 ms one minute; the third call shows that a non-interval
        // mode gets no raw even at the short length.
        assertFalse(GoCaptureSettingUtils.getIsSupportRaw(Mode.INTERVAL_CAPTURE, Interval.INTERVAL_3, 3600000));
        assertTrue(GoCaptureSettingUtils.getIsSupportRaw(Mode.INTERVAL_CAPTURE, Interval.INTERVAL_3, 60000));
        assertFalse(GoCaptureSettingUtils.getIsSupportRaw(Mode.RECORD_NORMAL, Interval.INTERVAL_3, 60000));
    }
}
