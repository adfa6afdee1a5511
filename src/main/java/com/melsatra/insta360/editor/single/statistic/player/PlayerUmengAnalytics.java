/*
 * Turns player UI actions into analytics counts. Each public static method checks its inputs,
 * builds a string-to-string attribute map and calls UmengAnalytics.count with a
 * PlayerAnalyticsEvent, often choosing the photo or video variant through IWork.isPhoto. The only
 * shared state is the static start time, which playerStart writes and playerEnd reads to compute
 * viewing time, so playerStart must run before the matching playerEnd. Because that time lives in
 * one static field, a second playerStart before playerEnd overwrites the first session's start.
 */
package com.melsatra.insta360.editor.single.statistic.player;

import android.os.SystemClock;

import com.melsatra.insta360.editor.single.utils.EditorUmengUtils;
import com.melsatra.insta360.frameworks.analytics.FrameworksUmengUtils;
import com.melsatra.insta360.frameworks.analytics.UmengAnalytics;
import com.melsatra.insta360.frameworks.model.FileType;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import java.util.HashMap;

public class PlayerUmengAnalytics {

    /**
     * Uptime in milliseconds from SystemClock.uptimeMillis, which does not advance while the
     * device is in deep sleep, so sleep time is left out of the duration.
     */
    private static long mAnalyticsPlayStartTime;

    public static void playerStart(IWork work) {
        // A null work is ignored without recording a start time, leaving any earlier value in
        // place.
        if (work == null) return;
        mAnalyticsPlayStartTime = SystemClock.uptimeMillis();
        HashMap<String, String> map = new HashMap<>();
        // 查看
        map.put("IsPanorama", "" + (work.getFileType() != FileType.UNPANORAMA));
        if (work.isPhoto()) {
            UmengAnalytics.count(PlayerAnalyticsEvent.PlaybackPage_Enter, map);
        } else {
            map.put("Duration", "" + work.getDurationInS());
            UmengAnalytics.count(PlayerAnalyticsEvent.PlaybackPage_ViewVideo, map);
        }
    }

    public static void playerEnd(IWork work, float mediaProgress) {
        if (work == null) return;
        long currentTime = SystemClock.uptimeMillis();
        HashMap<String, String> map = new HashMap<>();
        // 查看
        map.put("IsPanorama", "" + (work.getFileType() != FileType.UNPANORAMA));
        // Whole seconds by integer division: a start at 10,000 ms and an end at 12,750 ms give
        // 2750 / 1000 = 2.
        int dt = (int) ((currentTime - mAnalyticsPlayStartTime) / 1000);
        if (work.isPhoto()) {
            UmengAnalytics.count(PlayerAnalyticsEvent.PlaybackPage_ViewPhoto, map, dt);
        } else {
            // Scales a fraction to a percent and rounds it: 0.456 becomes 45.6, which is reported
            // as "46".
            map.put("Progress", "" + Math.round(mediaProgress * 100));
            UmengAnalytics.count(PlayerAnalyticsEvent.PlaybackPage_ViewVideoDone, map, dt);
        }
    }

    public static void playerStyleFilterClick(StyleFilter curFilter) {
        // A null filter sends nothing; otherwise only the filter's display text is recorded.
        if (curFilter == null) return;
        // 切换风格滤镜
        HashMap<String, String> map = new HashMap<>();
        map.put("StyleFilter", curFilter.getText());
        UmengAnalytics.count(PlayerAnalyticsEvent.PlaybackPage_ClickFilter, map);
    }

    public static void playerStyleFilterApply(IWork work, StyleFilter curFilter) {
        if (work == null || curFilter == null) return;
        // 切换风格滤镜
        HashMap<String, String> map = new HashMap<>();
        map.put("StyleFilter", curFilter.getText());
        // 保存
        if (work.isPhoto()) {
            UmengAnalytics.count(PlayerAnalyticsEvent.PlaybackPage_SavePhotoFilter, map);
        } else {
            UmengAnalytics.count(PlayerAnalyticsEvent.PlaybackPage_SaveVideoFilter, map);
        }
    }

