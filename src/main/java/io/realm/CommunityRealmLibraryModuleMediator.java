/*
 * Routes each Realm operation on this module's fifteen model classes to the matching per-type
 * proxy class, so the runtime has one place to ask for schema creation, table checks, new objects,
 * copying, inserting and JSON import. Each operation first settles on a Class object. That class
 * comes either from the caller's argument or from an object's runtime class, taking the superclass
 * when the object is already a proxy. It then walks an if/else chain of equals tests and forwards
 * its arguments unchanged to the static method of the proxy that matched. The only shared state is
 * the fixed model set, plus the object context that newInstance fills and clears around each proxy
 * construction.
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
 * Registered as a module through the RealmModule annotation and built on RealmProxyMediator, from
 * which it takes checkClass and getMissingProxyClassException. Every override below keeps its own
 * copy of the fifteen-way chain. Adding a model class therefore means adding it to MODEL_CLASSES
 * and to every chain. A class left out of one chain fails only in that one operation, while the
 * others keep working.
 */
@io.realm.annotations.RealmModule
class CommunityRealmLibraryModuleMediator extends RealmProxyMediator {

    /**
     * The set of model classes this module serves, built once when the class is loaded and never
     * changed afterwards. It is the exact object getModelClasses hands out, so its membership is
     * what the runtime sees as belonging to this module.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        // The HashSet serves only as a builder and gives no iteration order, so nothing should
        // depend on the order of the fifteen entries. Adding the same class twice would still
        // leave one entry.
        Set<Class<? extends RealmModel>> modelClasses = new HashSet<Class<? extends RealmModel>>();
        // Each add registers one model class. These fifteen entries have to match the fifteen
        // branches in each dispatch method, because a class that is in the set but has no branch
        // reaches the missing-proxy exception.
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBPost.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBString.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBAccessory.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBWebView.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBAccount.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBUser.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBComment.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBFeed.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBBanner.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBTag.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBStack.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class);
        modelClasses.add(com.melsatra.insta360.community.model.dbstruct.DBNotification.class);
        // The unmodifiable view makes any add or remove by a caller throw
        // UnsupportedOperationException. The builder set is not reachable once the static block
        // ends, so the contents stay fixed for the life of the process.
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    /**
     * Builds the object schema for one model class by delegating to that proxy's static
     * createRealmObjectSchema. The caller's RealmSchema instance is passed through untouched, so
     * the proxy works against that same schema object and this method keeps no copy of it.
     */
    @Override
    public RealmObjectSchema createRealmObjectSchema(Class<? extends RealmModel> clazz, RealmSchema realmSchema) {
        // checkClass runs before any comparison, so the base mediator's check on clazz covers
        // every schema request. The chain below runs only if checkClass returns normally.
        checkClass(clazz);

        // Class.equals compares by identity, so only the exact model class matches. A proxy class
        // or any other subclass passed here would match no branch. For example, clazz =
        // DBPost.class takes this first branch and returns whatever DBPostRealmProxy builds into
        // realmSchema.
        if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
            return io.realm.DBPostRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen.class)) {
            return io.realm.DBBrowserOpenRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
            return io.realm.DBStringRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccessory.class)) {
            return io.realm.DBAccessoryRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
            return io.realm.DBWebViewRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
            return io.realm.DBAccountRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
            return io.realm.DBUserRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
            return io.realm.DBCommentRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
            return io.realm.DBFeedRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
            return io.realm.DBBannerRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
            return io.realm.DBCampaignTagRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
            return io.realm.DBTagRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
            return io.realm.DBStackRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
            return io.realm.DBUserInfoRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
            return io.realm.DBNotificationRealmProxy.createRealmObjectSchema(realmSchema);
        } else {
            // Reached only when clazz passed checkClass but matched none of the fifteen tests.
            // getMissingProxyClassException only supplies the exception object, and this throw is
            // what ends the call.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Asks the matching proxy to check its table in the given SharedRealm and returns the
     * ColumnInfo that proxy produces. Both sharedRealm and the current flag reach the proxy
     * unchanged, so their meaning is decided entirely by the proxy's own validateTable.
     */
    @Override
    public ColumnInfo validateTable(Class<? extends RealmModel> clazz, SharedRealm sharedRealm, boolean current) {
        checkClass(clazz);

        // The fifteen classes are distinct, so at most one equals test can succeed and the order
        // of branches does not change the result. It only changes how many comparisons run before
        // the chain stops at the match.
        if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
            return io.realm.DBPostRealmProxy.validateTable(sharedRealm, current);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen.class)) {
            return io.realm.DBBrowserOpenRealmProxy.validateTable(sharedRealm, current);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
            return io.realm.DBStringRealmProxy.validateTable(sharedRealm, current);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccessory.class)) {
            return io.realm.DBAccessoryRealmProxy.validateTable(sharedRealm, current);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
            return io.realm.DBWebViewRealmProxy.validateTable(sharedRealm, current);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
            return io.realm.DBAccountRealmProxy.validateTable(sharedRealm, current);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
            return io.realm.DBUserRealmProxy.validateTable(sharedRealm, current);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
            return io.realm.DBCommentRealmProxy.validateTable(sharedRealm, current);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
            return io.realm.DBFeedRealmProxy.validateTable(sharedRealm, current);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
            return io.realm.DBBannerRealmProxy.validateTable(sharedRealm, current);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
            return io.realm.DBCampaignTagRealmProxy.validateTable(sharedRealm, current);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
            return io.realm.DBTagRealmProxy.validateTable(sharedRealm, current);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
            return io.realm.DBStackRealmProxy.validateTable(sharedRealm, current);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
            return io.realm.DBUserInfoRealmProxy.validateTable(sharedRealm, current);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
            return io.realm.DBNotificationRealmProxy.validateTable(sharedRealm, current);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns the list of field names the matching proxy reports for its model class. The list
     * comes straight from the proxy and is not copied here, so any limit on changing it is set by
     * the proxy.
     */
    @Override
    public List<String> getFieldNames(Class<? extends RealmModel> clazz) {
        // The check runs even though this query touches no realm, so an unsupported class fails
        // here the same way it does during schema creation.
        checkClass(clazz);

        // For clazz = DBComment.class the first seven tests fail and the eighth returns
        // DBCommentRealmProxy.getFieldNames(). Each test is one reference comparison, so a lookup
        // costs at most fifteen of them.
        if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
            return io.realm.DBPostRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen.class)) {
            return io.realm.DBBrowserOpenRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
            return io.realm.DBStringRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccessory.class)) {
            return io.realm.DBAccessoryRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
            return io.realm.DBWebViewRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
            return io.realm.DBAccountRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
            return io.realm.DBUserRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
            return io.realm.DBCommentRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
            return io.realm.DBFeedRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
            return io.realm.DBBannerRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
            return io.realm.DBCampaignTagRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
            return io.realm.DBTagRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
            return io.realm.DBStackRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
            return io.realm.DBUserInfoRealmProxy.getFieldNames();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
            return io.realm.DBNotificationRealmProxy.getFieldNames();
        } else {
            // An unmatched class gets no field list at all; the caller receives this exception
            // rather than an empty list.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Gives the name of the table behind a model class, taken from the proxy's static
     * getTableName. The name is returned exactly as the proxy provides it, with no prefix added
     * and no caching in this method.
     */
    @Override
    public String getTableName(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        // For DBNotification.class, the last class listed, all fourteen earlier tests fail before
        // the fifteenth returns DBNotificationRealmProxy.getTableName().
        if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
            return io.realm.DBPostRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen.class)) {
            return io.realm.DBBrowserOpenRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
            return io.realm.DBStringRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccessory.class)) {
            return io.realm.DBAccessoryRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
            return io.realm.DBWebViewRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
            return io.realm.DBAccountRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
            return io.realm.DBUserRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
            return io.realm.DBCommentRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
            return io.realm.DBFeedRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
            return io.realm.DBBannerRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
            return io.realm.DBCampaignTagRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
            return io.realm.DBTagRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
            return io.realm.DBStackRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
            return io.realm.DBUserInfoRealmProxy.getTableName();
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
            return io.realm.DBNotificationRealmProxy.getTableName();
        } else {
            // No fallback name is built for an unknown class; this exception takes the place of
            // any return value.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Creates a proxy object bound to a row. The proxy constructors take no arguments, so the
     * realm, row, column info, default-value flag and excluded fields reach them through the
     * shared object context. That context is filled before the constructor runs and emptied
     * afterwards. baseRealm is typed as Object and cast to BaseRealm when stored, so any other
     * type throws ClassCastException before a proxy exists.
     */
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // Fetched before the try so that the finally clause can refer to the same context object
        // that set fills.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            // Filling the context comes before checkClass and the branch, and inside the try.
            // Whatever follows, including a rejected class or a failed cast, the finally clause
            // still clears exactly what was stored here.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            checkClass(clazz);

            if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
                // A new DBPostRealmProxy is an instance of a DBPost subclass, so clazz.cast with
                // clazz = DBPost.class succeeds. It returns the proxy typed as E without an
                // unchecked conversion.
                return clazz.cast(new io.realm.DBPostRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen.class)) {
                return clazz.cast(new io.realm.DBBrowserOpenRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
                return clazz.cast(new io.realm.DBStringRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccessory.class)) {
                return clazz.cast(new io.realm.DBAccessoryRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
                return clazz.cast(new io.realm.DBWebViewRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
                return clazz.cast(new io.realm.DBAccountRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
                return clazz.cast(new io.realm.DBUserRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
                return clazz.cast(new io.realm.DBCommentRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
                return clazz.cast(new io.realm.DBFeedRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
                return clazz.cast(new io.realm.DBBannerRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
                return clazz.cast(new io.realm.DBCampaignTagRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
                return clazz.cast(new io.realm.DBTagRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
                return clazz.cast(new io.realm.DBStackRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
                return clazz.cast(new io.realm.DBUserInfoRealmProxy());
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
                return clazz.cast(new io.realm.DBNotificationRealmProxy());
            } else {
                // Thrown inside the try, so the finally clause still clears the object context
                // before the exception leaves the method.
                throw getMissingProxyClassException(clazz);
            }
        } finally {
            // Clearing in finally means that whether the method returns or throws, nothing from
            // this row, realm or column info is left in the context for a later construction.
            objectContext.clear();
        }
    }

    /**
     * Returns the same unmodifiable set on every call, so callers can iterate it as often as they
     * like but cannot change it.
     */
    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    /**
     * Copies an object into the realm by settling on its model class and forwarding to the proxy's
     * static copyOrUpdate, with the update flag passed through as given. Unlike the Class-based
     * methods, this one does not call checkClass, so an object outside this module simply matches
     * no branch. The cache map is passed by reference, so anything the proxy puts in it is still
     * there for the caller after return.
     */
    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        // Worked resolution: an object read from a realm is a DBFeedRealmProxy, which implements
        // RealmObjectProxy, so its superclass DBFeed.class is used. An unmanaged new DBFeed() is
        // not a proxy, so its own class DBFeed.class is used. Both reach the same branch. An
        // object of some other subclass of a model class would resolve to that subclass and match
        // nothing.
        if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
            // Casting obj to DBPost picks the proxy method's parameter type. The proxy's result is
            // narrowed back to E through clazz, which is DBPost.class in this branch.
            return clazz.cast(io.realm.DBPostRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBPost) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen.class)) {
            return clazz.cast(io.realm.DBBrowserOpenRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
            return clazz.cast(io.realm.DBStringRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBString) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccessory.class)) {
            return clazz.cast(io.realm.DBAccessoryRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBAccessory) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
            return clazz.cast(io.realm.DBWebViewRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBWebView) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
            return clazz.cast(io.realm.DBAccountRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBAccount) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
            return clazz.cast(io.realm.DBUserRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBUser) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
            return clazz.cast(io.realm.DBCommentRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBComment) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
            return clazz.cast(io.realm.DBFeedRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBFeed) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
            return clazz.cast(io.realm.DBBannerRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBBanner) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
            return clazz.cast(io.realm.DBCampaignTagRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBCampaignTag) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
            return clazz.cast(io.realm.DBTagRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBTag) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
            return clazz.cast(io.realm.DBStackRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBStack) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
            return clazz.cast(io.realm.DBUserInfoRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBUserInfo) obj, update, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
            return clazz.cast(io.realm.DBNotificationRealmProxy.copyOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBNotification) obj, update, cache));
        } else {
            // No checkClass ran earlier in this method, so this throw is the only rejection an
            // unknown object type meets here. The caller's cache map is left untouched because no
            // proxy was called.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Inserts one object through the matching proxy's static insert and returns nothing. The
     * caller's map from objects to Long values is handed over by reference, so several calls that
     * share one map all see the same entries. As with copyOrUpdate, clazz comes from the object
     * and checkClass is not called.
     */
    @Override
    public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // This cast is correct because object is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

        // clazz was taken from the object itself, either its own class or its proxy's superclass.
        // So once a branch matches, the cast of object to that model class cannot fail in any of
        // the fifteen branches.
        if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
            io.realm.DBPostRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBPost) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen.class)) {
            io.realm.DBBrowserOpenRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
            io.realm.DBStringRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBString) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccessory.class)) {
            io.realm.DBAccessoryRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBAccessory) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
            io.realm.DBWebViewRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBWebView) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
            io.realm.DBAccountRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBAccount) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
            io.realm.DBUserRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBUser) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
            io.realm.DBCommentRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBComment) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
            io.realm.DBFeedRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBFeed) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
            io.realm.DBBannerRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBBanner) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
            io.realm.DBCampaignTagRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBCampaignTag) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
            io.realm.DBTagRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBTag) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
            io.realm.DBStackRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBStack) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
            io.realm.DBUserInfoRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBUserInfo) object, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
            io.realm.DBNotificationRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBNotification) object, cache);
        } else {
            // When this fires nothing has been written and the cache is still as the caller passed
            // it, since no proxy was reached.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Inserts a whole collection using one cache shared by every element. The first element is
     * inserted alone through its proxy's single-object insert. The same iterator, already moved
     * past that element, then goes to the proxy's iterator overload for the rest, so the first
     * element is not handed over a second time. An empty collection does nothing, and a
     * single-element collection never reaches the iterator overload.
     */
    @Override
    public void insert(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        // object stays null unless the collection has a first element, and it is only read inside
        // that branch.
        RealmModel object = null;
        // The cache is created here with a capacity of objects.size() and is local to this call,
        // so entries never carry over between separate insert calls. For an empty collection it is
        // allocated but never used.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        // Routing needs a concrete element, so the first element's class alone decides which proxy
        // handles the whole collection. If the first item is a DBTag, every remaining item goes to
        // DBTagRealmProxy's iterator overload whatever its own class.
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // This cast is correct because object is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            // The first element goes through the same per-object insert as the single-object
            // method, but with this method's local cache instead of one supplied by a caller.
            if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
                io.realm.DBPostRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBPost) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen.class)) {
                io.realm.DBBrowserOpenRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
                io.realm.DBStringRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBString) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccessory.class)) {
                io.realm.DBAccessoryRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBAccessory) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
                io.realm.DBWebViewRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBWebView) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
                io.realm.DBAccountRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBAccount) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
                io.realm.DBUserRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBUser) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
                io.realm.DBCommentRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBComment) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
                io.realm.DBFeedRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBFeed) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
                io.realm.DBBannerRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBBanner) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
                io.realm.DBCampaignTagRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBCampaignTag) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
                io.realm.DBTagRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBTag) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
                io.realm.DBStackRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBStack) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
                io.realm.DBUserInfoRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBUserInfo) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
                io.realm.DBNotificationRealmProxy.insert(realm, (com.melsatra.insta360.community.model.dbstruct.DBNotification) object, cache);
            } else {
                // Thrown before any element is written; the local cache is simply dropped when the
                // method unwinds.
                throw getMissingProxyClassException(clazz);
            }
            // With three DBUser objects, the first is inserted above, hasNext is then true, and
            // the remaining two go to the iterator overload. With one object hasNext is false and
            // this whole block is skipped.
            if (iterator.hasNext()) {
                // This second chain must list the same fifteen classes as the first. The first
                // chain has already accepted clazz, and this chain is where the rest of the
                // collection gets routed.
                if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
                    // The iterator overload receives the very map the first element was inserted
                    // with, so entries made for the first element are present while the rest are
                    // processed.
                    io.realm.DBPostRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen.class)) {
                    io.realm.DBBrowserOpenRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
                    io.realm.DBStringRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccessory.class)) {
                    io.realm.DBAccessoryRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
                    io.realm.DBWebViewRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
                    io.realm.DBAccountRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
                    io.realm.DBUserRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
                    io.realm.DBCommentRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
                    io.realm.DBFeedRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
                    io.realm.DBBannerRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
                    io.realm.DBCampaignTagRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
                    io.realm.DBTagRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
                    io.realm.DBStackRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
                    io.realm.DBUserInfoRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
                    io.realm.DBNotificationRealmProxy.insert(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Same routing as the single-object insert, but it forwards to the proxy's insertOrUpdate,
     * which decides whether to add a new row or change an existing one. The caller's cache map is
     * passed by reference, and no checkClass runs first.
     */
    @Override
    public void insertOrUpdate(Realm realm, RealmModel obj, Map<RealmModel, Long> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        // An unmanaged DBAccount reaches this branch with clazz = DBAccount.class. A managed one
        // does too, through the superclass of DBAccountRealmProxy, so managed and unmanaged
        // objects of one model follow the same path.
        if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
            io.realm.DBPostRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBPost) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen.class)) {
            io.realm.DBBrowserOpenRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
            io.realm.DBStringRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBString) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccessory.class)) {
            io.realm.DBAccessoryRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBAccessory) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
            io.realm.DBWebViewRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBWebView) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
            io.realm.DBAccountRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBAccount) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
            io.realm.DBUserRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBUser) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
            io.realm.DBCommentRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBComment) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
            io.realm.DBFeedRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBFeed) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
            io.realm.DBBannerRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBBanner) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
            io.realm.DBCampaignTagRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBCampaignTag) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
            io.realm.DBTagRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBTag) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
            io.realm.DBStackRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBStack) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
            io.realm.DBUserInfoRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBUserInfo) obj, cache);
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
            io.realm.DBNotificationRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBNotification) obj, cache);
        } else {
            // Reached for an object whose resolved class is none of the fifteen, with nothing
            // written and the caller's cache untouched.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Mirrors the collection insert. There is one local cache per call, the first element is
     * routed by its own class, and the rest go as the partly used iterator to the same proxy's
     * insertOrUpdate overload.
     */
    @Override
    public void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // The initial capacity follows objects.size(), so a large batch starts with a map of
        // matching size. The map is never shared with other calls.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        // An empty collection skips everything below, so calling this with an empty list writes
        // nothing and calls no proxy.
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // This cast is correct because object is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            // The first element's class picks the proxy for the whole batch, so collections passed
            // here are expected to hold a single model type. Elements of another type would still
            // be given to this proxy's iterator overload.
            if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
                io.realm.DBPostRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBPost) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen.class)) {
                io.realm.DBBrowserOpenRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
                io.realm.DBStringRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBString) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccessory.class)) {
                io.realm.DBAccessoryRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBAccessory) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
                io.realm.DBWebViewRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBWebView) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
                io.realm.DBAccountRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBAccount) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
                io.realm.DBUserRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBUser) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
                io.realm.DBCommentRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBComment) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
                io.realm.DBFeedRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBFeed) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
                io.realm.DBBannerRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBBanner) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
                io.realm.DBCampaignTagRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBCampaignTag) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
                io.realm.DBTagRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBTag) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
                io.realm.DBStackRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBStack) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
                io.realm.DBUserInfoRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBUserInfo) object, cache);
            } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
                io.realm.DBNotificationRealmProxy.insertOrUpdate(realm, (com.melsatra.insta360.community.model.dbstruct.DBNotification) object, cache);
            } else {
                // When this fires no element has been written, and the iterator has moved past
                // only the first element.
                throw getMissingProxyClassException(clazz);
            }
            // Checked only after the first element is written. If that write throws, the iterator
            // is never handed over and the remaining elements are not processed.
            if (iterator.hasNext()) {
                if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
                    // The same local cache used for the first element is passed with the iterator,
                    // so the whole batch shares one map from start to end.
                    io.realm.DBPostRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen.class)) {
                    io.realm.DBBrowserOpenRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
                    io.realm.DBStringRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccessory.class)) {
                    io.realm.DBAccessoryRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
                    io.realm.DBWebViewRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
                    io.realm.DBAccountRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
                    io.realm.DBUserRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
                    io.realm.DBCommentRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
                    io.realm.DBFeedRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
                    io.realm.DBBannerRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
                    io.realm.DBCampaignTagRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
                    io.realm.DBTagRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
                    io.realm.DBStackRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
                    io.realm.DBUserInfoRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
                    io.realm.DBNotificationRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Creates or updates an object from a JSONObject through the proxy's static method for clazz
     * and returns the result typed as E. A JSONException from the proxy propagates unchanged.
     * checkClass runs before any branch, as in the schema methods.
     */
    @Override
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json, boolean update)
            throws JSONException {
        checkClass(clazz);

        // For clazz = DBBanner.class the tenth comparison matches. json and update reach
        // DBBannerRealmProxy exactly as given, and the result is narrowed back to E by clazz.cast.
        if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
            return clazz.cast(io.realm.DBPostRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen.class)) {
            return clazz.cast(io.realm.DBBrowserOpenRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
            return clazz.cast(io.realm.DBStringRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccessory.class)) {
            return clazz.cast(io.realm.DBAccessoryRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
            return clazz.cast(io.realm.DBWebViewRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
            return clazz.cast(io.realm.DBAccountRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
            return clazz.cast(io.realm.DBUserRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
            return clazz.cast(io.realm.DBCommentRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
            return clazz.cast(io.realm.DBFeedRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
            return clazz.cast(io.realm.DBBannerRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
            return clazz.cast(io.realm.DBCampaignTagRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
            return clazz.cast(io.realm.DBTagRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
            return clazz.cast(io.realm.DBStackRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
            return clazz.cast(io.realm.DBUserInfoRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
            return clazz.cast(io.realm.DBNotificationRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else {
            // json is used only inside the branches, so it is never read when no branch matches.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Reads one object from an android.util.JsonReader through the matching proxy and returns it
     * typed as E. The reader is the caller's own object, so it is left wherever the proxy stops
     * reading, and an IOException from reading propagates.
     */
    @Override
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader)
            throws IOException {
        // checkClass runs before the reader is touched, so an unsupported class is rejected
        // without taking any input from the stream. A class that matches no branch also leaves the
        // reader where it was.
        checkClass(clazz);

        if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
            return clazz.cast(io.realm.DBPostRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen.class)) {
            return clazz.cast(io.realm.DBBrowserOpenRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
            return clazz.cast(io.realm.DBStringRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccessory.class)) {
            return clazz.cast(io.realm.DBAccessoryRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
            return clazz.cast(io.realm.DBWebViewRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
            return clazz.cast(io.realm.DBAccountRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
            return clazz.cast(io.realm.DBUserRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
            return clazz.cast(io.realm.DBCommentRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
            return clazz.cast(io.realm.DBFeedRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
            return clazz.cast(io.realm.DBBannerRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
            return clazz.cast(io.realm.DBCampaignTagRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
            return clazz.cast(io.realm.DBTagRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
            return clazz.cast(io.realm.DBStackRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
            return clazz.cast(io.realm.DBUserInfoRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
            return clazz.cast(io.realm.DBNotificationRealmProxy.createUsingJsonStream(realm, reader));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Makes a detached copy of a realm object through its proxy, forwarding maxDepth and passing
     * the cache map from objects to CacheData by reference. The class is always taken as the
     * superclass of the runtime class, with no RealmObjectProxy check, so this resolves correctly
     * for proxy instances. For example, a DBStackRealmProxy gives DBStack.class.
     */
    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBPost.class)) {
            // The literal 0 always fills the argument before maxDepth. Every call through this
            // method therefore starts the proxy at the same depth, and only maxDepth differs from
            // caller to caller.
            return clazz.cast(io.realm.DBPostRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBPost) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen.class)) {
            return clazz.cast(io.realm.DBBrowserOpenRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBBrowserOpen) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBString.class)) {
            return clazz.cast(io.realm.DBStringRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBString) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccessory.class)) {
            return clazz.cast(io.realm.DBAccessoryRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBAccessory) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBWebView.class)) {
            return clazz.cast(io.realm.DBWebViewRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBWebView) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBAccount.class)) {
            return clazz.cast(io.realm.DBAccountRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBAccount) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUser.class)) {
            return clazz.cast(io.realm.DBUserRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBUser) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBComment.class)) {
            return clazz.cast(io.realm.DBCommentRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBComment) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBFeed.class)) {
            return clazz.cast(io.realm.DBFeedRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBFeed) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBBanner.class)) {
            return clazz.cast(io.realm.DBBannerRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBBanner) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBCampaignTag.class)) {
            return clazz.cast(io.realm.DBCampaignTagRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBCampaignTag) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBTag.class)) {
            return clazz.cast(io.realm.DBTagRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBTag) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBStack.class)) {
            return clazz.cast(io.realm.DBStackRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBStack) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBUserInfo.class)) {
            return clazz.cast(io.realm.DBUserInfoRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBUserInfo) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.melsatra.insta360.community.model.dbstruct.DBNotification.class)) {
            return clazz.cast(io.realm.DBNotificationRealmProxy.createDetachedCopy((com.melsatra.insta360.community.model.dbstruct.DBNotification) realmObject, 0, maxDepth, cache));
        } else {
            // Any object whose runtime superclass is not one of the fifteen model classes ends
            // here, with nothing copied and the cache map untouched.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Always returns true; no branch or state stands behind the answer, so every caller gets the
     * same value.
     */
    @Override
    public boolean transformerApplied() {
        return true;
    }
}
