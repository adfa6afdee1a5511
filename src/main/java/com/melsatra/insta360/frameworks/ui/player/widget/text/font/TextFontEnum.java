/*
 * Lists the selectable fonts; Gson reads and writes each constant as the string in its
 * SerializedName, which matches the number getIndex returns.
 */
package com.melsatra.insta360.frameworks.ui.player.widget.text.font;

import com.google.gson.annotations.SerializedName;

public enum TextFontEnum {
    @SerializedName("0")
    FONT_LEAGUE_GOTHIC_REGULAR(0),
    @SerializedName("1")
    FONT_METROPOLIS_BLACK(1),
    @SerializedName("2")
    FONT_PLAY_FAIR_DISPLAY_BOLD_ITALIC(2),
    ;
    private int mIndex;
    TextFontEnum(int index) {
        mIndex = index;
    }

    public int getIndex() {
        return mIndex;
    }
}
