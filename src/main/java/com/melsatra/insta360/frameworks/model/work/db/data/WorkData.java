/*
 * Detached play-index holder that becomes a Realm row under a given name and copies itself, so the
 * cached instance is never handed out directly.
 */
package com.melsatra.insta360.frameworks.model.work.db.data;

public class WorkData {

    public int playIndex = 0;

    public DBWorkData toDBWorkData(String identifyName) {
        DBWorkData dbWorkData = new DBWorkData();
        dbWorkData.identify_name = identifyName;
        dbWorkData.play_index = playIndex;
        return dbWorkData;
    }

    public WorkData copy() {
        WorkData data = new WorkData();
        data.playIndex = playIndex;
        return data;
    }
}
