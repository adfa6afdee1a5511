/* Stand-in for the Realm database's RealmSchema: the classes (by simple name) of a store during a migration. */
package io.realm;

import java.util.LinkedHashSet;

public class RealmSchema {

    private final RealmStore store;

    RealmSchema(RealmStore store) {
        this.store = store;
    }

    /** The schema of a class, or null when the store has no class of that name. */
    public RealmObjectSchema get(String className) {
        synchronized (store) {
            return store.columns.containsKey(className) ? new RealmObjectSchema(store, className) : null;
        }
    }

    public boolean contains(String className) {
        synchronized (store) {
            return store.columns.containsKey(className);
        }
    }

    public RealmObjectSchema create(String className) {
        synchronized (store) {
            if (store.columns.containsKey(className)) {
                throw new IllegalArgumentException("Class already exists: " + className);
            }
            store.columns.put(className, new LinkedHashSet<>());
            return new RealmObjectSchema(store, className);
        }
    }
}
