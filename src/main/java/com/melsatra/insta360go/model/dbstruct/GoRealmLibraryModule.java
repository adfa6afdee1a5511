package com.melsatra.insta360go.model.dbstruct;

import io.realm.annotations.RealmModule;

/**
 * Realm module of the online-sample database (sample.realm).
 */
@RealmModule(library = true, classes = {DBSample.class})
public class GoRealmLibraryModule {
}
