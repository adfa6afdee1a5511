/* Part of the stand-in for the Realm database (its native storage engine is Android-only): the in-memory store of one Realm file name.
   It keeps the stored (managed) objects per model class; copying in makes a new model object, or updates the one with the same
   @PrimaryKey, field by field through reflection, and copies linked objects and RealmLists in the same way. */
package io.realm;

import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmModule;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class RealmStore {

    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    private long version = -1;
    private final Map<Class<?>, List<Object>> tables = new LinkedHashMap<>();
    /** Column names per class name (the simple name, as migrations name classes). */
    final Map<String, Set<String>> columns = new LinkedHashMap<>();
    final Map<String, Class<?>> classes = new HashMap<>();

    /** Opens the store of the configuration's file name, creating it or bringing it to the configuration's schema version. */
    static RealmStore open(RealmConfiguration configuration) {
        RealmStore store;
        synchronized (STORES) {
            store = STORES.get(configuration.getRealmFileName());
            if (store == null) {
                store = new RealmStore();
                STORES.put(configuration.getRealmFileName(), store);
            }
        }
        synchronized (store) {
            long newVersion = configuration.getSchemaVersion();
            if (store.version >= 0 && store.version < newVersion) {
                if (configuration.getMigration() != null) {
                    configuration.getMigration().migrate(new DynamicRealm(store), store.version, newVersion);
                } else if (configuration.shouldDeleteRealmIfMigrationNeeded()) {
                    for (List<Object> table : store.tables.values()) {
                        for (Object object : table) {
                            unmanage(object);
                        }
                    }
                    store.tables.clear();
                    store.columns.clear();
                    store.classes.clear();
                } else {
                    // Realm throws RealmMigrationNeededException here; this store throws
                    // IllegalStateException, and after a migration the schema is not checked
                    // against the model classes.
                    throw new IllegalStateException("Migration is required: schema version " + store.version + " -> " + newVersion);
                }
            }
            // Realm refuses to open a file at a schema version lower than the one it has; here a
            // lower version passes and the stored version stays.
            if (store.version < newVersion) {
                store.version = newVersion;
            }
            for (Object module : configuration.getModules()) {
                RealmModule annotation = module.getClass().getAnnotation(RealmModule.class);
                if (annotation != null) {
                    for (Class<?> clazz : annotation.classes()) {
                        store.register(clazz);
                    }
                }
            }
        }
        return store;
    }

    private void register(Class<?> clazz) {
        String name = clazz.getSimpleName();
        classes.putIfAbsent(name, clazz);
        if (!columns.containsKey(name)) {
            Set<String> names = new LinkedHashSet<>();
            for (Field field : fields(clazz)) {
                names.add(field.getName());
            }
            columns.put(name, names);
        }
    }

    private List<Object> table(Class<?> clazz) {
        List<Object> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
            register(clazz);
        }
        return table;
    }

    @SuppressWarnings("unchecked")
    synchronized <E> List<E> snapshot(Class<E> clazz) {
        List<Object> table = tables.get(clazz);
        return table == null ? new ArrayList<>() : new ArrayList<>((List<E>) table);
    }

    /** Stores a copy of source (or updates the stored object with its primary key when update is set) and returns the stored object. */
    @SuppressWarnings("unchecked")
    synchronized <E> E copyIn(E source, boolean update, boolean top, IdentityHashMap<Object, Object> done) {
        if (source == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        if (source instanceof RealmObject && ((RealmObject) source).store == this) {
            return source;
        }
        Object copied = done.get(source);
        if (copied != null) {
            return (E) copied;
        }
        Class<?> clazz = source.getClass();
        List<Object> table = table(clazz);
        Field primaryKey = primaryKey(clazz);
        if (top && update && primaryKey == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + clazz);
        }
        Object target = null;
        if (primaryKey != null) {
            Object key = get(source, primaryKey);
            for (Object stored : table) {
                if (sameValue(get(stored, primaryKey), key)) {
                    target = stored;
                    break;
                }
            }
            if (target != null && !update) {
                // Realm reports a duplicate primary key with RealmPrimaryKeyConstraintException;
                // this store throws IllegalArgumentException.
                throw new IllegalArgumentException("Primary key value already exists: " + key + " in " + clazz.getSimpleName());
            }
        }
        boolean isNew = target == null;
        if (isNew) {
            target = newInstance(clazz);
        }
        done.put(source, target);
        for (Field field : fields(clazz)) {
            Object value = copyValue(get(source, field), update, done);
            if (value == null && field.getType() == RealmList.class) {
                value = new RealmList<>();
            }
            set(target, field, value);
        }
        if (isNew) {
            table.add(target);
            if (target instanceof RealmObject) {
                ((RealmObject) target).store = this;
            }
        }
        // The stored object is a plain instance: setting its fields outside a transaction is not
        // refused as on a Realm managed object, and changes reach the store at once.
        return (E) target;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object copyValue(Object value, boolean update, IdentityHashMap<Object, Object> done) {
        if (value instanceof RealmModel) {
            return copyIn(value, update, false, done);
        }
        if (value instanceof RealmList) {
            RealmList list = new RealmList();
            for (Object element : (RealmList<?>) value) {
                list.add(element instanceof RealmModel ? copyIn(element, update, false, done) : element);
            }
            return list;
        }
        if (value instanceof byte[]) {
            return ((byte[]) value).clone();
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        return value;
    }

    /**
     * Deleting here leaves the object in any RealmList that links to it, while Realm removes a
     * deleted object from every list holding it.
     */
    synchronized void remove(Object object) {
        List<Object> table = tables.get(object.getClass());
        if (table != null) {
            for (int i = 0; i < table.size(); i++) {
                if (table.get(i) == object) {
                    table.remove(i);
                    break;
                }
            }
        }
        // The removed object keeps its field values and can still be read, where a deleted Realm
        // object is invalid and throws on access.
        unmanage(object);
    }

    synchronized void removeAll(Class<?> clazz) {
        List<Object> table = tables.get(clazz);
        if (table != null) {
            for (Object object : table) {
                unmanage(object);
            }
            table.clear();
        }
    }

    private static void unmanage(Object object) {
        if (object instanceof RealmObject) {
            ((RealmObject) object).store = null;
        }
    }

    /* ---- reflection over the model's fields ---- */

    static List<Field> fields(Class<?> clazz) {
        List<Field> cached = FIELDS.get(clazz);
        if (cached != null) {
            return cached;
        }
        List<Field> list = new ArrayList<>();
        for (Class<?> type = clazz; type != null && type != RealmObject.class && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Fields marked with Realm's @Ignore are stored and compared here too, since only
                // static, transient and synthetic fields are skipped.
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                list.add(field);
            }
        }
        FIELDS.put(clazz, list);
        return list;
    }

    static Field findField(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        return null;
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    /** Checks that a field path ("name" or "link.name") exists on the class. */
    static void checkPath(Class<?> clazz, String path) {
        Class<?> type = clazz;
        // A step through a RealmList finds no field and throws, whereas Realm queries can follow
        // to-many links.
        for (String name : path.split("\\.")) {
            Field field = findField(type, name);
            if (field == null) {
                throw new IllegalArgumentException("Invalid field name: '" + path + "' in class " + clazz.getSimpleName());
            }
            type = field.getType();
        }
    }

    /** Reads a field path of an object; a null link on the way gives null. */
    static Object read(Object object, String path) {
        Object current = object;
        for (String name : path.split("\\.")) {
            if (current == null) {
                return null;
            }
            Field field = findField(current.getClass(), name);
            if (field == null) {
                throw new IllegalArgumentException("Invalid field name: '" + path + "' in class " + object.getClass().getSimpleName());
            }
            current = get(current, field);
        }
        return current;
    }

    static Object get(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object object, Field field, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object newInstance(Class<?> clazz) {
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create a " + clazz.getName() + ": it needs a no-argument constructor", e);
        }
    }

    static boolean sameValue(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Float || a instanceof Double || b instanceof Float || b instanceof Double) {
                return ((Number) a).doubleValue() == ((Number) b).doubleValue();
            }
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        if (a instanceof byte[] && b instanceof byte[]) {
            return Arrays.equals((byte[]) a, (byte[]) b);
        }
        return a.equals(b);
    }

    /** Sort order of field values: null first, numbers by value, then the values' natural order. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Float || a instanceof Double || b instanceof Float || b instanceof Double) {
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            }
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return 0;
    }
}
