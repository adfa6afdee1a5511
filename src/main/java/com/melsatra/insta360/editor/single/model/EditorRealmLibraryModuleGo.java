/*
 * Registers DBWorkStatusGo alone as a Realm library module for a Realm configuration.
 */
package com.melsatra.insta360.editor.single.model;

import com.melsatra.insta360.editor.single.model.dbdata.DBWorkStatusGo;

import io.realm.annotations.RealmModule;

@RealmModule(library = true, classes = DBWorkStatusGo.class)
public class EditorRealmLibraryModuleGo {
}
