/*
 * Sends Realm's per-class work for five model types (ProjectEntity, DbTemplateCategory,
 * DBWorkStatus, DbTemplate and ProjectNodeEntity) to the matching static methods on their
 * RealmProxy classes. Each override first settles on one model class. That is either the Class
 * argument, or the runtime class of the object passed in, with a proxy subclass mapped back to its
 * model superclass. It then walks the same five-branch equality chain and throws the missing-proxy
 * exception when no branch matches. The only shared state is the fixed model-class set and, inside
 * newInstance, the object context borrowed from BaseRealm.
 */
package io.realm;

import android.util.JsonReader;

import com.melsatra.insta360.editor.model.data.ProjectEntity;
import com.melsatra.insta360.editor.model.data.ProjectNodeEntity;
import com.melsatra.insta360.editor.single.model.dbdata.DBWorkStatus;
import com.melsatra.insta360.editor.smart.module.db.data.DbTemplate;
import com.melsatra.insta360.editor.smart.module.db.data.DbTemplateCategory;

import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;
import io.realm.internal.SharedRealm;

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
 * Registers this mediator as a Realm module. Adding a model type means adding it to MODEL_CLASSES
 * and adding a branch to every dispatch chain below; otherwise that type reaches
 * getMissingProxyClassException in the methods that lack the branch.
 */
@io.realm.annotations.RealmModule
class EditorRealmLibraryModuleMediator extends RealmProxyMediator {

    /**
     * The fixed set of model types this module serves, returned as-is by getModelClasses.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        Set<Class<? extends RealmModel>> modelClasses = new HashSet<Class<? extends RealmModel>>();
        modelClasses.add(ProjectEntity.class);
        modelClasses.add(DbTemplateCategory.class);
        modelClasses.add(DBWorkStatus.class);
        modelClasses.add(DbTemplate.class);
        modelClasses.add(ProjectNodeEntity.class);
        // The unmodifiable wrapper stops callers from adding or removing types. Because the
        // backing store is a HashSet, iteration order is not the order of the add calls.
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    /**
     * Builds the schema entry for one model type by delegating to that type's proxy, which
     * receives the RealmSchema to add to.
     */
    @Override
    public RealmObjectSchema createRealmObjectSchema(Class<? extends RealmModel> clazz, RealmSchema realmSchema) {
        checkClass(clazz);

        if (clazz.equals(ProjectEntity.class)) {
            return ProjectEntityRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(DbTemplateCategory.class)) {
            return DbTemplateCategoryRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(DBWorkStatus.class)) {
            return DBWorkStatusRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(DbTemplate.class)) {
            return DbTemplateRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(ProjectNodeEntity.class)) {
            return ProjectNodeEntityRealmProxy.createRealmObjectSchema(realmSchema);
        }
        // Reached only when the class passed checkClass but matches none of the five branches.
        throw getMissingProxyClassException(clazz);
    }

    /**
     * Checks the stored table for one model type against its proxy's expectations and returns that
     * proxy's ColumnInfo. allowExtraColumns is forwarded unchanged, so whether extra table columns
     * are tolerated is decided by the caller.
     */
    @Override
    public ColumnInfo validateTable(Class<? extends RealmModel> clazz, SharedRealm sharedRealm, boolean allowExtraColumns) {
        checkClass(clazz);

        if (clazz.equals(ProjectEntity.class)) {
            return ProjectEntityRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(DbTemplateCategory.class)) {
            return DbTemplateCategoryRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(DBWorkStatus.class)) {
            return DBWorkStatusRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(DbTemplate.class)) {
            return DbTemplateRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(ProjectNodeEntity.class)) {
            return ProjectNodeEntityRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        }
        throw getMissingProxyClassException(clazz);
    }

    /**
     * Returns the persisted field names that the proxy of the given model type reports; the list
     * is not built here.
     */
    @Override
    public List<String> getFieldNames(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        if (clazz.equals(ProjectEntity.class)) {
            return ProjectEntityRealmProxy.getFieldNames();
        } else if (clazz.equals(DbTemplateCategory.class)) {
            return DbTemplateCategoryRealmProxy.getFieldNames();
        } else if (clazz.equals(DBWorkStatus.class)) {
            return DBWorkStatusRealmProxy.getFieldNames();
        } else if (clazz.equals(DbTemplate.class)) {
            return DbTemplateRealmProxy.getFieldNames();
        } else if (clazz.equals(ProjectNodeEntity.class)) {
            return ProjectNodeEntityRealmProxy.getFieldNames();
        }
        throw getMissingProxyClassException(clazz);
    }

