/*
 * Display half of a web-link message: title, description and image. SessionListFragment shows only
 * the title as the last-message text, and the empty constructor and setters let fastjson rebuild
 * the object.
 */
package com.melsatra.insta360.nim.custom.bean;

public class WebviewDisplayData implements java.io.Serializable {

    private String title;
    private String description;
    private String image;

    public WebviewDisplayData() {
    }

    /**
     * All three arguments are Strings in the order title, description, image, so a swapped pair
     * still compiles.
     */
    public WebviewDisplayData(String title, String description, String image) {
        this.title = title;
        this.description = description;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
