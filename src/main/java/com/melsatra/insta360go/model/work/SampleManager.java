/*
 * Keeps the in-memory list of online samples, hands out filtered views of it, and deletes samples
 * both from disk and from a Realm database named sample.realm. Deletion runs on the application's
 * Realm thread; the in-memory list is then pruned and listeners are told on the main thread. A
 * sample's local file location comes from one helper, which deletion, merging and local-work
 * matching all share, so they agree on the path. Update listeners are kept in a plain list that
 * register and unregister edit directly.
 */
package com.melsatra.insta360go.model.work;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360go.model.dbstruct.DBGoHelper;
import com.melsatra.insta360go.model.dbstruct.DBSample;
import com.melsatra.insta360go.model.dbstruct.GoRealmLibraryModule;
import com.melsatra.insta360go.request.struct.ApiSample;
import com.melsatra.insta360go.utils.GoPathUtils;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * <pre>
 * 管理在线样片
 */
public class SampleManager {

    private static final Logger sLogger = Logger.getLogger(SampleManager.class);
    /**
     * Lazily created singleton; getInstance creates it on first call, with no locking.
     */
    private static SampleManager sInstance;
    /**
     * Opened once by getRealmInstance and cached for every later database call.
     */
    private Realm mRealm;
    /**
     * Null until the merge step assigns a list; readers then return an empty list instead of null.
     */
    private List<Sample> mSampleList;

    private SampleManager() {
    }

    public static SampleManager getInstance() {
        if (sInstance == null) {
            sInstance = new SampleManager();
        }
        return sInstance;
    }

    private Realm getRealmInstance() {
        if (mRealm == null) {
            // The database is wiped rather than migrated when its schema changes, so stored
            // valid/invalid flags can be lost on such an upgrade.
            mRealm = Realm.getInstance(new RealmConfiguration.Builder()
                    .name("sample.realm")
                    .modules(new GoRealmLibraryModule())
                    .deleteRealmIfMigrationNeeded()
                    .build());
        }
        return mRealm;
    }

    /**
     * Returns the live list itself, not a copy, so callers see later removals; while no list is
     * loaded it returns a fresh empty list.
     */
    List<Sample> getAllSampleList() {
        if (mSampleList == null) {
            return new ArrayList<>();
        }
        return mSampleList;
    }

    /**
     * Builds a new list on each call. Example: with [photo 1, video 2], PHOTO yields [1] and VIDEO
     * yields [2].
     */
    public List<Sample> getSampleList(FileType fileType) {
        if (mSampleList == null) {
            return new ArrayList<>();
        }

        List<Sample> sampleList = new ArrayList<>();
        for (Sample sample : mSampleList) {
            switch (fileType) {
                case PHOTO:
                    if (sample.isPhoto()) {
                        sampleList.add(sample);
                    }
                    break;
                case VIDEO:
                    if (sample.isVideo()) {
                        sampleList.add(sample);
                    }
                    break;
                case BULLET_TIME:
                    // Bullet time is matched against the sample's frameworks FileType, not against
                    // this class's own enum.
                    if (sample.getFileType() == com.melsatra.insta360.frameworks.model.FileType.BULLET_TIME) {
                        sampleList.add(sample);
                    }
                    break;
            }
        }
        return sampleList;
    }


    private List<ISampleUpdateListener> mSampleUpdateListenerList = new ArrayList<>();

    public void register(ISampleUpdateListener listener) {
        mSampleUpdateListenerList.add(listener);
    }

    public void unregister(ISampleUpdateListener listener) {
        mSampleUpdateListenerList.remove(listener);
    }

    /**
     * Reports result 0 to the listener straight away and leaves the sample list untouched.
     */
    public void refreshSamples(ISampleRefreshListener listener) {
        if (listener != null) {
            listener.onSampleRefreshResult(0);
        }
    }

