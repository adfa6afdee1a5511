/* Stand-in for the Kakao SDK's social counts part of a message template (the app sets none). */
package com.kakao.message.template;

public class SocialObject {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public SocialObject build() {
            return new SocialObject();
        }
    }
}
