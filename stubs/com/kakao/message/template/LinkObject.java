/* Stand-in for the Kakao SDK's link target of a message template: web and mobile web URLs. */
package com.kakao.message.template;

public class LinkObject {

    private final String mWebUrl;
    private final String mMobileWebUrl;

    private LinkObject(Builder builder) {
        mWebUrl = builder.mWebUrl;
        mMobileWebUrl = builder.mMobileWebUrl;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Only web URLs can be set here. The Kakao SDK's builder can also set Android and iOS
     * execution parameters.
     */
    public static class Builder {
        private String mWebUrl;
        private String mMobileWebUrl;

        public Builder setWebUrl(String webUrl) {
            mWebUrl = webUrl;
            return this;
        }

        public Builder setMobileWebUrl(String mobileWebUrl) {
            mMobileWebUrl = mobileWebUrl;
            return this;
        }

        public LinkObject build() {
            return new LinkObject(this);
        }
    }
}
