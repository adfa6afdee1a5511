package com.melsatra.insta360.editor.request.model;

/**
 * One template category as the server sends it; the fields keep the server's key names, as in
 * TemplateBaseInfoResult.
 */
public class TemplateCategoryResult {

    private long id;
    private String name;
    private String icon;
    private int order_index;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public int getOrder_index() {
        return order_index;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setOrder_index(int order_index) {
        this.order_index = order_index;
    }
}
