/*
 * Realm-stored template category holding an id, name, icon link and sort rank; it is registered
 * with DbTemplate in TemplateRealmLibraryModule, and its getters return stored values, null
 * included.
 */
package com.melsatra.insta360.editor.smart.module.db.data;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class DbTemplateCategory extends RealmObject {

    /**
     * The annotation applies to mId below despite the comment in between, so ids must be unique
     * among categories.
     */
    @PrimaryKey
    // 分类id
    private long mId;
    // 分类名称
    private String mName;
    // 分类icon链接
    private String mIconUrl;
    // 排序名次
    private int mOrderIndex;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    public int getOrderIndex() {
        return mOrderIndex;
    }

    public void setOrderIndex(int orderIndex) {
        mOrderIndex = orderIndex;
    }
}
