/* Stand-in for the Realm database's RealmObjectSchema: the fields of one stored class during a migration, and transform over its stored objects. */
package io.realm;

import java.util.List;

public class RealmObjectSchema {

    /** Applied to each stored object of the class by transform. */
    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    private final RealmStore store;
    private final String className;

    RealmObjectSchema(RealmStore store, String className) {
        this.store = store;
        this.className = className;
    }

    public boolean hasField(String fieldName) {
        synchronized (store) {
            return store.columns.get(className).contains(fieldName);
        }
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        synchronized (store) {
            store.columns.get(className).add(fieldName);
        }
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        synchronized (store) {
            store.columns.get(className).remove(fieldName);
        }
        return this;
    }

    /** Calls function with each stored object of this class. */
    @SuppressWarnings("unchecked")
    public RealmObjectSchema transform(Function function) {
        List<Object> objects;
        synchronized (store) {
            Class<?> clazz = store.classes.get(className);
            if (clazz == null) {
                return this;
            }
            objects = store.snapshot((Class<Object>) (Class<?>) clazz);
        }
        for (Object object : objects) {
            function.apply(new DynamicRealmObject(store, object));
        }
        return this;
    }
}
