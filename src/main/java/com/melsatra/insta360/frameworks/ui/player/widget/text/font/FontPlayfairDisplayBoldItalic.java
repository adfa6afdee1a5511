/*
 * Loads the Playfair Display bold italic typeface from app assets once, when getInstance first
 * touches the nested holder class, and returns that same Typeface from every getTypeface call.
 */
package com.melsatra.insta360.frameworks.ui.player.widget.text.font;

import android.graphics.Typeface;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;

public class FontPlayfairDisplayBoldItalic extends TextFont {

    private Typeface sTypeface;

    private FontPlayfairDisplayBoldItalic() {
        sTypeface = Typeface.createFromAsset(FrameworksApplication.getInstance().getAssets(), "font/PlayfairDisplay-BoldItalic.ttf");
    }

    public static FontPlayfairDisplayBoldItalic getInstance() {
        return Holder.INSTNCE;
    }


    @Override
    public Typeface getTypeface() {
        return sTypeface;
    }

    private static class Holder {
        private static FontPlayfairDisplayBoldItalic INSTNCE = new FontPlayfairDisplayBoldItalic();
    }
}
