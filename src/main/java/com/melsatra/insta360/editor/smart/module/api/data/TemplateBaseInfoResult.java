/*
 * Gson-mapped record of one template from the template API: its id, category id, name, ordering,
 * cover, media and template file URLs, and material count. Gson fills the fields through the
 * SerializedName keys, and callers only read them through getters.
 */
package com.melsatra.insta360.editor.smart.module.api.data;

import com.google.gson.annotations.SerializedName;

public class TemplateBaseInfoResult {

    /**
     * Fields have no initializers, so a missing JSON key leaves numbers at 0 and strings null.
     */
    @SerializedName("id")
    private long mId;
    @SerializedName("cover")
    private String mCover;
    @SerializedName("name")
    private String mName;
    @SerializedName("order_index")
    private int mOrderIndex;
    @SerializedName("category_id")
    private long mCategoryId;
    @SerializedName("demo_video_url")
    private String mDemoVideoUrl;
    @SerializedName("preview_video_url")
    private String mPreviewVideoUrl;
    @SerializedName("template_file_url")
    private String mTemplateFileUrl;
    @SerializedName("template_material_count")
    private int mTemplateMaterialCount;

    public long getCategoryId() {
        return mCategoryId;
    }

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getOrderIndex() {
        return mOrderIndex;
    }

    public String getCover() {
        return mCover;
    }

    public String getDemoVideoUrl() {
        return mDemoVideoUrl;
    }

    public String getPreviewVideoUrl() {
        return mPreviewVideoUrl;
    }

    public String getTemplateFileUrl() {
        return mTemplateFileUrl;
    }

    public int getTemplateMaterialCount() {
        return mTemplateMaterialCount;
    }
}
