/*
 * Realm library module whose schema holds only the DBWorkData model class.
 */
package com.melsatra.insta360.frameworks.model.work.db;

import com.melsatra.insta360.frameworks.model.work.db.data.DBWorkData;

import io.realm.annotations.RealmModule;

@RealmModule(classes = { DBWorkData.class }, library = true)
public class WorkDataLisbraryModule {

}
