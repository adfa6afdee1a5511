/* Stand-in for the Realm database's RealmMigration: called by Realm.getInstance when a store was opened before at a lower schema version. */
package io.realm;

public interface RealmMigration {

    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
