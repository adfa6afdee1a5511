/*
 * Maps a TextFontEnum value to the shared instance of its font class.
 */
package com.melsatra.insta360.frameworks.ui.player.widget.text.font;

public class TextFontCreator {

    private TextFontCreator() {
    }

    public static TextFont getTextFont(TextFontEnum textFontEnum) {
        switch (textFontEnum) {
            case FONT_LEAGUE_GOTHIC_REGULAR:
                return FontLeagueGothicRegular.getInstance();
            case FONT_METROPOLIS_BLACK:
                return FontMetropolisBlack.getInstance();
            case FONT_PLAY_FAIR_DISPLAY_BOLD_ITALIC:
                return FontPlayfairDisplayBoldItalic.getInstance();
            // Any enum constant without its own case falls back to League Gothic.
            default:
                return FontLeagueGothicRegular.getInstance();
        }
    }

}
