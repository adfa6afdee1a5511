/*
 * Supplies the "local" analytics pair, taking the value from the editor's dependency and falling
 * back to "Unknown" when it is null.
 */
package com.melsatra.insta360.editor.single.utils;

import com.melsatra.insta360.editor.Editor;

import java.util.AbstractMap;
import java.util.Map;

public class EditorUmengUtils {

    private static final String KEY_LOCAL = "local";

    public static Map.Entry<String, String> getLocal() {
        String local = Editor.getInstance().getDependency().getAnalyticsLocal();
        // A null locale from the dependency still yields an entry, so callers always get the
        // "local" key.
        if (local != null) {
            return new AbstractMap.SimpleEntry<>(KEY_LOCAL, local);
        }
        return new AbstractMap.SimpleEntry<>(KEY_LOCAL, "Unknown");
    }

}
