/*
 * Realm-stored form of a template, with the same fields as TemplateData and mId as primary key, so
 * the database keeps at most one row per id. It is one of the two classes registered in
 * TemplateRealmLibraryModule. Getters return fields as stored, null included. mCategoryId is a
 * plain long rather than a link, so nothing ties it to an existing DbTemplateCategory.
 */
package com.melsatra.insta360.editor.smart.module.db.data;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * 类描述：数据库模板
 */
public class DbTemplate extends RealmObject {

    // 模板id
    @PrimaryKey
    private long mId;
    // 模板分类id
    private long mCategoryId;
    // 模板名称
    private String mName;
    // 排序名次
    private int mOrderIndex;
    // 封面地址
    private String mCover;
    // 预览视频url
    private String mDemoVideoUrl;
    // 预览webp url
    private String mDemoWebpUrl;
    // 预览视频压缩包url
    private String mPreviewVideoUrl;
    // 模板文件url
    private String mTemplateFileUrl;
    // 本地预览视频地址
    private String mPreviewVideoFilePath;
    // 本地模板文件地址
    private String mTemplateFilePath;
    // 模板占位素材数
    private int mTemplateMaterialCount;

    public long getId() {
        return mId;
    }

    /**
     * Once the object is managed by Realm, its primary key cannot be changed. As with every setter
     * here, a managed instance must be written inside a write transaction.
     */
    public void setId(long id) {
        mId = id;
    }

    public long getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(long categoryId) {
        mCategoryId = categoryId;
    }

    /**
     * May return null, whereas TemplateData.getName returns "".
     */
    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getOrderIndex() {
        return mOrderIndex;
    }

    public void setOrderIndex(int orderIndex) {
        mOrderIndex = orderIndex;
    }

    public String getCover() {
        return mCover;
    }

    public void setCover(String cover) {
        mCover = cover;
    }

    public String getDemoVideoUrl() {
        return mDemoVideoUrl;
    }

    public void setDemoVideoUrl(String demoVideoUrl) {
        mDemoVideoUrl = demoVideoUrl;
    }

    public String getPreviewVideoUrl() {
        return mPreviewVideoUrl;
    }

    public void setPreviewVideoUrl(String previewVideoUrl) {
        mPreviewVideoUrl = previewVideoUrl;
    }

    public String getTemplateFileUrl() {
        return mTemplateFileUrl;
    }

    public void setTemplateFileUrl(String templateFileUrl) {
        mTemplateFileUrl = templateFileUrl;
    }

    public String getPreviewVideoFilePath() {
        return mPreviewVideoFilePath;
    }

    public void setPreviewVideoFilePath(String previewVideoFilePath) {
        mPreviewVideoFilePath = previewVideoFilePath;
    }

    /**
     * Reads and writes mDemoWebpUrl despite the Preview wording; TemplateData exposes the same
     * value as getDemoWebpUrl.
     */
    public String getPreviewWebpUrl() {
        return mDemoWebpUrl;
    }

    public void setPreviewWebpUrl(String previewWebpUrl) {
        mDemoWebpUrl = previewWebpUrl;
    }

    public String getTemplateFilePath() {
        return mTemplateFilePath;
    }

    public void setTemplateFilePath(String templateFilePath) {
        mTemplateFilePath = templateFilePath;
    }

    public int getTemplateMaterialCount() {
        return mTemplateMaterialCount;
    }

    public void setTemplateMaterialCount(int templateMaterialCount) {
        mTemplateMaterialCount = templateMaterialCount;
    }
}
