/* Stand-in for the Kakao SDK's feed message template: content, social part and buttons. */
package com.kakao.message.template;

import java.util.ArrayList;
import java.util.List;

public class FeedTemplate {

    private final ContentObject mContent;
    private final SocialObject mSocial;
    private final List<ButtonObject> mButtons;

    private FeedTemplate(Builder builder) {
        mContent = builder.mContent;
        mSocial = builder.mSocial;
        mButtons = builder.mButtons;
    }

    public static Builder newBuilder(ContentObject content) {
        return new Builder(content);
    }

    public static class Builder {
        private final ContentObject mContent;
        private SocialObject mSocial;
        private final List<ButtonObject> mButtons = new ArrayList<>();

        Builder(ContentObject content) {
            mContent = content;
        }

        public Builder setSocial(SocialObject social) {
            mSocial = social;
            return this;
        }

        public Builder addButton(ButtonObject button) {
            mButtons.add(button);
            return this;
        }

        public FeedTemplate build() {
            return new FeedTemplate(this);
        }
    }
}
