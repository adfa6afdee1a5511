/*
 * Realm row storing one work's play index under its unique name, convertible into the detached
 * WorkData used outside the database.
 */
package com.melsatra.insta360.frameworks.model.work.db.data;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class DBWorkData extends RealmObject {

    @PrimaryKey
    String identify_name;

    int play_index;

    public WorkData toWorkData() {
        WorkData workData = new WorkData();
        workData.playIndex = play_index;
        return workData;
    }
}