    /**
     * Maps a model type to its backing table name as reported by that type's proxy.
     */
    @Override
    public String getTableName(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        if (clazz.equals(ProjectEntity.class)) {
            return ProjectEntityRealmProxy.getTableName();
        } else if (clazz.equals(DbTemplateCategory.class)) {
            return DbTemplateCategoryRealmProxy.getTableName();
        } else if (clazz.equals(DBWorkStatus.class)) {
            return DBWorkStatusRealmProxy.getTableName();
        } else if (clazz.equals(DbTemplate.class)) {
            return DbTemplateRealmProxy.getTableName();
        } else if (clazz.equals(ProjectNodeEntity.class)) {
            return ProjectNodeEntityRealmProxy.getTableName();
        }
        throw getMissingProxyClassException(clazz);
    }

    /**
     * Creates an empty proxy for the given type that is bound to an existing row. The realm, row
     * and column info are not passed to the constructor; they reach it through the shared object
     * context.
     */
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // Only one context object is fetched, so it must be filled before construction and emptied
        // afterwards.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            // This runs before checkClass, so even a rejected class passes through the finally
            // block that clears the context.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            checkClass(clazz);

            if (clazz.equals(ProjectEntity.class)) {
                return clazz.cast(new ProjectEntityRealmProxy());
            } else if (clazz.equals(DbTemplateCategory.class)) {
                return clazz.cast(new DbTemplateCategoryRealmProxy());
            } else if (clazz.equals(DBWorkStatus.class)) {
                return clazz.cast(new DBWorkStatusRealmProxy());
            } else if (clazz.equals(DbTemplate.class)) {
                return clazz.cast(new DbTemplateRealmProxy());
            } else if (clazz.equals(ProjectNodeEntity.class)) {
                return clazz.cast(new ProjectNodeEntityRealmProxy());
            }
            throw getMissingProxyClassException(clazz);
        } finally {
            // Clearing in finally means a thrown class check or a missing branch still leaves no
            // realm, row or excluded-field list behind for the next use of the context.
            objectContext.clear();
        }
    }

    /**
     * Returns the shared unmodifiable set itself, with no per-call copy.
     */
    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    /**
     * Copies an object into the realm, or updates the existing row when update is true, using the
     * proxy of the object's model type. The cache records objects already handled so that repeated
     * references resolve to one managed proxy.
     */
    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (obj instanceof RealmObjectProxy) ? (Class<E>) obj.getClass().getSuperclass() : (Class<E>) obj.getClass();

        // There is no checkClass call here, so an unknown type is caught only by the final throw.
        // For example, a ProjectEntityRealmProxy instance resolves to ProjectEntity and takes this
        // branch, just as a plain ProjectEntity does.
        if (clazz.equals(ProjectEntity.class)) {
            return clazz.cast(ProjectEntityRealmProxy.copyOrUpdate(realm, (ProjectEntity) obj, update, cache));
        } else if (clazz.equals(DbTemplateCategory.class)) {
            return clazz.cast(DbTemplateCategoryRealmProxy.copyOrUpdate(realm, (DbTemplateCategory) obj, update, cache));
        } else if (clazz.equals(DBWorkStatus.class)) {
            return clazz.cast(DBWorkStatusRealmProxy.copyOrUpdate(realm, (DBWorkStatus) obj, update, cache));
        } else if (clazz.equals(DbTemplate.class)) {
            return clazz.cast(DbTemplateRealmProxy.copyOrUpdate(realm, (DbTemplate) obj, update, cache));
        } else if (clazz.equals(ProjectNodeEntity.class)) {
            return clazz.cast(ProjectNodeEntityRealmProxy.copyOrUpdate(realm, (ProjectNodeEntity) obj, update, cache));
        }
        throw getMissingProxyClassException(clazz);
    }

    /**
     * Inserts one object through its type's proxy. The caller's cache maps each handled object to
     * a Long and is passed through, so a related object that is already recorded is not inserted
     * twice within one operation.
     */
    @Override
    public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // This cast is correct because object is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (object instanceof RealmObjectProxy) ? (Class<RealmModel>) object.getClass().getSuperclass() : (Class<RealmModel>) object.getClass();

        if (clazz.equals(ProjectEntity.class)) {
            ProjectEntityRealmProxy.insert(realm, (ProjectEntity) object, cache);
        } else if (clazz.equals(DbTemplateCategory.class)) {
            DbTemplateCategoryRealmProxy.insert(realm, (DbTemplateCategory) object, cache);
        } else if (clazz.equals(DBWorkStatus.class)) {
            DBWorkStatusRealmProxy.insert(realm, (DBWorkStatus) object, cache);
        } else if (clazz.equals(DbTemplate.class)) {
            DbTemplateRealmProxy.insert(realm, (DbTemplate) object, cache);
        } else if (clazz.equals(ProjectNodeEntity.class)) {
            ProjectNodeEntityRealmProxy.insert(realm, (ProjectNodeEntity) object, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Bulk insert that decides the proxy type from the first element only. An empty collection
     * does nothing, and no cache entries or rows are produced.
     */
    @Override
    public void insert(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // One cache is shared by the first single insert and the iterator insert, so objects
        // already inserted with the first element are recognised later. It is presized to the
        // element count.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        // The iterator is advanced once here, so the iterator overload below only sees elements
        // from the second onwards.
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // This cast is correct because object is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (object instanceof RealmObjectProxy) ? (Class<RealmModel>) object.getClass().getSuperclass() : (Class<RealmModel>) object.getClass();

            // For example, with three DbTemplate objects the first goes through the single-object
            // insert here and the other two go through DbTemplateRealmProxy's iterator insert.
            if (clazz.equals(ProjectEntity.class)) {
                ProjectEntityRealmProxy.insert(realm, (ProjectEntity) object, cache);
            } else if (clazz.equals(DbTemplateCategory.class)) {
                DbTemplateCategoryRealmProxy.insert(realm, (DbTemplateCategory) object, cache);
            } else if (clazz.equals(DBWorkStatus.class)) {
                DBWorkStatusRealmProxy.insert(realm, (DBWorkStatus) object, cache);
            } else if (clazz.equals(DbTemplate.class)) {
                DbTemplateRealmProxy.insert(realm, (DbTemplate) object, cache);
            } else if (clazz.equals(ProjectNodeEntity.class)) {
                ProjectNodeEntityRealmProxy.insert(realm, (ProjectNodeEntity) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // A one-element collection stops after the single insert. Otherwise the rest of the
            // iterator goes to the same proxy type as the first element, with no per-element class
            // check here.
            if (iterator.hasNext()) {
                if (clazz.equals(ProjectEntity.class)) {
                    ProjectEntityRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(DbTemplateCategory.class)) {
                    DbTemplateCategoryRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(DBWorkStatus.class)) {
                    DBWorkStatusRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(DbTemplate.class)) {
                    DbTemplateRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ProjectNodeEntity.class)) {
                    ProjectNodeEntityRealmProxy.insert(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Inserts a new row, or overwrites the matching row, for one object through its type's proxy.
     * The caller's cache is reused so that objects already handled are not written again.
     */
    @Override
    public void insertOrUpdate(Realm realm, RealmModel obj, Map<RealmModel, Long> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (obj instanceof RealmObjectProxy) ? (Class<RealmModel>) obj.getClass().getSuperclass() : (Class<RealmModel>) obj.getClass();

        if (clazz.equals(ProjectEntity.class)) {
            ProjectEntityRealmProxy.insertOrUpdate(realm, (ProjectEntity) obj, cache);
        } else if (clazz.equals(DbTemplateCategory.class)) {
            DbTemplateCategoryRealmProxy.insertOrUpdate(realm, (DbTemplateCategory) obj, cache);
        } else if (clazz.equals(DBWorkStatus.class)) {
            DBWorkStatusRealmProxy.insertOrUpdate(realm, (DBWorkStatus) obj, cache);
        } else if (clazz.equals(DbTemplate.class)) {
            DbTemplateRealmProxy.insertOrUpdate(realm, (DbTemplate) obj, cache);
        } else if (clazz.equals(ProjectNodeEntity.class)) {
            ProjectNodeEntityRealmProxy.insertOrUpdate(realm, (ProjectNodeEntity) obj, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Bulk insert-or-update with the same routing as bulk insert: the first element picks the
     * proxy type, and an empty collection is a no-op.
     */
    @Override
    public void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        // The first element is consumed and written on its own, so the iterator passed on
        // afterwards starts at the second element.
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // This cast is correct because object is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (object instanceof RealmObjectProxy) ? (Class<RealmModel>) object.getClass().getSuperclass() : (Class<RealmModel>) object.getClass();

            if (clazz.equals(ProjectEntity.class)) {
                ProjectEntityRealmProxy.insertOrUpdate(realm, (ProjectEntity) object, cache);
            } else if (clazz.equals(DbTemplateCategory.class)) {
                DbTemplateCategoryRealmProxy.insertOrUpdate(realm, (DbTemplateCategory) object, cache);
            } else if (clazz.equals(DBWorkStatus.class)) {
                DBWorkStatusRealmProxy.insertOrUpdate(realm, (DBWorkStatus) object, cache);
            } else if (clazz.equals(DbTemplate.class)) {
                DbTemplateRealmProxy.insertOrUpdate(realm, (DbTemplate) object, cache);
            } else if (clazz.equals(ProjectNodeEntity.class)) {
                ProjectNodeEntityRealmProxy.insertOrUpdate(realm, (ProjectNodeEntity) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // The remaining elements all go to the proxy chosen for the first element, sharing the
            // same cache.
            if (iterator.hasNext()) {
                if (clazz.equals(ProjectEntity.class)) {
                    ProjectEntityRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(DbTemplateCategory.class)) {
                    DbTemplateCategoryRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(DBWorkStatus.class)) {
                    DBWorkStatusRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(DbTemplate.class)) {
                    DbTemplateRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(ProjectNodeEntity.class)) {
                    ProjectNodeEntityRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Creates an object from a JSONObject, or updates the existing one when update is true,
     * through the matching proxy. JSONException from parsing is not caught here and reaches the
     * caller.
     */
    @Override
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json, boolean update)
        throws JSONException {
        checkClass(clazz);

        if (clazz.equals(ProjectEntity.class)) {
            return clazz.cast(ProjectEntityRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(DbTemplateCategory.class)) {
            return clazz.cast(DbTemplateCategoryRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(DBWorkStatus.class)) {
            return clazz.cast(DBWorkStatusRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(DbTemplate.class)) {
            return clazz.cast(DbTemplateRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(ProjectNodeEntity.class)) {
            return clazz.cast(ProjectNodeEntityRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Reads one object from a JsonReader through the matching proxy, which consumes the reader's
     * input. IOException from the reader propagates unchanged.
     */
    @Override
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader)
        throws java.io.IOException {
        checkClass(clazz);

        if (clazz.equals(ProjectEntity.class)) {
            return clazz.cast(ProjectEntityRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(DbTemplateCategory.class)) {
            return clazz.cast(DbTemplateCategoryRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(DBWorkStatus.class)) {
            return clazz.cast(DBWorkStatusRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(DbTemplate.class)) {
            return clazz.cast(DbTemplateRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ProjectNodeEntity.class)) {
            return clazz.cast(ProjectNodeEntityRealmProxy.createUsingJsonStream(realm, reader));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Builds an unmanaged copy of a managed object, following links up to maxDepth. The type is
     * always taken from the superclass, so the object is expected to be a proxy instance.
     */
    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // This cast is correct because realmObject is generated by RealmProxy,
        // whose superclass is the model type
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        if (clazz.equals(ProjectEntity.class)) {
            // Each branch starts the copy at depth 0, so the proxy counts link levels from this
            // object down to maxDepth. The cache shares copies of objects reached more than once,
            // so they are copied only once.
            return clazz.cast(ProjectEntityRealmProxy.createDetachedCopy((ProjectEntity) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(DbTemplateCategory.class)) {
            return clazz.cast(DbTemplateCategoryRealmProxy.createDetachedCopy((DbTemplateCategory) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(DBWorkStatus.class)) {
            return clazz.cast(DBWorkStatusRealmProxy.createDetachedCopy((DBWorkStatus) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(DbTemplate.class)) {
            return clazz.cast(DbTemplateRealmProxy.createDetachedCopy((DbTemplate) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ProjectNodeEntity.class)) {
            return clazz.cast(ProjectNodeEntityRealmProxy.createDetachedCopy((ProjectNodeEntity) realmObject, 0, maxDepth, cache));
        }
        throw getMissingProxyClassException(clazz);
    }

    /**
     * Reports true without checking anything. The Realm base class receives this answer regardless
     * of the realm or model types in use.
     */
    @Override
    public boolean transformerApplied() {
        return true;
    }
}
