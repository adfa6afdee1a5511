/*
 * Declares a Realm library module that groups the three Realm model classes of this package.
 */
package com.melsatra.insta360.frameworks.repository.model;

import io.realm.annotations.RealmModule;

@RealmModule(classes = {DBDownloadTask.class, DBStar.class, DBRecycleBin.class}, library = true)
public class IWorkRepositoryRealmLibraryModule {
}
