/*
 * Loads the Metropolis Black typeface from app assets once, when getInstance first touches the
 * nested holder class, and returns that same Typeface from every getTypeface call.
 */
package com.melsatra.insta360.frameworks.ui.player.widget.text.font;

import android.graphics.Typeface;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;

public class FontMetropolisBlack extends TextFont {

    private Typeface sTypeface;


    private FontMetropolisBlack() {
        sTypeface = Typeface.createFromAsset(FrameworksApplication.getInstance().getAssets(), "font/Metropolis-Black.otf");
    }

    public static FontMetropolisBlack getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public Typeface getTypeface() {
        return sTypeface;
    }


    private static class Holder {
        private static FontMetropolisBlack INSTANCE = new FontMetropolisBlack();
    }
}