    public void deleteSampleList(List<Sample> sampleList, ISampleDeleteListener listener) {
        // Null or empty input returns at once, and the listener is not called in that case.
        if (sampleList == null || sampleList.size() == 0) {
            return;
        }

        List<Sample> removedList = new ArrayList<>();
        // The body runs on the Realm thread's looper, as subscribeOn below sets. removedList is
        // filled there and read afterwards in the main-thread callback.
        Observable.create((Observable.OnSubscribe<Integer>) subscriber -> {
            // 删除本地文件
            for (Sample sample : sampleList) {

                // 根据 id，找到目标 sample 在总 sampleList 中的实例，做删除等操作
                Sample existingSample = null;
                if (mSampleList != null) {
                    for (Sample s : mSampleList) {
                        // Matching is by id, so a copy passed in still finds the instance held in
                        // mSampleList, which the later remove needs.
                        if (s.getId() == sample.getId()) {
                            existingSample = s;
                            break;
                        }
                    }
                }

                // Ids no longer in the list are skipped, so repeated or stale entries cause no
                // work.
                if (existingSample == null) {
                    // 该 sample 已被删除
                    continue;
                }

                // 删除本地文件，数据库中存为无效状态
                FileUtils.fullDelete(new File(getLocalWorkPath(existingSample)));
                // The record is marked invalid rather than removed, so filterWithInvalidSamples
                // hides the sample if the server returns it again.
                DBGoHelper.setDBSampleValid(getRealmInstance(), existingSample.getId(), false);
                removedList.add(existingSample);
            }
            // Emits 0 once the loop finishes; skipped samples do not change this value.
            subscriber.onNext(0);
        }).subscribeOn(AndroidSchedulers.from(FrameworksApplication.getInstance().getRealmThread().getLooper()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        // The list is pruned here, on the main thread, not in the background task.
                        if (mSampleList != null) {
                            for (Sample removed : removedList) {
                                mSampleList.remove(removed);
                            }
                        }
                        if (listener != null) {
                            listener.onSampleDeleteResult(integer);
                        }
                        // Update listeners are notified only on result 0, after the list is
                        // already pruned.
                        if (integer == 0) {
                            for (ISampleUpdateListener listener : mSampleUpdateListenerList) {
                                listener.onSampleUpdate();
                            }
                        }
                    }
                });
    }

    /**
     * 将拉取得到的新列表，与旧列表合并
     * 按照 id 识别同一个 sample, 替换为旧列表中的对象
     */
    private void mergeWithOldSampleList(List<Sample> sampleList) {
        // When no old list exists, the new list is stored as is and nothing is deleted. Example:
        // old [1, 2] and new [2, 3] give [old 2, new 3], and sample 1's file and record are
        // removed.
        if (mSampleList != null && mSampleList.size() != 0) {
            for (int i = 0; i < sampleList.size(); i++) {
                for (Sample s : mSampleList) {
                    if (sampleList.get(i).getId() == s.getId()) {
                        // Removing each matched entry leaves only stale samples in mSampleList for
                        // the cleanup loop; the break stops iterating a list that was just
                        // modified.
                        mSampleList.remove(s);
                        // 使用旧列表中的对象
                        sampleList.set(i, s);
                        break;
                    }
                }
            }

            // 删除旧列表中剩余的过时数据
            for (Sample sample : mSampleList) {
                FileUtils.fullDelete(new File(getLocalWorkPath(sample)));
                DBGoHelper.removeDBSample(getRealmInstance(), sample.getId());
            }
        }
        mSampleList = sampleList;
    }

    /**
     * 过滤出不是无效的样片
     */
    private List<Sample> filterWithInvalidSamples(List<ApiSample> apiSampleList,
                                                  RealmList<DBSample> dbSampleList) {
        List<Sample> sampleList = new ArrayList<>();

        if (apiSampleList == null) {
            return sampleList;
        }

        for (ApiSample apiSample : apiSampleList) {
            boolean isAvailable = true;

            // A sample is dropped only when a database record with its id is marked invalid; ids
            // with no record stay available.
            for (DBSample dbSample : dbSampleList) {
                if (dbSample.id == apiSample.getId() && !dbSample.isValid) {
                    // 用户已经在 APP 内删除了该 sample, 不应该显示在列表中
                    isAvailable = false;
                    break;
                }
            }

            if (isAvailable) {
                Sample sample = new Sample(apiSample);
                // Attaches the downloaded file when one already exists at the shared path.
                matchLocalWorkIfAvailable(sample);
                sampleList.add(sample);
            }
        }
        return sampleList;
    }

    private void matchLocalWorkIfAvailable(Sample sample) {
        String localWorkPath = getLocalWorkPath(sample);
        File file = new File(localWorkPath);
        if (file.exists()) {
            sample.setLocalWork(new LocalWork(localWorkPath));
        }
    }

    private String getLocalWorkPath(Sample sample) {
        // The folder and the sample name are joined directly, with no separator added.
        return GoPathUtils.getSampleDownloadFolder() + sample.getName();
    }

    public enum FileType {
        PHOTO, VIDEO, BULLET_TIME
    }

    public interface ISampleRefreshListener {
        void onSampleRefreshResult(int err);
    }

    public interface ISampleDeleteListener {
        void onSampleDeleteResult(int err);
    }

    public interface ISampleUpdateListener {
        void onSampleUpdate();
    }
}
