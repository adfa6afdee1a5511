/*
 * A singleton HandlerThread that serialises all tutorial database work. Each public method wraps a
 * TutorialDBHelper call in an RxJava Observable subscribed on this thread's looper, so the lazily
 * opened Realm is created and used only on that one thread. Load methods switch delivery to the
 * Android main thread and hand the result to a Listener. Save, update and like methods fire and
 * forget, and return their Disposable only so the caller can cancel them. Tasks run in submission
 * order, so a load queued after a save sees the saved data.
 */
package com.melsatra.insta360.tutorial.db;

import android.os.HandlerThread;

import com.melsatra.insta360.tutorial.mvp.model.Category;
import com.melsatra.insta360.tutorial.mvp.model.ITutorialItem;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.List;

public class TutorialDBController extends HandlerThread {

    /**
     * Callback for load methods; onFinish always runs on the main thread.
     */
    public interface Listener<T> {
        void onFinish(T result);
    }

    /**
     * Touched only from emitter bodies, which all run on this thread's looper. This matters
     * because a Realm instance must stay on the thread that opened it.
     */
    private Realm mRealm;

    private static TutorialDBController sInstance;

    /**
     * Synchronized so that concurrent first calls create and start exactly one thread. start()
     * must come before any getLooper() call, which waits until the looper exists.
     */
    public static final synchronized TutorialDBController getInstance() {
        if (sInstance == null) {
            sInstance = new TutorialDBController("tutorial", Thread.NORM_PRIORITY);
            sInstance.start();
        }
        return sInstance;
    }

    public TutorialDBController(String name, int priority) {
        super(name, priority);
    }

    /**
     * Built on first use, on the DB thread. deleteRealmIfMigrationNeeded means a schema change
     * wipes the stored tutorial file instead of failing to open it.
     */
    private Realm getRealm() {
        if (mRealm == null) {
            mRealm = Realm.getInstance(new RealmConfiguration.Builder()
                    .name("tutorial.realm")
                    .modules(new TutorialRealmLibraryModule())
                    .deleteRealmIfMigrationNeeded()
                    .build());
        }
        return mRealm;
    }

    /**
     * 获取本地历史记录category列表
     */
    public Disposable loadCategoryList(Listener<List<Category>> l) {
        // The helper catches its own exceptions and returns an empty list, so a failed query
        // reaches the listener as an empty result, not an error.
        return Observable.create((ObservableOnSubscribe<List<Category>>) emitter -> {
            emitter.onNext(TutorialDBHelper.dbQueryCategoryItemList(getRealm()));
            emitter.onComplete();
        })
        .subscribeOn(AndroidSchedulers.from(getLooper()))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(v -> {
            l.onFinish(v);
        });
    }

    /**
     * 保存category列表，覆盖原有记录
     */
    public Disposable saveCategoryList(List<Category> categories) {
        // Clear and add run inside one task on the single DB thread, so no other queued task can
        // observe the empty table in between. If categories is null or empty, the add is skipped
        // and the table stays empty.
        return Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            TutorialDBHelper.dbClearCategoryList(getRealm());
            TutorialDBHelper.dbAddCategoryList(getRealm(), categories);
            emitter.onComplete();
        })
        .subscribeOn(AndroidSchedulers.from(getLooper()))
        .subscribe();
    }

    /**
     * 更新单个category
     */
    public Disposable updateCategory(Category category) {
        // Updates the matching category, or inserts it if no row has that id.
        return Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            TutorialDBHelper.dbUpdateCategory(getRealm(), category);
            emitter.onComplete();
        })
        .subscribeOn(AndroidSchedulers.from(getLooper()))
        .subscribe();
    }

    /**
     * 根据分类id获取本地历史记录教程列表
     */
    public Disposable loadCategoryItemList(long categoryId, Listener<List<ITutorialItem>> l) {
        return Observable.create((ObservableOnSubscribe<List<ITutorialItem>>) emitter -> {
            emitter.onNext(TutorialDBHelper.dbQueryCategoryItemList(getRealm(), categoryId));
            emitter.onComplete();
        })
        .subscribeOn(AndroidSchedulers.from(getLooper()))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(v -> {
            l.onFinish(v);
        });
    }

    /**
     * 将单个分类教程列表保存到本地历史记录
     */
    public Disposable saveCategoryItemList(List<ITutorialItem> items, long categoryId, boolean expandable) {
        return Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            // 可扩展的删掉所有记录重新保存，否则直接添加
            if (expandable) {
                TutorialDBHelper.dbClearCategoryItemList(getRealm(), categoryId);
            }
            TutorialDBHelper.dbAddCategoryItemList(getRealm(), categoryId, items);
            emitter.onComplete();
        })
        .subscribeOn(AndroidSchedulers.from(getLooper()))
        .subscribe();
    }

    /**
     * 增加单个教程like状态
     */
    public Disposable markItemLike(long categoryId, long id, boolean isLinkage) {
        return Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            TutorialDBHelper.dbAddLikeItem(getRealm(), categoryId, id);
            // With isLinkage, the like flag stored on the cached tutorial row is also set, in
            // addition to the separate like record.
            if (isLinkage) {
                TutorialDBHelper.editItemLikeStatus(getRealm(), id, true);
            }
            emitter.onComplete();
        })
        .subscribeOn(AndroidSchedulers.from(getLooper()))
        .subscribe();
    }

    /**
     * 减少单个教程like状态
     */
    public Disposable markItemUnlike(long categoryId, long id, boolean isLinkage) {
        return Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            // Removal matches on the item id alone; only the first like record with that id is
            // deleted.
            TutorialDBHelper.dbRemoveLikeItem(getRealm(), id);
            if (isLinkage) {
                TutorialDBHelper.editItemLikeStatus(getRealm(), id, false);
            }
            emitter.onComplete();
        })
        .subscribeOn(AndroidSchedulers.from(getLooper()))
        .subscribe();
    }

    /**
     * 获取本地某种分类like数据
     */
    public Disposable getCategoryLikeIds(long categoryId, Listener<List<Long>> listener) {
        return Observable.create((ObservableOnSubscribe<List<Long>>) emitter -> {
            List<Long> ids = TutorialDBHelper.dbQueryCategoryLikeItem(getRealm(), categoryId);
            // A null result means the helper query failed. In that case only onComplete is
            // emitted, so the listener is never called at all.
            if (ids != null) {
                emitter.onNext(ids);
            }
            emitter.onComplete();
        })
        .subscribeOn(AndroidSchedulers.from(getLooper()))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(v -> {
            listener.onFinish(v);
        });
    }

}
