/* Stand-in for the Realm database's DynamicRealm: what a RealmMigration gets, the schema of the store being migrated. */
package io.realm;

public class DynamicRealm {

    private final RealmSchema schema;

    DynamicRealm(RealmStore store) {
        schema = new RealmSchema(store);
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
