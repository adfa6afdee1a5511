/*
 * Kinds of export. ONLY_WE_CHAT returns false from all four predicates, and every other constant
 * is true for exactly one of panorama/planar and one of video/photo.
 */
package com.melsatra.insta360.share.model;

public enum ExportType {

    PANO_PHOTO, PLANAR_PHOTO, PANO_VIDEO, PLANAR_VIDEO, ONLY_WE_CHAT;

    public boolean isPanorama() {
        return this == PANO_PHOTO || this == PANO_VIDEO;
    }

    public boolean isPlanar() {
        return this == PLANAR_PHOTO || this == PLANAR_VIDEO;
    }

    public boolean isVideo() {
        return this == PANO_VIDEO || this == PLANAR_VIDEO;
    }

    public boolean isPhoto() {
        return this == PANO_PHOTO || this == PLANAR_PHOTO;
    }
}
