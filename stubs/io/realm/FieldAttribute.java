/* Stand-in for the Realm database's FieldAttribute, given to RealmObjectSchema.addField in migrations. */
package io.realm;

public enum FieldAttribute {
    PRIMARY_KEY
}
