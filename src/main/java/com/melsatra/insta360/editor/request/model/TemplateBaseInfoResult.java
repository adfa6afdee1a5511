/*
 * Plain data holder for one template entry in a category listing, with its ids, name, sort index,
 * media urls and material count. Each field has a matching getter and setter that reads or writes
 * it directly, with no checks or defaults.
 */
package com.melsatra.insta360.editor.request.model;

/**
 * Nothing here validates values: strings stay null and numbers zero for any field never set.
 */
public class TemplateBaseInfoResult {

    /**
     * category_id holds the owning category's id as a number; it is not checked against any
     * category list.
     */
    private long category_id;
    private long id;
    private String name;
    /**
     * Stored as received; no sorting by this value happens in this class.
     */
    private int order_index;
    private String cover;
    private String demo_video_url;
    private String demo_webp_url;
    private String preview_video_url;
    private String template_file_url;

    /**
     * A count kept alongside the template file url; zero until set.
     */
    private int template_material_count;

    public long getCategory_id() {
        return category_id;
    }

    public void setCategory_id(long category_id) {
        this.category_id = category_id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrder_index() {
        return order_index;
    }

    public void setOrder_index(int order_index) {
        this.order_index = order_index;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getDemo_video_url() {
        return demo_video_url;
    }

    public void setDemo_video_url(String demo_video_url) {
        this.demo_video_url = demo_video_url;
    }

    public String getDemo_webp_url() {
        return demo_webp_url;
    }

    public void setDemo_webp_url(String demo_webp_url) {
        this.demo_webp_url = demo_webp_url;
    }

    public String getPreview_video_url() {
        return preview_video_url;
    }

    public void setPreview_video_url(String preview_video_url) {
        this.preview_video_url = preview_video_url;
    }

    public String getTemplate_file_url() {
        return template_file_url;
    }

    public void setTemplate_file_url(String template_file_url) {
        this.template_file_url = template_file_url;
    }

    public int getTemplate_material_count() {
        return template_material_count;
    }

    public void setTemplate_material_count(int template_material_count) {
        this.template_material_count = template_material_count;
    }

}
