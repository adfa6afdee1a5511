/*
 * Keeps each work's seamless and HDR flags in an in-memory map and mirrors them into a Realm
 * database on its own background thread. The map is keyed by the work name with its extension
 * removed, and it is locked on itself because callers and the worker thread both touch it. When
 * the thread's looper is ready, a handler is created and init is queued to open album.realm and
 * merge the stored rows into the map. Setters and deletion change the map at once and post the
 * matching database write to that same handler. The handler exists only after start() has run and
 * the looper is prepared.
 */
package com.melsatra.insta360.editor.single.model;

import android.os.Handler;
import android.os.HandlerThread;

import com.melsatra.insta360.editor.single.model.dbdata.DBWorkStatus;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.util.FileUtils;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.Collection;
import java.util.HashMap;

public class WorkStatusManager extends HandlerThread {

    private static Logger sLogger = Logger.getLogger(WorkStatusManager.class);

    private static WorkStatusManager sInstance;

    /**
     * Opened in init on the worker thread. Realm instances are tied to the thread that opened
     * them, so every use of this one is posted through mThreadHandler.
     */
    private Realm mRealm;

    /**
     * Cache of statuses. Callers read flags from the WorkStatus objects it holds, while the
     * database is only written to, apart from the single read in init.
     */
    private HashMap<String, WorkStatus> mWorkStatusCacheMap = new HashMap<>();
    /**
     * Null until onLooperPrepared runs.
     */
    private Handler mThreadHandler;

    private WorkStatusManager() {
        super("WorkStatus");
    }

    public static WorkStatusManager getInstance() {
        if (sInstance == null) {
            sInstance = new WorkStatusManager();
        }
        return sInstance;
    }

    @Override
    protected void onLooperPrepared() {
        mThreadHandler = new Handler(getLooper());
        // init runs on the worker thread through its queue, the same thread that all later
        // database tasks use.
        mThreadHandler.post(this::init);
    }

    private void init() {
        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder()
                .name("album.realm")
                .modules(new EditorRealmLibraryModule())
                .deleteRealmIfMigrationNeeded()
                .build();
        mRealm = Realm.getInstance(realmConfiguration);

        Collection<DBWorkStatus> dbWorkStatusCollection = queryAllWorkStatus();
        synchronized (mWorkStatusCacheMap) {
            for (DBWorkStatus dbWorkStatus : dbWorkStatusCollection) {
                WorkStatus workStatus = mWorkStatusCacheMap.get(dbWorkStatus.realmGet$identity_name());
                if (workStatus == null) {
                    workStatus = new WorkStatus(dbWorkStatus.realmGet$identity_name());
                    mWorkStatusCacheMap.put(dbWorkStatus.realmGet$identity_name(), workStatus);
                }
                // A flag set by a setter before init ran wins over the stored one. For example,
                // after setWorkHDROn(work, true), a stored hdr_on of false is ignored.
                if (!workStatus.mIsSeamlessSet) {
                    workStatus.mIsSeamlessOn = dbWorkStatus.realmGet$seamless_on();
                }
                if (!workStatus.mIsHdrSet) {
                    workStatus.mIsHdrOn = dbWorkStatus.realmGet$hdr_on();
                }
            }
        }
    }

    public WorkStatus queryWorkStatus(IWork work) {
        return getWorkStatus(work);
    }

    public void deleteWorkStatus(IWork work) {
        // getWorkStatus creates an entry if none exists, so deleting an unknown work briefly adds
        // one and then removes it.
        WorkStatus workStatus = getWorkStatus(work);
        synchronized (mWorkStatusCacheMap) {
            mWorkStatusCacheMap.remove(workStatus.mIdentityName);
        }
        // The row is deleted by name on the worker thread, after any save already queued for the
        // same work.
        mThreadHandler.post(() -> deleteWorkStatus(workStatus.mIdentityName));
    }

