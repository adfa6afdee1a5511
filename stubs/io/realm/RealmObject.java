/* Stand-in for the Realm database's RealmObject base class: a stored (managed) object knows the in-memory store that holds it. */
package io.realm;

public abstract class RealmObject implements RealmModel {

    /** The store holding this object, null while the object is unmanaged or after it was deleted. */
    transient RealmStore store;

    public RealmObject() {
    }

    /** Removes this stored object from its store. */
    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalStateException("Object is not managed by a Realm or was already deleted");
        }
        store.remove(this);
    }
}
