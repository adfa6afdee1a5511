/*
 * Each record method builds an ActionData with a type tag, the current time and the ids. When the
 * tutorial module has a dependency, it also adds the user id and country. The data is then wrapped
 * in a StatisticsRecord and appended to a static JSON array. saveRecord writes the array as one
 * file into the tutorial analytics folder and empties it, while uploadRecords hands that folder to
 * StatisticsManager. Unsaved events live only in memory, so saveRecord has to run before
 * uploadRecords for them to be included.
 */
package com.melsatra.insta360.tutorial.analytics.server;

import com.alibaba.fastjson.JSONArray;
import com.melsatra.insta360.frameworks.statistics.IStatisticsData;
import com.melsatra.insta360.frameworks.statistics.StatisticsManager;
import com.melsatra.insta360.frameworks.statistics.StatisticsRecord;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.tutorial.ITutorialDependency;
import com.melsatra.insta360.tutorial.module.Tutorial;

/**
 * Buffers tutorial usage events in memory; saveRecord writes them to the cache folder and
 * uploadRecords sends what was written there.
 */
public class TutorialStatisticsUtil {

    /**
     * Event names, used both as ActionData.type and as the record's event.
     */
    private static final String TYPE_ITEM_CLICK = "tutorial_click";
    private static final String TYPE_ITEM_EXPOSE = "tutorial_view";
    private static final String TYPE_ITEM_LIKE = "tutorial_like";
    private static final String TYPE_ITEM_UNLIKE = "tutorial_unlike";
    private static final String TYPE_PULL_TO_REFRESH = "tutorial_refresh";
    private static final String TYPE_TAB_SWITCH = "tutorial_tab_switch";

    /**
     * Shared buffer. addRecord and saveRecord both synchronize on the class, so an append cannot
     * fall between the write and the clear.
     */
    private static JSONArray sJSONArray = new JSONArray();

    public static void recordItemClick(long categoryId, long itemId) {
        addRecord(newData(TYPE_ITEM_CLICK, categoryId, itemId));
    }

    /**
     * The item was on screen from startTime to endTime.
     */
    public static void recordItemExpose(long categoryId, long itemId, long startTime, long endTime) {
        // Exposure is the only event that sets start_time and end_time; the others leave them at
        // 0.
        ActionData data = newData(TYPE_ITEM_EXPOSE, categoryId, itemId);
        data.start_time = startTime;
        data.end_time = endTime;
        addRecord(data);
    }

    public static void recordItemLike(long categoryId, long itemId) {
        addRecord(newData(TYPE_ITEM_LIKE, categoryId, itemId));
    }

    public static void recordItemUnlike(long categoryId, long itemId) {
        addRecord(newData(TYPE_ITEM_UNLIKE, categoryId, itemId));
    }

    public static void recordPullToRefresh() {
        addRecord(newData(TYPE_PULL_TO_REFRESH, 0, 0));
    }

    public static void recordTabSwitch(long categoryId) {
        addRecord(newData(TYPE_TAB_SWITCH, categoryId, 0));
    }

    public static synchronized void saveRecord() {
        // Writes no file when nothing was recorded since the last save.
        if (sJSONArray.isEmpty()) {
            return;
        }
        StatisticsManager.getInstance().saveStatisticsDataToFile(sJSONArray.toJSONString(), getStatisticsCacheDir());
        // Cleared only after the save call returns, so an exception from the save leaves the
        // records buffered for the next attempt.
        sJSONArray.clear();
    }

    /**
     * Not synchronized with saveRecord; it uploads only what earlier saves wrote to the folder.
     */
    public static void uploadRecords() {
        StatisticsManager.getInstance().uploadRecord(getStatisticsCacheDir());
    }

    private static ActionData newData(String type, long categoryId, long itemId) {
        ActionData data = new ActionData();
        data.type = type;
        // The time the event was built; addRecord stamps the record with its own time a moment
        // later.
        data.time_stamp = System.currentTimeMillis();
        data.category_id = categoryId;
        data.item_id = itemId;
        ITutorialDependency dependency = Tutorial.getInstance().getDependency();
        // Without a dependency, user_id stays 0 and local stays null.
        if (dependency != null) {
            data.user_id = dependency.getLoginUserId();
            data.local = dependency.getAnalyticsLocal();
        }
        return data;
    }

    private static synchronized void addRecord(ActionData data) {
        StatisticsRecord record = new StatisticsRecord();
        record.setData(data);
        record.setTimestamp(System.currentTimeMillis());
        record.setEvent(data.type);
        sJSONArray.add(record);
    }

    private static String getStatisticsCacheDir() {
        // Computed on each call, so saves and uploads use whatever getCurrentStoragePath returns
        // at that moment.
        return FrameworksSystemUtils.getCurrentStoragePath() + FrameworksAppConstants.Constants.DIR_MAIN_CACHE_SERVER_ANALYTICS + "tutorial_serverAnalytics/";
    }

    /**
     * Payload of one event; ids that do not apply are 0.
     */
    public static class ActionData implements IStatisticsData {
        public String type;
        public long time_stamp;
        public long category_id;
        public long item_id;
        public long start_time;
        public long end_time;
        /**
         * An int, matching ITutorialDependency.getLoginUserId.
         */
        public int user_id;
        public String local;
    }
}
