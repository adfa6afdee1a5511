/*
 * Routes schema, object-creation, copy, insert and JSON work for a fixed set of four model classes
 * to the matching per-class proxy class. Each method first works out a model class. It compares
 * that class against the four in turn with equals and calls the proxy's static method of the same
 * purpose. When nothing matches, it throws the base class's missing-proxy exception. The only
 * lasting state is the unmodifiable MODEL_CLASSES set, while newInstance sets and then clears a
 * per-thread object context around each construction. The collection inserts choose the proxy from
 * their first element and hand the rest of the iterator to that same proxy.
 */
package io.realm;

import android.util.JsonReader;

import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;
import io.realm.internal.SharedRealm;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dispatcher for the four model classes listed in MODEL_CLASSES. A new model has to be added both
 * to that set and to every if-chain below, or calls for it end in the missing-proxy exception.
 */
@io.realm.annotations.RealmModule
class GoAlbumRealmLibraryModuleMediator extends RealmProxyMediator {

    /**
     * Model classes this mediator serves. The set is built once in the static block and shared by
     * every call to getModelClasses.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        // Filled as a mutable HashSet and then wrapped, so callers of getModelClasses cannot add
        // or remove classes; an attempt throws UnsupportedOperationException. Iteration order
        // follows the HashSet, not the order of the adds.
        Set<Class<? extends RealmModel>> set = new HashSet<Class<? extends RealmModel>>();
        set.add(com.melsatra.insta360go.model.dbstruct.DBCameraWaterproofInfo.class);
        set.add(com.melsatra.insta360go.model.dbstruct.DBRecycleBin.class);
        set.add(com.melsatra.insta360go.model.dbstruct.DBStar.class);
        set.add(com.melsatra.insta360go.model.dbstruct.DBSample.class);
        MODEL_CLASSES = Collections.unmodifiableSet(set);
    }

    @Override
    public RealmObjectSchema createRealmObjectSchema(Class<? extends RealmModel> clazz, RealmSchema realmSchema) {
        // checkClass runs before dispatch, so its checks apply ahead of the equals chain. The
        // chain uses exact equals, so a subclass of a model class matches no branch and reaches
        // the exception.
        checkClass(clazz);

        // Each branch hands the schema to the proxy's static builder. The four branches differ
        // only in the class compared and the proxy called.
        if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBCameraWaterproofInfo.class)) {
            return DBCameraWaterproofInfoRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBRecycleBin.class)) {
            return DBRecycleBinRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBStar.class)) {
            return DBStarRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBSample.class)) {
            return DBSampleRealmProxy.createRealmObjectSchema(realmSchema);
        } else {
            // getMissingProxyClassException returns the exception rather than throwing it, hence
            // the explicit throw; every chain in this class ends the same way.
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public ColumnInfo validateTable(Class<? extends RealmModel> clazz, SharedRealm sharedRealm, boolean allowExtraColumns) {
        // allowExtraColumns is passed through unchanged, and the returned ColumnInfo comes from
        // the proxy of the matched class.
        checkClass(clazz);

        if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBCameraWaterproofInfo.class)) {
            return DBCameraWaterproofInfoRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBRecycleBin.class)) {
            return DBRecycleBinRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBStar.class)) {
            return DBStarRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBSample.class)) {
            return DBSampleRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public List<String> getFieldNames(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        // Field names come straight from the matched proxy; this method adds only the class check
        // and the routing.
        if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBCameraWaterproofInfo.class)) {
            return DBCameraWaterproofInfoRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBRecycleBin.class)) {
            return DBRecycleBinRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBStar.class)) {
            return DBStarRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBSample.class)) {
            return DBSampleRealmProxy.getFieldNames();
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public String getTableName(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        // The table name comes from the proxy of the exact class; for example, DBStar.class routes
        // to DBStarRealmProxy.getTableName().
        if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBCameraWaterproofInfo.class)) {
            return DBCameraWaterproofInfoRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBRecycleBin.class)) {
            return DBRecycleBinRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBStar.class)) {
            return DBStarRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBSample.class)) {
            return DBSampleRealmProxy.getTableName();
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // Fetches the context object for the current thread. The proxy constructors below take no
        // arguments, so the realm, row, column info, default-value flag and excluded fields reach
        // them only through this context.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            // Set before checkClass and before construction so the constructor can read it. The
            // cast throws ClassCastException if baseRealm is not a BaseRealm, and the finally
            // block still clears the context in that case.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            checkClass(clazz);

            if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBCameraWaterproofInfo.class)) {
                // clazz.cast checks the new proxy against the requested type. Each proxy is a
                // subclass of its model, as the superclass lookups elsewhere in this class rely
                // on, so the cast succeeds for the matched branch.
                return clazz.cast(new DBCameraWaterproofInfoRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBRecycleBin.class)) {
                return clazz.cast(new DBRecycleBinRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBStar.class)) {
                return clazz.cast(new DBStarRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBSample.class)) {
                return clazz.cast(new DBSampleRealmProxy());
            } else {
                throw getMissingProxyClassException(clazz);
            }
        } finally {
            // Clearing in finally keeps this call's values from lingering for the next object
            // built on the same thread, whether construction returned or threw.
            objectContext.clear();
        }
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        // Returns the same unmodifiable set on every call; no new set is built per call.
        return MODEL_CLASSES;
    }

    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        // A managed object arrives as its proxy subclass, so its superclass gives the model class,
        // while a plain model instance is used as is. Example: a DBStarRealmProxy resolves to
        // DBStar and a new DBStar stays DBStar, so both take the DBStar branch. No checkClass runs
        // here, so an unknown class goes straight to the exception.
        if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBCameraWaterproofInfo.class)) {
            // update and cache are passed through untouched. The caller's cache map is shared with
            // the proxy call, so any entries the proxy adds are visible to the caller afterwards.
            return clazz.cast(DBCameraWaterproofInfoRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360go.model.dbstruct.DBCameraWaterproofInfo) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBRecycleBin.class)) {
            return clazz.cast(DBRecycleBinRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360go.model.dbstruct.DBRecycleBin) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBStar.class)) {
            return clazz.cast(DBStarRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360go.model.dbstruct.DBStar) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBSample.class)) {
            return clazz.cast(DBSampleRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360go.model.dbstruct.DBSample) obj, update, cache));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // This cast is correct because object is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

        // Resolves the class the same way as copyOrUpdate, then hands the Long-valued cache to the
        // proxy insert of the matched class.
        if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBCameraWaterproofInfo.class)) {
            DBCameraWaterproofInfoRealmProxy.insert(realm, (com.melsatra.insta360go.model.dbstruct.DBCameraWaterproofInfo) object, cache);
        } else if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBRecycleBin.class)) {
            DBRecycleBinRealmProxy.insert(realm, (com.melsatra.insta360go.model.dbstruct.DBRecycleBin) object, cache);
        } else if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBStar.class)) {
            DBStarRealmProxy.insert(realm, (com.melsatra.insta360go.model.dbstruct.DBStar) object, cache);
        } else if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBSample.class)) {
            DBSampleRealmProxy.insert(realm, (com.melsatra.insta360go.model.dbstruct.DBSample) object, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public void insert(Realm realm, Collection<? extends RealmModel> objects) {
        // A null collection fails here with NullPointerException. An empty one skips the whole
        // block below and writes nothing.
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // One cache, sized to the collection, is shared by the first-element call and the iterator
        // call, so both work on the same entries.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // This cast is correct because obj is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            // Only the first element's class is checked, and it picks the proxy for the whole
            // collection.
            if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBCameraWaterproofInfo.class)) {
                DBCameraWaterproofInfoRealmProxy.insert(realm, (com.melsatra.insta360go.model.dbstruct.DBCameraWaterproofInfo) object, cache);
            } else if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBRecycleBin.class)) {
                DBRecycleBinRealmProxy.insert(realm, (com.melsatra.insta360go.model.dbstruct.DBRecycleBin) object, cache);
            } else if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBStar.class)) {
                DBStarRealmProxy.insert(realm, (com.melsatra.insta360go.model.dbstruct.DBStar) object, cache);
            } else if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBSample.class)) {
                DBSampleRealmProxy.insert(realm, (com.melsatra.insta360go.model.dbstruct.DBSample) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // The rest goes to the iterator overload of the same proxy, starting after the element
            // already written. Example: with three DBStar objects, the single-object insert above
            // writes the first and DBStarRealmProxy.insert(realm, iterator, cache) receives the
            // other two. With one element this test is false and only the first call runs.
            if (iterator.hasNext()) {
                if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBCameraWaterproofInfo.class)) {
                    DBCameraWaterproofInfoRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBRecycleBin.class)) {
                    DBRecycleBinRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBStar.class)) {
                    DBStarRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBSample.class)) {
                    DBSampleRealmProxy.insert(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    @Override
    public void insertOrUpdate(Realm realm, RealmModel obj, Map<RealmModel, Long> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        // Resolves the class like copyOrUpdate, then calls the proxy's insertOrUpdate instead of
        // insert, passing the cache in the same way.
        if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBCameraWaterproofInfo.class)) {
            DBCameraWaterproofInfoRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360go.model.dbstruct.DBCameraWaterproofInfo) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBRecycleBin.class)) {
            DBRecycleBinRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360go.model.dbstruct.DBRecycleBin) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBStar.class)) {
            DBStarRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360go.model.dbstruct.DBStar) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBSample.class)) {
            DBSampleRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360go.model.dbstruct.DBSample) obj, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        // Same flow as the collection insert: a null collection fails at iterator() and an empty
        // one does nothing. Otherwise the first element picks the proxy and is written by itself,
        // and the remainder goes through the iterator overload with the shared cache.
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // This cast is correct because obj is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBCameraWaterproofInfo.class)) {
                DBCameraWaterproofInfoRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360go.model.dbstruct.DBCameraWaterproofInfo) object, cache);
            } else if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBRecycleBin.class)) {
                DBRecycleBinRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360go.model.dbstruct.DBRecycleBin) object, cache);
            } else if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBStar.class)) {
                DBStarRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360go.model.dbstruct.DBStar) object, cache);
            } else if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBSample.class)) {
                DBSampleRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360go.model.dbstruct.DBSample) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // Example: with two DBSample objects, the single-object insertOrUpdate writes the
            // first and DBSampleRealmProxy.insertOrUpdate(realm, iterator, cache) receives the
            // second.
            if (iterator.hasNext()) {
                if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBCameraWaterproofInfo.class)) {
                    DBCameraWaterproofInfoRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBRecycleBin.class)) {
                    DBRecycleBinRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBStar.class)) {
                    DBStarRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBSample.class)) {
                    DBSampleRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    @Override
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json, boolean update) throws JSONException {
        // The caller names the target class here instead of it being read from an object, so
        // checkClass runs first as in the schema methods. update goes to the proxy unchanged, and
        // any JSONException from it propagates.
        checkClass(clazz);

        if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBCameraWaterproofInfo.class)) {
            return clazz.cast(DBCameraWaterproofInfoRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBRecycleBin.class)) {
            return clazz.cast(DBRecycleBinRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBStar.class)) {
            return clazz.cast(DBStarRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBSample.class)) {
            return clazz.cast(DBSampleRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader) throws IOException {
        // The reader is handed to the proxy as is, positioned wherever the caller left it. Any
        // IOException from reading propagates to the caller.
        checkClass(clazz);

        if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBCameraWaterproofInfo.class)) {
            return clazz.cast(DBCameraWaterproofInfoRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBRecycleBin.class)) {
            return clazz.cast(DBRecycleBinRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBStar.class)) {
            return clazz.cast(DBStarRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBSample.class)) {
            return clazz.cast(DBSampleRealmProxy.createUsingJsonStream(realm, reader));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // This cast is correct because realmObject is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        // Always takes the superclass, so realmObject must be a proxy instance. A plain model
        // object resolves to its own parent class and so lands in the exception branch.
        if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBCameraWaterproofInfo.class)) {
            // 0 is passed as the starting depth alongside the caller's maxDepth, and the cache map
            // is shared with the proxy call.
            return clazz.cast(DBCameraWaterproofInfoRealmProxy.createDetachedCopy((com.melsatra.insta360go.model.dbstruct.DBCameraWaterproofInfo) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBRecycleBin.class)) {
            return clazz.cast(DBRecycleBinRealmProxy.createDetachedCopy((com.melsatra.insta360go.model.dbstruct.DBRecycleBin) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBStar.class)) {
            return clazz.cast(DBStarRealmProxy.createDetachedCopy((com.melsatra.insta360go.model.dbstruct.DBStar) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360go.model.dbstruct.DBSample.class)) {
            return clazz.cast(DBSampleRealmProxy.createDetachedCopy((com.melsatra.insta360go.model.dbstruct.DBSample) realmObject, 0, maxDepth, cache));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    @Override
    public boolean transformerApplied() {
        // A constant answer that does not depend on any state of this mediator.
        return true;
    }
}
