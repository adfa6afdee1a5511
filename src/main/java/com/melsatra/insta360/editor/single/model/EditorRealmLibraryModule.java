/*
 * Realm library module that takes in all of this library's model classes; it is used when opening
 * the work-status database.
 */
package com.melsatra.insta360.editor.single.model;

import io.realm.annotations.RealmModule;

@RealmModule(allClasses = true, library = true)
public class EditorRealmLibraryModule {
}
