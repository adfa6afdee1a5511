/* Stand-in for the Kakao SDK's content part of a message template: title, image URL and link. */
package com.kakao.message.template;

public class ContentObject {

    private final String mTitle;
    private final String mImageUrl;
    private final LinkObject mLink;

    private ContentObject(String title, String imageUrl, LinkObject link) {
        mTitle = title;
        mImageUrl = imageUrl;
        mLink = link;
    }

    public static Builder newBuilder(String title, String imageUrl, LinkObject link) {
        return new Builder(title, imageUrl, link);
    }

    /**
     * This stub's builder has no setters. The Kakao SDK's builder can also set a description and
     * the image size.
     */
    public static class Builder {
        private final String mTitle;
        private final String mImageUrl;
        private final LinkObject mLink;

        Builder(String title, String imageUrl, LinkObject link) {
            mTitle = title;
            mImageUrl = imageUrl;
            mLink = link;
        }

        public ContentObject build() {
            return new ContentObject(mTitle, mImageUrl, mLink);
        }
    }
}
