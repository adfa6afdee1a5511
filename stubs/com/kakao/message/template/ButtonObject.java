/* Stand-in for the Kakao SDK's message button: a title and a link. */
package com.kakao.message.template;

public class ButtonObject {

    private final String mTitle;
    private final LinkObject mLink;

    public ButtonObject(String title, LinkObject link) {
        mTitle = title;
        mLink = link;
    }
}
