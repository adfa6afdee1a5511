/*
 * Fixed pixel size of project thumbnails, 512 by 512.
 */
package com.melsatra.insta360.editor.model;

public class ProjectConst {

    private ProjectConst() {
    }

    public static int WIDTH_PROJECT_THUMB = 512;
    public static int HEIGHT_PROJECT_THUMB = 512;

}
