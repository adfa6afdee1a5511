/*
 * Collects community usage events in an in-memory JSON buffer, writes that buffer to a cache
 * folder on demand and asks the statistics framework to upload the saved files. Each public record
 * method builds an event payload stamped with the UID and logged-in user id from the Community
 * dependency. It then passes the payload to addRecord, which wraps it in a StatisticsRecord and
 * appends it to the shared static array. Nothing reaches disk until saveRecord runs, and
 * uploadRecords only sees what has been saved to the same directory, so new events must be saved
 * before they can be uploaded.
 */
package com.melsatra.insta360.community.statistics;

import com.alibaba.fastjson.JSONArray;
import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.frameworks.statistics.IStatisticsData;
import com.melsatra.insta360.frameworks.statistics.StatisticsManager;
import com.melsatra.insta360.frameworks.statistics.StatisticsRecord;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

public class CommunityStatisticsUtil {

    /**
     * Each event type string is sent both as the payload's type and as the record's event name.
     */
    private static final String TYPE_POST_EXPOSE = "community_view";
    private static final String TYPE_PULL_TO_REFRESH = "community_refresh";
    private static final String TYPE_CLICK_2D_PIC = "community_click_flat_picture";
    private static final String TYPE_CLICK_2D_VIDEO = "community_click_flat_video";
    private static final String TYPE_VIEW_3D_PIC = "community_view_picture";
    private static final String TYPE_VIEW_2D_VIDEO = "community_view_flat_video";
    private static final String TYPE_VIEW_3D_VIDEO = "community_view_vr_video";
    private static final String TYPE_LIKE = "community_like";
    private static final String TYPE_COMMENT = "community_comment";

    /**
     * Shared buffer for all events since the last saveRecord. It is static, so it holds events
     * across calls until the next save.
     */
    private static JSONArray sJSONArray = new JSONArray();

    /**
     * Unlike the other recorders, this one takes start and end times from the caller. For example,
     * a post on screen from startTime 1000 to endTime 4000 spans 3000 ms.
     */
    public static void recordPostExpose(long startTime, long endTime, String postId, String postTag) {
        PostExposeData data = new PostExposeData.Builder().startTime(startTime).endTime(endTime).postID(postId).tag(postTag)
                .uid(Community.getInstance().getCommunityDependency().getUID())
                .type(TYPE_POST_EXPOSE)
                .user_id(Community.getInstance().getCommunityDependency().getLoginUserId()).build();
        addRecord(data, TYPE_POST_EXPOSE);
    }

    public static void recordPullToRefresh() {
        PullToRefreshActionData data = new PullToRefreshActionData();
        data.setTime_stamp(System.currentTimeMillis());
        data.setType(TYPE_PULL_TO_REFRESH);
        data.setUid(Community.getInstance().getCommunityDependency().getUID());
        data.setUser_id(Community.getInstance().getCommunityDependency().getLoginUserId());
        addRecord(data, TYPE_PULL_TO_REFRESH);
    }

    public static void record2DPicClick(String postId) {
        PostActionData actionData = new PostActionData();
        initPostActionData(actionData, postId, TYPE_CLICK_2D_PIC);
        addRecord(actionData, TYPE_CLICK_2D_PIC);
    }

    public static void record2DVideoClick(String postId) {
        PostActionData actionData = new PostActionData();
        initPostActionData(actionData, postId, TYPE_CLICK_2D_VIDEO);
        addRecord(actionData, TYPE_CLICK_2D_VIDEO);
    }

    /**
     * playRadio is stored as given, with no range check, next to the caller's start and end times.
     */
    public static void watch2DVideo(String postId, float playRadio, long startTime, long endTime) {
        PostActionData.WatchVideo actionData = new PostActionData.WatchVideo();
        initPostActionData(actionData, postId, TYPE_VIEW_2D_VIDEO);
        actionData.setRadio(playRadio);
        actionData.setStartTime(startTime);
        actionData.setEndTime(endTime);
        addRecord(actionData, TYPE_VIEW_2D_VIDEO);
    }

    public static void watchPanoVideo(String postId, float playRadio, long startTime, long endTime) {
        PostActionData.WatchVideo actionData = new PostActionData.WatchVideo();
        initPostActionData(actionData, postId, TYPE_VIEW_3D_VIDEO);
        actionData.setRadio(playRadio);
        actionData.setStartTime(startTime);
        actionData.setEndTime(endTime);
        addRecord(actionData, TYPE_VIEW_3D_VIDEO);
    }

    /**
     * Uses WatchData, which carries start and end times but no playback ratio.
     */
    public static void watchPanoPic(String postId, long startTime, long endTime) {
        PostActionData.WatchData actionData = new PostActionData.WatchData();
        initPostActionData(actionData, postId, TYPE_VIEW_3D_PIC);
        actionData.setStartTime(startTime);
        actionData.setEndTime(endTime);
        addRecord(actionData, TYPE_VIEW_3D_PIC);

    }

    public static void like(String postId) {
        PostActionData actionData = new PostActionData();
        initPostActionData(actionData, postId, TYPE_LIKE);
        addRecord(actionData, TYPE_LIKE);
    }

    public static void comment(String postId) {
        PostActionData actionData = new PostActionData();
        initPostActionData(actionData, postId, TYPE_COMMENT);
        addRecord(actionData, TYPE_COMMENT);
    }

    /**
     * Fills the fields shared by every post event. time_stamp is read from the clock here, and
     * addRecord reads it again, so the two timestamps of one record can differ slightly.
     */
    private static void initPostActionData(PostActionData actionData, String postId, String type) {
        actionData.setPost_id(postId);
        actionData.setType(type);
        actionData.setTime_stamp(System.currentTimeMillis());
        actionData.setUid(Community.getInstance().getCommunityDependency().getUID());
        actionData.setUser_id(Community.getInstance().getCommunityDependency().getLoginUserId());
    }

    /**
     * The buffer is serialized before it is cleared, so the next save holds only events added
     * after this one; an empty buffer is still passed on as "[]".
     */
    public static void saveRecord() {
        StatisticsManager.getInstance().saveStatisticsDataToFile(sJSONArray.toJSONString(), getStatisticsCacheDir());
        sJSONArray.clear();
    }

    public static void uploadRecords() {
        StatisticsManager.getInstance().uploadRecord(getStatisticsCacheDir());
    }

    /**
     * Both the payload and the record carry the event name, and records keep their order of
     * arrival in the array.
     */
    private static void addRecord(IStatisticsData data, String event) {
        StatisticsRecord record = new StatisticsRecord();
        record.setData(data);
        record.setTimestamp(System.currentTimeMillis());
        record.setEvent(event);
        sJSONArray.add(record);
    }

    /**
     * The path is built fresh on each call from the current storage path, so save and upload use
     * the same folder only while that path is unchanged.
     */
    private static String getStatisticsCacheDir() {
        return FrameworksSystemUtils.getCurrentStoragePath() + FrameworksAppConstants.Constants.DIR_MAIN_CACHE_SERVER_ANALYTICS + "community_serverAnalytics/";
    }
}
