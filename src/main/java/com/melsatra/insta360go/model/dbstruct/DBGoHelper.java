/*
 * Static helpers that read and write Realm records through a Realm the caller supplies, wrapping
 * each operation in its own beginTransaction/commitTransaction pair. Samples are matched by id,
 * waterproof info by camera serial, and stars and recycle bins by url. Exceptions are caught and
 * printed, never rethrown, so a caller cannot tell a failed write from a successful one. The list
 * readers copy query results into a new RealmList and return an empty list when the query throws.
 */
package com.melsatra.insta360go.model.dbstruct;

import com.melsatra.insta360.frameworks.log.Logger;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

public class DBGoHelper {

    private static final Logger sLogger = Logger.getLogger(DBGoHelper.class);

    /**
     * Sets the validity flag of the sample with this id; an unknown id commits a transaction that
     * changes nothing.
     */
    public static void setDBSampleValid(Realm realm, int id, boolean isValid) {
        // began turns true only after beginTransaction returns, so a failure inside
        // beginTransaction itself never leads to cancelling a transaction this method did not
        // open.
        boolean began = false;
        try {
            realm.beginTransaction();
            began = true;
            DBSample dbSample = realm.where(DBSample.class).equalTo("id", id).findFirst();
            if (dbSample != null) {
                dbSample.realmSet$isValid(isValid);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            // Rolling back leaves the Realm outside a write transaction; Realm rejects nested
            // transactions, so the next beginTransaction on this thread would fail if this were
            // left open.
            if (began && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }
    }

    /**
     * Deletes the sample with this id if one is stored; a missing id is not treated as an error.
     */
    public static void removeDBSample(Realm realm, int id) {
        boolean began = false;
        try {
            realm.beginTransaction();
            began = true;
            DBSample dbSample = realm.where(DBSample.class).equalTo("id", id).findFirst();
            if (dbSample != null) {
                dbSample.deleteFromRealm();
            }
            realm.commitTransaction();
        } catch (Exception e) {
            if (began && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }
    }

    /**
     * Upserts a batch of samples by id inside one transaction, so a failure part-way rolls back
     * the whole batch. For example, given ids 3 and 7 with only 3 stored, row 3 is overwritten
     * field by field and 7 is copied in as a new row.
     */
    public static void addDBSamples(Realm realm, RealmList<DBSample> dbSamples) {
        boolean began = false;
        try {
            realm.beginTransaction();
            began = true;
            for (DBSample dbSample : dbSamples) {
                // isValid is not among the fields copied below, so updating an existing row keeps
                // its stored validity; a new row takes isValid from the incoming object.
                DBSample find = realm.where(DBSample.class).equalTo("id", dbSample.realmGet$id()).findFirst();
                if (find != null) {
                    find.realmSet$size(dbSample.realmGet$size());
                    find.realmSet$duration(dbSample.realmGet$duration());
                    find.realmSet$app(dbSample.realmGet$app());
                    find.realmSet$type(dbSample.realmGet$type());
                    find.realmSet$origin(dbSample.realmGet$origin());
                    find.realmSet$thumb(dbSample.realmGet$thumb());
                    find.realmSet$create_timestamp(dbSample.realmGet$create_timestamp());
                    find.realmSet$create_time(dbSample.realmGet$create_time());
                    find.realmSet$size(dbSample.realmGet$size());
                    find.realmSet$language(dbSample.realmGet$language());
                    find.realmSet$label(dbSample.realmGet$label());
                    find.realmSet$order_index(dbSample.realmGet$order_index());
                    find.realmSet$enabled(dbSample.realmGet$enabled());
                    find.realmSet$md5(dbSample.realmGet$md5());
                    realm.copyToRealmOrUpdate(find);
                } else {
                    realm.copyToRealmOrUpdate(dbSample);
                }
            }
            realm.commitTransaction();
        } catch (Exception e) {
            if (began && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }
    }

    /**
     * Returns every stored sample; if the call throws, the returned list may be empty.
     */
    public static RealmList<DBSample> queryDBSamples(Realm realm) {
        RealmList<DBSample> dbSamples = new RealmList<>();
        try {
            realm.beginTransaction();
            RealmResults<DBSample> find = realm.where(DBSample.class).findAll();
            if (find != null) {
                dbSamples.addAll(find);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dbSamples;
    }

    /**
     * Returns the stored waterproof offset for a camera serial, or null when no record exists or
     * the lookup throws.
     */
    public static String queryDBCameraWaterproofInfo(Realm realm, String serial) {
        String waterproofOffset = null;
        try {
            realm.beginTransaction();
            DBCameraWaterproofInfo find = realm.where(DBCameraWaterproofInfo.class).equalTo("serial", serial).findFirst();
            if (find != null) {
                waterproofOffset = find.realmGet$waterproofOffset();
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return waterproofOffset;
    }

    /**
     * Creates an unmanaged record for the serial when none is stored, sets its offset, and
     * persists it with copyToRealmOrUpdate, so repeated calls for one serial overwrite the offset.
     */
    public static void addDBCameraWaterproofInfo(Realm realm, String serial, String waterproofOffset) {
        boolean began = false;
        try {
            realm.beginTransaction();
            began = true;
            DBCameraWaterproofInfo find = realm.where(DBCameraWaterproofInfo.class).equalTo("serial", serial).findFirst();
            if (find == null) {
                find = new DBCameraWaterproofInfo(serial);
            }
            find.realmSet$waterproofOffset(waterproofOffset);
            realm.copyToRealmOrUpdate(find);
            realm.commitTransaction();
        } catch (Exception e) {
            if (began && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }
    }

    /**
     * DBStar's primary key is url, so copyToRealmOrUpdate replaces a star whose url is already
     * stored instead of adding a second row.
     */
    public static void addDBStars(Realm realm, RealmList<DBStar> dbStars) {
        try {
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(dbStars);
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only each passed object's url is read, so callers can pass fresh unmanaged instances that
     * carry nothing but the url.
     */
    public static void removeStars(Realm realm, RealmList<DBStar> dbStars) {
        try {
            realm.beginTransaction();
            for (DBStar dbStar : dbStars) {
                DBStar find = realm.where(DBStar.class).equalTo("url", dbStar.realmGet$url()).findFirst();
                if (find != null) {
                    find.deleteFromRealm();
                }
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The returned list itself is unmanaged, but its elements are the managed rows from the query
     * and are tied to this Realm.
     */
    public static RealmList<DBStar> getDBStars(Realm realm) {
        try {
            realm.beginTransaction();
            RealmResults<DBStar> dbStars = realm.where(DBStar.class).findAll();
            realm.commitTransaction();
            RealmList<DBStar> result = new RealmList<>();
            result.addAll(dbStars);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new RealmList<>();
    }

    /**
     * url is the primary key, so re-adding a stored url overwrites its creationTime.
     */
    public static void addDBRecycleBins(Realm realm, RealmList<DBRecycleBin> dbRecycleBins) {
        try {
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(dbRecycleBins);
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes recycle-bin rows matched by url; urls that are not stored are skipped.
     */
    public static void removeDBRecycleBins(Realm realm, RealmList<DBRecycleBin> dbRecycleBins) {
        try {
            realm.beginTransaction();
            for (DBRecycleBin dbRecycleBin : dbRecycleBins) {
                DBRecycleBin find = realm.where(DBRecycleBin.class).equalTo("url", dbRecycleBin.realmGet$url()).findFirst();
                if (find != null) {
                    find.deleteFromRealm();
                }
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * As with stars, the rows are copied into a new list, and a failed query yields an empty list.
     */
    public static RealmList<DBRecycleBin> getDBRecycleBins(Realm realm) {
        try {
            realm.beginTransaction();
            RealmResults<DBRecycleBin> dbRecycleBins = realm.where(DBRecycleBin.class).findAll();
            realm.commitTransaction();
            RealmList<DBRecycleBin> result = new RealmList<>();
            result.addAll(dbRecycleBins);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new RealmList<>();
    }

}