    public void setWorkSeamlessOn(IWork work, boolean isSeamlessOn) {
        WorkStatus workStatus = getWorkStatus(work);
        synchronized (mWorkStatusCacheMap) {
            workStatus.mIsSeamlessOn = isSeamlessOn;
            // Marking the flag as set keeps init from replacing it with a stored value.
            workStatus.mIsSeamlessSet = true;
        }
        // The lambda reads both flags when it runs, not when it is posted. It writes them together
        // because saveWorkStatus overwrites both columns of the row.
        mThreadHandler.post(() -> {
            DBWorkStatus dbWorkStatus = new DBWorkStatus();
            dbWorkStatus.realmSet$identity_name(workStatus.mIdentityName);
            dbWorkStatus.realmSet$seamless_on(workStatus.mIsSeamlessOn);
            dbWorkStatus.realmSet$hdr_on(workStatus.mIsHdrOn);
            saveWorkStatus(dbWorkStatus);
        });
    }

    public void setWorkHDROn(IWork work, boolean isHdrOn) {
        WorkStatus workStatus = getWorkStatus(work);
        synchronized (mWorkStatusCacheMap) {
            workStatus.mIsHdrOn = isHdrOn;
            workStatus.mIsHdrSet = true;
        }
        mThreadHandler.post(() -> {
            DBWorkStatus dbWorkStatus = new DBWorkStatus();
            dbWorkStatus.realmSet$identity_name(workStatus.mIdentityName);
            dbWorkStatus.realmSet$seamless_on(workStatus.mIsSeamlessOn);
            dbWorkStatus.realmSet$hdr_on(workStatus.mIsHdrOn);
            saveWorkStatus(dbWorkStatus);
        });
    }

    private WorkStatus getWorkStatus(IWork work) {
        String identityName = FileUtils.removeFileExtension(work.getName());

        synchronized (mWorkStatusCacheMap) {
            WorkStatus workStatus = mWorkStatusCacheMap.get(identityName);
            // New entries start with both flags off and are not written to the database until a
            // setter runs.
            if (workStatus == null) {
                workStatus = new WorkStatus(identityName);
                workStatus.mIsSeamlessOn = false;
                workStatus.mIsHdrOn = false;
                mWorkStatusCacheMap.put(identityName, workStatus);
            }
            return workStatus;
        }
    }

    private Collection<DBWorkStatus> queryAllWorkStatus() {
        mRealm.beginTransaction();
        // The results are Realm-managed objects tied to this thread; init reads them right away on
        // the same thread.
        Collection<DBWorkStatus> dbWorkStatusCollection = mRealm.where(DBWorkStatus.class).findAll();
        mRealm.commitTransaction();
        return dbWorkStatusCollection;
    }

    private void saveWorkStatus(DBWorkStatus dbWorkStatus) {
        mRealm.beginTransaction();
        // Looks up by the primary key column, so at most one row matches.
        DBWorkStatus existData = mRealm.where(DBWorkStatus.class).equalTo("identity_name", dbWorkStatus.realmGet$identity_name()).findFirst();
        if (existData == null) {
            // 插入（如果数据不存在）
            mRealm.copyToRealmOrUpdate(dbWorkStatus);
        } else {
            // 仅更新已有数据
            existData.realmSet$seamless_on(dbWorkStatus.realmGet$seamless_on());
            existData.realmSet$hdr_on(dbWorkStatus.realmGet$hdr_on());
            mRealm.copyToRealmOrUpdate(existData);
        }
        mRealm.commitTransaction();
    }

    private void deleteWorkStatus(String identityName) {
        mRealm.beginTransaction();
        // If no row matches, nothing is removed and the transaction still commits.
        DBWorkStatus dbWorkStatus = mRealm.where(DBWorkStatus.class).equalTo("identity_name", identityName).findFirst();

        if (dbWorkStatus != null) {
            dbWorkStatus.deleteFromRealm();
        }
        mRealm.commitTransaction();
    }

    /**
     * Cached flags for one work. Only this manager changes them, and the two Set fields mark
     * values chosen in memory that init must not overwrite.
     */
    public class WorkStatus {
        private final String mIdentityName;
        private boolean mIsSeamlessOn;
        private boolean mIsHdrOn;
        private boolean mIsSeamlessSet;
        private boolean mIsHdrSet;

        private WorkStatus(String identityName) {
            mIdentityName = identityName;
        }

        public boolean isSeamlessOn() {
            return mIsSeamlessOn;
        }

        public boolean isHdrOn() {
            return mIsHdrOn;
        }
    }
}
