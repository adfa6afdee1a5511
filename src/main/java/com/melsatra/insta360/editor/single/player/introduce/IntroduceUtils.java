package com.melsatra.insta360.editor.single.player.introduce;

import com.melsatra.insta360.frameworks.model.manager.LanguageManager;

public class IntroduceUtils {

    /**
     * Get the introduction html address according to the current language
     */
    public static String getIntroduceIndexResource() {
        // The asset page gets the current language's file prefix as the lang query parameter.
        return "file:///android_asset/introduce/index.html?lang=" + LanguageManager.getInstance().getCurrentLanguage().getFilePreName();
    }
}
