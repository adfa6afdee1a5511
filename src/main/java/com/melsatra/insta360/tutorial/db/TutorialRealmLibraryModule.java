package com.melsatra.insta360.tutorial.db;

import com.melsatra.insta360.tutorial.db.model.DBCategory;
import com.melsatra.insta360.tutorial.db.model.DBLike;
import com.melsatra.insta360.tutorial.db.model.DBTutorial;
import com.melsatra.insta360.tutorial.db.model.TutorialDBString;

import io.realm.annotations.RealmModule;

/**
 * Schema of tutorial.realm.
 */
@RealmModule(library = true, classes = {DBCategory.class, DBTutorial.class, DBLike.class, TutorialDBString.class})
public class TutorialRealmLibraryModule {
}
