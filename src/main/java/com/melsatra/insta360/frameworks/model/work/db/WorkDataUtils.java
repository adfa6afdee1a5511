/*
 * Keeps a per-work play index keyed by the work's name, with an in-memory map of weak references
 * in front of a Realm file. Reads go through getWorkData. It checks the map, then the database,
 * moves a record stored under the name without extension to the full name, and finally falls back
 * to a default. queryWorkData hands out a copy, so changes persist only through saveWorkData.
 * Saves and deletes update the map first and then pass the Realm write to
 * RealmUtils.runOnRealmThread.
 */
package com.melsatra.insta360.frameworks.model.work.db;

import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.work.db.data.DBWorkData;
import com.melsatra.insta360.frameworks.model.work.db.data.WorkData;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.RealmUtils;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class WorkDataUtils {

    /**
     * deleteRealmIfMigrationNeeded wipes the whole file on a schema change instead of migrating,
     * so stored play indexes are lost then.
     */
    private static final RealmConfiguration sRealmConfiguration = new RealmConfiguration.Builder()
            .name("workData.realm")
            .modules(new WorkDataLisbraryModule())
            .deleteRealmIfMigrationNeeded()
            .build();

    /**
     * Weak values let unused WorkData objects be collected; an entry whose referent is gone is
     * dropped on the next lookup.
     */
    private static HashMap<String, WeakReference<WorkData>> sCacheMap = new HashMap<>();

    public static WorkData queryWorkData(IWork work) {
        // Returns a copy, so edits never reach the cached instance until passed to saveWorkData.
        return getWorkData(work).copy();
    }

    public static void saveWorkData(IWork work, final WorkData workData) {
        final String identifyName = getIdentifyName(work);
        // Caching this exact object means later reads return it, without touching Realm, while it
        // stays reachable.
        sCacheMap.put(identifyName, new WeakReference<>(workData));
        final DBWorkData dbWorkData = workData.toDBWorkData(identifyName);
        RealmUtils.runOnRealmThread(sRealmConfiguration, realm -> saveDBWorkData(realm, dbWorkData));
    }

    public static void deleteWorkData(IWork work) {
        final String identifyName = getIdentifyName(work);
        // With the entry gone, the next read goes to Realm or falls back to a default.
        sCacheMap.remove(identifyName);
        RealmUtils.runOnRealmThread(sRealmConfiguration, realm -> deleteDBWorkData(realm, identifyName));
    }

    private static WorkData getWorkData(IWork work) {
        String identifyName = getIdentifyName(work);
        WeakReference<WorkData> workDataRef = sCacheMap.get(identifyName);
        WorkData workData = null;
        if (null != workDataRef) {
            workData = workDataRef.get();
            if (null == workData) {
                // Referent was collected, so the stale entry is removed and the lookup falls
                // through to Realm.
                sCacheMap.remove(identifyName);
            }
        }
        if (null == workData) {
            workData = RealmUtils.runSync(sRealmConfiguration, realm -> {
                DBWorkData dbWorkData = queryDBWorkData(realm, identifyName);
                // Only InstaMedia works fall back to the name without extension, e.g. a record
                // under VID_1 is found for VID_1.insv.
                if (null == dbWorkData && work.isInstaMedia()) {
                    // add for InstaMedia with extension of name with same workdata
                    dbWorkData = queryDBWorkData(realm, getOldIdentifyName(work));
                    if (null != dbWorkData) {
                        // move the data stored under the old name to the current name
                        WorkData temp = dbWorkData.toWorkData();
                        // The move runs as a separate write: save under the full name, then delete
                        // the old key.
                        RealmUtils.runOnRealmThread(sRealmConfiguration, realm1 -> {
                            saveDBWorkData(realm1, temp.toDBWorkData(getIdentifyName(work)));
                            deleteDBWorkData(realm1, getOldIdentifyName(work));
                        });

                    }
                }
                return null == dbWorkData ? null : dbWorkData.toWorkData();
            });
            if (null == workData) {
                // No record anywhere: default play index 0, cached but not written until
                // saveWorkData.
                workData = new WorkData();
            }
            sCacheMap.put(identifyName, new WeakReference<>(workData));
        }
        return workData;
    }

    private static String getOldIdentifyName(IWork work) {
        return FileUtils.removeFileExtension(work.getName());
    }

    private static String getIdentifyName(IWork work) {
        // media name has extension
        return work.getName();
    }

    private static DBWorkData queryDBWorkData(Realm realm, String identifyName) {
        // identify_name is the primary key, so at most one row matches.
        return realm.where(DBWorkData.class).equalTo("identify_name", identifyName).findFirst();
    }

    private static void deleteDBWorkData(Realm realm, String identifyName) {
        realm.beginTransaction();
        DBWorkData dbWorkData = realm.where(DBWorkData.class).equalTo("identify_name", identifyName).findFirst();
        // A missing row is skipped, and the empty transaction still commits.
        if (null != dbWorkData) {
            dbWorkData.deleteFromRealm();
        }
        realm.commitTransaction();
    }

    private static void saveDBWorkData(Realm realm, DBWorkData dbWorkData) {
        realm.beginTransaction();
        // copyToRealmOrUpdate overwrites a row with the same primary key, so saving twice keeps
        // one row.
        realm.copyToRealmOrUpdate(dbWorkData);
        realm.commitTransaction();
    }
}
