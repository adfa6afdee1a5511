/*
 * Realm library module whose schema holds only the project and project-node entities, so a Realm
 * configuration can include just these two.
 */
package com.melsatra.insta360.editor.model;

import com.melsatra.insta360.editor.model.data.ProjectEntity;
import com.melsatra.insta360.editor.model.data.ProjectNodeEntity;

import io.realm.annotations.RealmModule;

@RealmModule(library = true, classes = {ProjectNodeEntity.class, ProjectEntity.class})
public class ProjectRealmLibraryModel {
}
