/*
 * Groups the two music classes into a Realm library module for a configuration's schema.
 */
package com.melsatra.insta360.editor.model.music.db;

import io.realm.annotations.RealmModule;

@RealmModule(library = true, classes = {DBMusicItem.class, DBMusicCategory.class})
public class MusicRealmLibraryModule {
}
