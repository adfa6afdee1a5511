/*
 * Builds the parameter maps for the album page's analytics events and reports each one through
 * UmengAnalytics.count with a constant from AlbumAnalyticsEvent. Each public method makes a fresh
 * HashMap and fills it from its arguments and from shared sources, such as the camera connection
 * state held by Album's dependency, the entry from AlbumUmengUtils.getLocal and app version
 * values. It then sends the map once. addTagType is the shared helper that turns a work list into
 * per-category counts packed as one JSON string. No state is kept between calls, and every field
 * is a constant key.
 */
package com.melsatra.insta360.album.analytics.umeng;

import android.os.Build;

import androidx.annotation.NonNull;

import com.melsatra.insta360.album.Album;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.frameworks.analytics.FrameworksUmengUtils;
import com.melsatra.insta360.frameworks.analytics.UmengAnalytics;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.repository.IWorkRepository;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumUmengAnalytics {
    /**
     * 页入口：是否连接相机
     */
    private static final String KEY_IS_CONNECT = "isConnect";
    /**
     * 页入口：相机连接状态
     */
    private static final String KEY_CONNECT_STATE = "connectState";
    /**
     * 页入口：相册位置，参考 Location 字段。
     */
    private static final String KEY_ALBUM_LOCATION = "albumLocation";
    /**
     * 连续拍摄：普通
     */
    private static final String kEY_PANO_PHOTO_NORMAL = "pano_photo_normal";
    /**
     * 连续拍摄：HDR
     */
    private static final String kEY_PANO_PHOTO_HDR = "pano_photo_hdr";
    /**
     * 连续拍摄：间隔
     */
    private static final String kEY_PANO_PHOTO_INTERVA = "pano_photo_interval";
    /**
     * 录像：普通
     */
    private static final String kEY_PANO_VIDEO_NORMAL = "pano_video_normal";
    /**
     * 录像：子弹时间
     */
    private static final String kEY_PANO_VIDEO_BULLET_TIME = "pano_video_bullet_time";
    /**
     * 录像：延时摄影
     */
    private static final String kEY_PANO_VIDEO_TIMELAPSE = "pano_video_time_lapse";
    /**
     * 相册分享文件：文件数量
     */
    private static final String KEY_WORK_SIZE = "work_size";
    /**
     * 相册分享文件：文件标签数量
     */
    private static final String KEY_WORK_TAG = "work_tag";

    /**
     * app 版本
     */
    private static final String KEY_APP_VERSION = "app_version";

    /**
     * 系统版本
     */
    private static final String KEY_SYSTEM_VERSION = "system_version";

    /**
     * 是否删除相机库
     */
    private static final String KEY_IS_DELETE_PHONE_CAMERA = "isDeletePhoneCamera";

    /**
     * 相册页面入口
     */
    public static void countAlbumPageEnter() {
        HashMap<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, AlbumUmengUtils.getLocal());
        // isConnect is the text "true" for any connection state other than NONE. connectState on
        // the next line carries that state's enum name.
        map.put(KEY_IS_CONNECT, (Album.getInstance().getDependency().getCameraConnectedState() != IAlbumDependency.CameraConnectedState.NONE) + "");
        map.put(KEY_CONNECT_STATE, "" + Album.getInstance().getDependency().getCameraConnectedState().name());
        UmengAnalytics.count(AlbumAnalyticsEvent.AlbumPage_Enter, map);
    }

    /**
     * Tab 本地
     */
    private static void countAlbumPageLocal() {
        UmengAnalytics.count(AlbumAnalyticsEvent.AlbumPage_Local);
    }

    /**
     * Tab 相机相册
     */
    private static void countAlbumPageCamera() {
        UmengAnalytics.count(AlbumAnalyticsEvent.AlbumPage_Camera);
    }

    /**
     * 图库页面-分段按钮-照片分段
     */
    private static void countAlbumPageClickPhotoSegment(HashMap<String, String> map) {
        UmengAnalytics.count(AlbumAnalyticsEvent.AlbumPage_ClickPhotoSegment, map);
    }

    /**
     * 图库页面-分段按钮-视频分段
     */
    private static void countAlbumPageClickVideoSegment(HashMap<String, String> map) {
        UmengAnalytics.count(AlbumAnalyticsEvent.AlbumPage_ClickVideoSegment, map);
    }

    /**
     * 图库页面-分段按钮-子弹时间分段
     */
    private static void countAlbumPageClickBulletTimeSegment(HashMap<String, String> map) {
        UmengAnalytics.count(AlbumAnalyticsEvent.AlbumPage_ClickBuletTimeSegment, map);
    }

    /**
     * 进入相册编辑页面
     */
    public static void countAlbumPageSelect() {
        UmengAnalytics.count(AlbumAnalyticsEvent.AlbumPage_Select);
    }

    /**
     * 导出页面点击全选
     */
    public static void countSelectPagAll() {
        UmengAnalytics.count(AlbumAnalyticsEvent.SelectPage_All);
    }

    /**
     * 删除文件
     */
    public static void countAlbumPageDelete(boolean isPhone, List<IWork> workList, boolean isDeletePhoneCamera) {
        HashMap<String, String> map = new HashMap<>();
        // albumLocation is PHONE when isPhone is true and CAMERA otherwise, and it is sent by enum
        // name.
        map.put(KEY_ALBUM_LOCATION, getAlbumLocation(isPhone).name());
        addTagType(workList, map);
        // The boolean is sent as the text "true" or "false", because the map holds only strings.
        map.put(KEY_IS_DELETE_PHONE_CAMERA, isDeletePhoneCamera + "");
        UmengAnalytics.count(AlbumAnalyticsEvent.AlbumPage_Delete, map);
    }

    /**
     * 统计文件类型标签
     */
    private static void addTagType(List<IWork> workList, HashMap<String, String> map) {
        // Counters for the six categories. A null list leaves all six at zero, so the work_tag key
        // is still written.
        int normalPhoto = 0;
        int hdr = 0;
        int pnanoramaInterval = 0;
        int video_normal = 0;
        int bullet_time = 0;
        int time_lapse = 0;
        if (workList != null) {
            for (int i = 0; i < workList.size(); i++) {
                IWork work = workList.get(i);
                // Each work lands in exactly one bucket. Photos are checked for HDR before
                // interval shooting, videos are checked for bullet time before time-lapse, and
                // anything that matches neither goes to the normal bucket. Example: one HDR photo
                // and two time-lapse videos give hdr 1, time_lapse 2 and zero in the other four.
                if (work.isPhoto()) {
                    // picture
                    if (work.isHDRPhoto()) {
                        hdr++;
                    } else if (work.isIntervalShooting()) {
                        pnanoramaInterval++;
                    } else {
                        normalPhoto++;
                    }
                } else {
                    // video
                    if (work.isBulletTime()) {
                        bullet_time++;
                    } else if (work.isTimeLapse()) {
                        time_lapse++;
                    } else {
                        video_normal++;
                    }
                }
            }
        }

        // 上报给stat埋点
        JSONObject filesNum = new JSONObject();
        // Counts go in as strings. Any JSONException is printed, and the object is then serialized
        // with whatever keys it already holds.
        try {
            // 连拍-普通连拍（团拍）
            filesNum.put(kEY_PANO_PHOTO_NORMAL, "" + normalPhoto);
            // 连拍-HDR连拍
            filesNum.put(kEY_PANO_PHOTO_HDR, "" + hdr);
            // 连拍-间隔拍摄
            filesNum.put(kEY_PANO_PHOTO_INTERVA, "" + pnanoramaInterval);

            // 录像-普通录像
            filesNum.put(kEY_PANO_VIDEO_NORMAL, "" + video_normal);
            // 录像-子弹时间
            filesNum.put(kEY_PANO_VIDEO_BULLET_TIME, "" + bullet_time);
            // 录像-延时摄影
            filesNum.put(kEY_PANO_VIDEO_TIMELAPSE, "" + time_lapse);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The six counts travel as one JSON string under the single work_tag key, replacing any
        // earlier work_tag value in the map.
        map.put(KEY_WORK_TAG, filesNum.toString());
    }

    /**
     * 导出至手机
     */
    public static void countAlbumPageSaveToLocal(List<IWork> workList) {
        HashMap<String, String> map = new HashMap<>();
        // Only the connection state's name is recorded here, not the isConnect flag that is sent
        // on page entry.
        map.put(KEY_CONNECT_STATE, "" + Album.getInstance().getDependency().getCameraConnectedState().name());
        addTagType(workList, map);
        UmengAnalytics.count(AlbumAnalyticsEvent.AlbumPage_SaveToLocal, map);
    }

    /**
     * 相机相册下载类型统计
     */
    public static void countAlbumPageFromCameraDownSuccess(List<IWork> workList) {
        HashMap<String, String> map = new HashMap<>();
        map.put(KEY_CONNECT_STATE, "" + Album.getInstance().getDependency().getCameraConnectedState().name());
        // With a null list the map gets no work_tag key at all. For the other callers, addTagType
        // writes six zero counts in that case.
        if (workList != null) {
            addTagType(workList, map);
        }
        UmengAnalytics.count(AlbumAnalyticsEvent.AlbumPage_FromCameraDownSuccess, map);
    }

    /**
     * 相机图库-点击Buy按钮
     */
    public static void countAlbumPageBuy() {
        UmengAnalytics.count(AlbumAnalyticsEvent.AlbumPage_Buy);
    }

    /**
     * Tab 位置切换
     */
    public static void countAlbumLocation(IWorkRepository.Location location) {
        // Any location other than PHONE, including CAMERA, is counted as the camera tab.
        if (location == IWorkRepository.Location.PHONE) {
            countAlbumPageLocal();
        } else {
            countAlbumPageCamera();
        }
    }

    /**
     * 图库页面-分段按钮切换（只组装参数，不上报）
     */
    public static void countAlbumPageSegment(boolean isPhone, IWorkRepository.Type type) {
        IWorkRepository.Location location = getAlbumLocation(isPhone);
        HashMap<String, String> map = new HashMap<>();
        map.put(KEY_ALBUM_LOCATION, location.name());
    }

    /**
     * Maps the callers' boolean onto the repository's Location enum, so albumLocation values match
     * Location names.
     */
    @NonNull
    private static IWorkRepository.Location getAlbumLocation(boolean isPhone) {
        return isPhone ? IWorkRepository.Location.PHONE : IWorkRepository.Location.CAMERA;
    }

    /**
     * Reports a successful export. One pass over workList builds three texts, each joined by
     * commas inside braces: work types, the values from getSNLast6WordsAndFileName, and raw serial
     * numbers. For two works with serials A and B, sn becomes {A,B}.
     */
    public static void exportSuccess(List<IWork> workList, long fileSize, boolean isProject) {
        HashMap<String, String> map = new HashMap<>();
        StringBuilder builderType = new StringBuilder();
        StringBuilder builderNames = new StringBuilder();
        StringBuilder builderSns = new StringBuilder();
        builderType.append("{");
        builderNames.append("{");
        builderSns.append("{");
        for (IWork work : workList) {
            builderType.append(FrameworksUmengUtils.getWorkType(work)).append(",");
            builderNames.append(FrameworksUmengUtils.getSNLast6WordsAndFileName(work)).append(",");
            builderSns.append(work.getSerial()).append(",");
        }
        // Drops the trailing comma before closing the brace. With an empty list the removed
        // character is the opening brace instead, which leaves just "}".
        builderType.deleteCharAt(builderType.length() - 1).append("}");
        builderNames.deleteCharAt(builderNames.length() - 1).append("}");
        builderSns.deleteCharAt(builderSns.length() - 1).append("}");
        String fileTypes = builderType.toString();
        String snAndFileNames = builderNames.toString();
        String sn = builderSns.toString();
        map.put("fileTypes", fileTypes);
        // fileSize is sent as decimal text under the key duration.
        map.put("duration", String.valueOf(fileSize));
        map.put("isProjectExport", String.valueOf(isProject));
        FrameworksUmengUtils.addEntryToMap(map, AlbumUmengUtils.getLocal());
        map.put("sn", sn);
        map.put("snAndFileNames", snAndFileNames);
        // The numeric version code goes under appVersion here. The share event sends the version
        // name under app_version instead.
        String appVersionCode = String.valueOf(FrameworksSystemUtils.getAppVersionCode());
        map.put("appVersion", appVersionCode);
        UmengAnalytics.count(AlbumAnalyticsEvent.ShareExport_Successful, map);
    }

    public static void countAlbumPageShare(List<IWork> workList) {
        HashMap<String, String> map = new HashMap<>();
        // work_size is the raw count of shared works, and addTagType adds the per-category
        // breakdown of the same list.
        map.put(KEY_WORK_SIZE, workList.size() + "");
        addTagType(workList, map);
        FrameworksUmengUtils.addEntryToMap(map, AlbumUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(map, FrameworksUmengUtils.getLanguage());
        // The Android release string from Build.VERSION.RELEASE, sent next to the entries merged
        // from getLocal and getLanguage just above.
        map.put(KEY_SYSTEM_VERSION, Build.VERSION.RELEASE);
        map.put(KEY_APP_VERSION, FrameworksSystemUtils.getAppVersionName());
        UmengAnalytics.count(AlbumAnalyticsEvent.AlbumPage_Share, map);
    }

}
