package com.melsatra.insta360.editor.single;

import com.melsatra.insta360.frameworks.log.Logger;

public class EditorManager {

    private static final Logger sLogger = Logger.getLogger(EditorManager.class);
    private static EditorManager sInstance;

    private EditorManager () {

    }

    /**
     * Creates the instance on the first call; the private constructor makes this the only way to
     * get one.
     */
    public static EditorManager getInstance() {
        if (sInstance == null) {
            sInstance = new EditorManager();
        }
        return sInstance;
    }
}
