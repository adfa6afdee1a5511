package com.melsatra.insta360.frameworks.util.config;

import java.io.File;
import java.util.List;

/**
 * Looks a key up in one of the app's config tables (copied from the assets at start).
 */
public class ConfigUtils {

    /**
     * The value of the deepest entry matching key ("##a##b##c": a, then b, then c), or null when
     * the file is missing or nothing matches. Keys in exceptNames are not part of the table.
     */
    public static String searchConfigFileByKey(String filePath, String key, List<String> exceptNames) {
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        LexSerializer lexer = LexSerializer.Companion.create(LexSerializer.INI_TYPE, LexSerializer.INI_TYPE, file);
        TableParser parser = new TableParser(lexer, exceptNames);
        parser.parse();
        return parser.retrieve(key);
    }
}
