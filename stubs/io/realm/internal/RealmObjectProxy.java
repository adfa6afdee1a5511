/* Stand-in for the Realm database's generated-proxy interface. The replacement stores plain model objects, so no class implements it; the models' constructors only test for it. */
package io.realm.internal;

import io.realm.RealmModel;

public interface RealmObjectProxy extends RealmModel {

    void realm$injectObjectContext();
}
