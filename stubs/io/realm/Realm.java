/* Stand-in for the Realm database's Realm class: one instance opens the in-memory store (RealmStore) of its configuration's file name; what is written there stays for the life of the process and is seen by every later instance. */
package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * Unlike Realm, there is no thread check and no per-thread instance cache: each getInstance gives
 * a new object with its own closed and transaction flags, so two instances can be in a write
 * transaction at once.
 */
public class Realm {

    private final RealmStore store;
    private final RealmConfiguration configuration;
    private boolean closed;
    private boolean inTransaction;

    private Realm(RealmStore store, RealmConfiguration configuration) {
        this.store = store;
        this.configuration = configuration;
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        return new Realm(RealmStore.open(configuration), configuration);
    }

    public boolean isClosed() {
        return closed;
    }

    /** Closing ends an open write transaction; what was written so far stays stored. */
    public void close() {
        inTransaction = false;
        closed = true;
    }

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + configuration.getRealmFileName());
        }
        inTransaction = true;
    }

    /**
     * Writes reach the shared store as they are made, so other instances see them before this
     * commit, unlike Realm, which shows them only once committed.
     */
    public void commitTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        inTransaction = false;
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    /** Ends the write transaction; as on close, what was written so far stays stored. */
    public void cancelTransaction() {
        checkInTransaction();
        inTransaction = false;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        return store.copyIn(object, true, true, new IdentityHashMap<>());
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        checkInTransaction();
        List<E> stored = new ArrayList<>();
        IdentityHashMap<Object, Object> done = new IdentityHashMap<>();
        for (E object : objects) {
            stored.add(store.copyIn(object, true, true, done));
        }
        return stored;
    }

    public void insert(Collection<? extends RealmModel> objects) {
        checkInTransaction();
        IdentityHashMap<Object, Object> done = new IdentityHashMap<>();
        for (RealmModel object : objects) {
            store.copyIn(object, false, true, done);
        }
    }

    public void insertOrUpdate(RealmModel object) {
        checkInTransaction();
        store.copyIn(object, true, true, new IdentityHashMap<>());
    }

    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        checkInTransaction();
        IdentityHashMap<Object, Object> done = new IdentityHashMap<>();
        for (RealmModel object : objects) {
            store.copyIn(object, true, true, done);
        }
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkInTransaction();
        store.removeAll(clazz);
    }

    RealmStore getStore() {
        return store;
    }

    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    void checkInTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }
}
