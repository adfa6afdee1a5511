/*
 * Registers DBWorkStatusAkiko alone as a Realm library module, for inclusion in a Realm
 * configuration's schema.
 */
package com.melsatra.insta360.editor.single.model;

import com.melsatra.insta360.editor.single.model.dbdata.DBWorkStatusAkiko;

import io.realm.annotations.RealmModule;

@RealmModule(library = true, classes = DBWorkStatusAkiko.class)
public class EditorRealmLibraryModuleAkiko {
}
