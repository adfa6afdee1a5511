/*
 * Declares a Realm library module over all model classes, used by FileManagerRealm's
 * configuration.
 */
package com.melsatra.insta360go.model.dbstruct;

import io.realm.annotations.RealmModule;

@RealmModule(library = true, allClasses = true)
public class GoAlbumRealmLibraryModule {
}
