/* Stand-in for the Realm database's RealmModel marker interface: a class whose objects the in-memory store (RealmStore) keeps. */
package io.realm;

public interface RealmModel {
}
