/*
 * Keeps the starred urls and the recycle-bin entries in memory lists that mirror a Realm file. The
 * constructor opens the Realm and loads both tables into the lists, and each add or remove call
 * updates the lists before writing through DBGoHelper with the same Realm. A GoWork is identified
 * by the first url of its local work, and works without a local work are skipped. The getters hand
 * out the internal lists themselves, so callers see later changes and any edits they make alter
 * this state.
 */
package com.melsatra.insta360go.model.work;

import com.melsatra.insta360go.model.dbstruct.DBGoHelper;
import com.melsatra.insta360go.model.dbstruct.DBRecycleBin;
import com.melsatra.insta360go.model.dbstruct.DBStar;
import com.melsatra.insta360go.model.dbstruct.GoAlbumRealmLibraryModule;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public class FileManagerRealm {

    private Realm mRealm;
    /**
     * Each url list holds the url primary keys stored in its table; mRecycleBinWorks has one entry
     * for each recycle-bin url, holding the url and its add time.
     */
    private List<String> mStarsUrls = new ArrayList<>();
    private List<String> mRecycleBinUrls = new ArrayList<>();
    private List<RecycleBinWork> mRecycleBinWorks = new ArrayList<>();

    public FileManagerRealm() {
        // deleteRealmIfMigrationNeeded wipes the file when the stored schema no longer matches the
        // module's classes, so stars and recycle bins are lost rather than migrated.
        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder()
                .name("file_manager.realm")
                .modules(new GoAlbumRealmLibraryModule())
                .deleteRealmIfMigrationNeeded()
                .build();
        // This Realm instance is kept and used by every later call; Realm instances are confined
        // to the thread that opened them.
        mRealm = Realm.getInstance(realmConfiguration);
        // init stars
        RealmList<DBStar> dbStars = DBGoHelper.getDBStars(mRealm);
        for (DBStar dbStar : dbStars) {
            mStarsUrls.add(dbStar.realmGet$url());
        }
        // init recycle bins
        RealmList<DBRecycleBin> dbRecycleBins = DBGoHelper.getDBRecycleBins(mRealm);
        for (DBRecycleBin dbRecycleBin : dbRecycleBins) {
            mRecycleBinUrls.add(dbRecycleBin.realmGet$url());
            RecycleBinWork recycleBinWork = new RecycleBinWork();
            recycleBinWork.url = dbRecycleBin.realmGet$url();
            recycleBinWork.createTime = dbRecycleBin.realmGet$creationTime();
            mRecycleBinWorks.add(recycleBinWork);
        }
    }

    /**
     * Every url is sent to the database, where the primary-key upsert absorbs duplicates, but the
     * contains check keeps the memory list free of repeats.
     */
    public void addStars(List<GoWork> goWorks) {
        RealmList<DBStar> dbStars = new RealmList<>();
        for (GoWork goWork : goWorks) {
            if (goWork.getLocalWork() != null) {
                String url = goWork.getLocalWork().getUrls()[0];
                DBStar dbStar = new DBStar();
                dbStar.realmSet$url(url);
                dbStars.add(dbStar);
                if (!mStarsUrls.contains(url)) {
                    mStarsUrls.add(url);
                }
            }
        }
        DBGoHelper.addDBStars(mRealm, dbStars);
    }

    /**
     * Re-adding a url already in the bin refreshes its time instead of adding an entry. For
     * example, a url added at 1000 and re-added at 5000 leaves one RecycleBinWork with createTime
     * 5000, and its row is overwritten.
     */
    public void addRecycleBins(List<GoWork> goWorks) {
        RealmList<DBRecycleBin> dbRecycleBins = new RealmList<>();
        for (GoWork goWork : goWorks) {
            if (goWork.getLocalWork() != null) {
                String url = goWork.getLocalWork().getUrls()[0];
                DBRecycleBin recycleBin = new DBRecycleBin();
                recycleBin.realmSet$url(url);
                // Each work gets its own currentTimeMillis reading, so works added in one batch
                // can have slightly different times.
                recycleBin.realmSet$creationTime(System.currentTimeMillis());
                dbRecycleBins.add(recycleBin);
                if (mRecycleBinUrls.contains(url)) {
                    for (RecycleBinWork existing : mRecycleBinWorks) {
                        if (existing.url.equals(url)) {
                            existing.createTime = recycleBin.realmGet$creationTime();
                        }
                    }
                    continue;
                }
                RecycleBinWork recycleBinWork = new RecycleBinWork();
                recycleBinWork.url = url;
                recycleBinWork.createTime = recycleBin.realmGet$creationTime();
                mRecycleBinWorks.add(recycleBinWork);
                mRecycleBinUrls.add(url);
            }
        }
        DBGoHelper.addDBRecycleBins(mRealm, dbRecycleBins);
    }

    /**
     * removeAll drops every occurrence of each url from the memory list before the rows are
     * deleted.
     */
    public void removeStars(List<GoWork> goWorks) {
        List<String> urls = new ArrayList<>();
        RealmList<DBStar> dbStars = new RealmList<>();
        for (GoWork goWork : goWorks) {
            if (goWork.getLocalWork() != null) {
                String url = goWork.getLocalWork().getUrls()[0];
                urls.add(url);
                DBStar dbStar = new DBStar();
                dbStar.realmSet$url(url);
                dbStars.add(dbStar);
            }
        }
        this.mStarsUrls.removeAll(urls);
        DBGoHelper.removeStars(mRealm, dbStars);
    }

    public void removeRecycleBin(List<GoWork> goWorks) {
        List<String> urls = new ArrayList<>();
        RealmList<DBRecycleBin> dbRecycleBins = new RealmList<>();
        for (GoWork goWork : goWorks) {
            if (goWork.getLocalWork() != null) {
                String url = goWork.getLocalWork().getUrls()[0];
                DBRecycleBin recycleBin = new DBRecycleBin();
                recycleBin.realmSet$url(url);
                dbRecycleBins.add(recycleBin);
                urls.add(url);
            }
        }
        // Walks backwards so that remove(i) never shifts entries still to be checked; break leaves
        // the url loop because entry i is gone.
        for (int i = mRecycleBinWorks.size() - 1; i >= 0; i--) {
            for (String url : urls) {
                if (mRecycleBinWorks.get(i).url.equals(url)) {
                    mRecycleBinWorks.remove(i);
                    break;
                }
            }
        }
        mRecycleBinUrls.removeAll(urls);
        DBGoHelper.removeDBRecycleBins(mRealm, dbRecycleBins);
    }

    /**
     * Returns the live internal list rather than a copy.
     */
    public List<String> getStarList() {
        return mStarsUrls;
    }

    public List<String> getmRecycleBinUrls() {
        return mRecycleBinUrls;
    }

    public List<RecycleBinWork> getRecycleBinWorks() {
        return mRecycleBinWorks;
    }
}
