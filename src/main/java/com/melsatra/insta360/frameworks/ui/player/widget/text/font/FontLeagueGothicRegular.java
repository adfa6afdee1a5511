/*
 * Loads the League Gothic typeface from app assets once, when getInstance first touches the nested
 * holder class, and hands out that same Typeface on every getTypeface call.
 */
package com.melsatra.insta360.frameworks.ui.player.widget.text.font;

import android.graphics.Typeface;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;

public class FontLeagueGothicRegular extends TextFont {

    private Typeface sTypeface;


    private FontLeagueGothicRegular() {
        sTypeface = Typeface.createFromAsset(FrameworksApplication.getInstance().getAssets(), "font/LeagueGothic-Regular.otf");
    }

    public static FontLeagueGothicRegular getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public Typeface getTypeface() {
        return sTypeface;
    }


    private static class Holder {
        private static FontLeagueGothicRegular INSTANCE = new FontLeagueGothicRegular();
    }
}
