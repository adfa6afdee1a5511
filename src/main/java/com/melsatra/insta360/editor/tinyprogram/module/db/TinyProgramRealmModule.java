/*
 * Declares a Realm library module whose schema contains only DBTinyProgramData.
 */
package com.melsatra.insta360.editor.tinyprogram.module.db;

import com.melsatra.insta360.editor.tinyprogram.module.db.data.DBTinyProgramData;

import io.realm.annotations.RealmModule;

@RealmModule(classes = {DBTinyProgramData.class}, library = true)
public class TinyProgramRealmModule {

}