    public static void playerBeautyFilterClick(int progress) {
        HashMap<String, String> map = new HashMap<>();
        // The level is sent as its decimal text, so 35 becomes "35".
        map.put("BeautyFilterLevel", progress + "");
        UmengAnalytics.count(PlayerAnalyticsEvent.PlaybackPage_ClickBeauty, map);
    }

    public static void playerBeautyFilterApply(IWork work, int progress) {
        if (work == null) return;
        HashMap<String, String> map = new HashMap<>();
        map.put("BeautyFilterLevel", progress + "");
        // 保存
        if (work.isPhoto()) {
            UmengAnalytics.count(PlayerAnalyticsEvent.PlaybackPage_SavePhotoBeauty, map);
        } else {
            UmengAnalytics.count(PlayerAnalyticsEvent.PlaybackPage_SaveVideoBeauty, map);
        }
    }

    public static void playerStrategyChanged(IWork work, String strategy) {
        if (work == null) return;
        HashMap<String, String> map = new HashMap<>();
        // 改变镜头模式
        map.put("Strategy", strategy);
        if (work.isPhoto()) {
            UmengAnalytics.count(PlayerAnalyticsEvent.PlaybackPage_ViewPhotoChangeMode, map);
        } else {
            UmengAnalytics.count(PlayerAnalyticsEvent.PlaybackPage_ViewVideoChangeMode, map);
        }
    }

    public static void playerSwitchVR(boolean vr) {
        // Sends the bare event with no attribute map.
        if (vr) {
            UmengAnalytics.count(PlayerAnalyticsEvent.PlaybackPage_SwitchToVRMode);
        } else {
            UmengAnalytics.count(PlayerAnalyticsEvent.PlaybackPage_SwitchToNormalMode);
        }
    }

    public static void playerSwitchHeaderTracker(boolean on) {
        HashMap<String, String> map = new HashMap<>();
        // 图像矫正开关
        map.put("IsGyroOn", on + "");
        UmengAnalytics.count(PlayerAnalyticsEvent.PlaybackPage_SwitchToGyroController, map);
    }

    public static void playerSwitchAutoGyro(boolean on) {
        HashMap<String, String> map = new HashMap<>();
        // Attributes come only from EditorUmengUtils.getLocal through addEntryToMap, so the open
        // and close events carry the same set and differ only in the event chosen.
        FrameworksUmengUtils.addEntryToMap(map, EditorUmengUtils.getLocal());
        if (on) {
            UmengAnalytics.count(PlayerAnalyticsEvent.PlaybackPage_OpenAutoImageCalibration, map);
        } else {
            UmengAnalytics.count(PlayerAnalyticsEvent.PlaybackPage_CloseAutoImageCalibration, map);
        }
    }

    public static void playerLoadSourceError(IWork work) {
    	if (work == null) return;
        HashMap<String, String> map = new HashMap<>();
        // Reports "Local" when containLocalWork is true and "Camera" otherwise.
        map.put("FileLocation", work.containLocalWork() ? "Local" : "Camera");
        UmengAnalytics.count(PlayerAnalyticsEvent.PlaybackPage_PlayerError, map);
    }

    public static void enterPlayback(IWork work) {
        if (work == null) return;
        HashMap<String, String> map = new HashMap<>();
        // 进入单机编辑界面
        map.put("fileType", FrameworksUmengUtils.getWorkType(work));
        map.put("duration", String.valueOf(work.getDurationInS()));

        FrameworksUmengUtils.addEntryToMap(map, EditorUmengUtils.getLocal());

        map.put("sn", work.getSerial());
        map.put("snAndFileName", FrameworksUmengUtils.getSNLast6WordsAndFileName(work));

        // The numeric version code is converted to text because every map value must be a String.
        map.put("appVersion", String.valueOf(FrameworksSystemUtils.getAppVersionCode()));

        UmengAnalytics.count(PlayerAnalyticsEvent.Enter_Playback, map);
    }

    public static void playerSelectShareTarget(IWork work, String key) {
    }

    public static void playerShareClicked(String mediaShare, IWork work) {
    }

}
