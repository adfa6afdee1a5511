package com.melsatra.insta360.editor.smart.module.db;

import com.melsatra.insta360.editor.smart.module.db.data.DbTemplate;
import com.melsatra.insta360.editor.smart.module.db.data.DbTemplateCategory;

import io.realm.annotations.RealmModule;

/**
 * 类描述：模板相关的RealmModule
 */
@RealmModule(library=true,
        classes = {DbTemplate.class, DbTemplateCategory.class})
public class TemplateRealmLibraryModule {
}
