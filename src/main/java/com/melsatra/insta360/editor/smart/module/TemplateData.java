/*
 * Plain in-memory record describing one template: ids, display name, sort rank, cover, remote URLs
 * for the demo video, compressed preview and webp, the template file URL, local paths for the
 * downloaded preview and template, and how many placeholder materials it takes. It holds the same
 * twelve fields as the Realm class DbTemplate but is not tied to a database. Only the name and
 * cover getters substitute an empty string for null.
 */
package com.melsatra.insta360.editor.smart.module;

import androidx.annotation.NonNull;

/**
 * 类描述：本地模板云端数据对象
 */

public class TemplateData {

    // 模板id
    private long mId;
    // 模板分类id
    private long mCategoryId;
    // 模板名称
    private String mName;
    // 排序名次
    private int mOrderIndex;
    // 封面地址（云端）
    private String mCover;
    // 预览视频url
    private String mDemoVideoUrl;
    // 预览视频压缩文件url
    private String mPreviewVideoUrl;
    // 预览webp url
    private String mDemoWebpUrl;
    // 模板文件url
    private String mTemplateFileUrl;
    // 预览视频本地地址
    private String mPreviewVideoFilePath;
    // 模板本地地址
    private String mTemplateFilePath;
    // 模板占位素材数
    private int mTemplateMaterialCount;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public long getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(long categoryId) {
        mCategoryId = categoryId;
    }

    @NonNull
    public String getName() {
        // Null becomes an empty string, so an unset name reads as "" and callers can skip null
        // checks, matching the @NonNull contract.
        return mName == null ? "" : mName;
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

    @NonNull
    public String getCover() {
        return mCover == null ? "" : mCover;
    }

    public void setCover(String cover) {
        mCover = cover;
    }

    /**
     * Unlike name and cover, this getter and the remaining string getters return null when the
     * field was never set.
     */
    public String getDemoVideoUrl() {
        return mDemoVideoUrl;
    }

    public void setDemoVideoUrl(String demoVideoUrl) {
        mDemoVideoUrl = demoVideoUrl;
    }

    /**
     * Its setter is setPreviewVideoUrl further down; the setter right after this getter belongs to
     * the webp URL.
     */
    public String getPreviewVideoUrl() {
        return mPreviewVideoUrl;
    }

    public void setDemoWebpUrl(String demoWebpUrl) {
        mDemoWebpUrl = demoWebpUrl;
    }

    public String getDemoWebpUrl() {
        return mDemoWebpUrl;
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
