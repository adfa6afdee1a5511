/*
 * Splits a preset result string into a default effect and a list of selectable items.
 */
package com.melsatra.insta360.share.ui.akiko.shareType.preSet;

public class EffectLevelResultDataParser {
    String defaultEffect;
    String[] itemList;

    public EffectLevelResultDataParser(String defaultEffect, String[] itemList) {
        this.defaultEffect = defaultEffect;
        this.itemList = itemList;
    }

    public static EffectLevelResultDataParser parserResult(String result) {
        // expected form: "default|item1,item2,..."
        String[] parts = result.split("\\|");
        // For example, "A|x,y" gives default "A" and items {"x","y"}. "A", "A|" (trailing empty
        // pieces are dropped by split) and "A|b|c" all return null, and "|x" gives an empty
        // default.
        if (parts.length == 2) {
            String defaultEffect = parts[0];
            String[] itemList = parts[1].split(",");
            return new EffectLevelResultDataParser(defaultEffect, itemList);
        }
        return null;
    }

}
