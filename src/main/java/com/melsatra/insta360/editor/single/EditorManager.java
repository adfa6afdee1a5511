package com.melsatra.insta360.editor.single;

import com.melsatra.insta360.editor.IEditorApi;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;

import java.util.ArrayList;
import java.util.List;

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

    // What the older players play: the work on screen, the list they page through and where the
    // works come from.
    private IWork mPlayingWork;
    private final List<IWork> mPlayWorkList = new ArrayList<>();
    private IEditorApi.WorkLocation mWorkLocation = IEditorApi.WorkLocation.ALL;

    public IWork getPlayingWork() {
        return mPlayingWork;
    }

    public void setPlayingWork(IWork work) {
        mPlayingWork = work;
    }

    public List<IWork> getPlayWorkList() {
        return mPlayWorkList;
    }

    public IEditorApi.WorkLocation getWorkLocation() {
        return mWorkLocation;
    }

    /** Forgets the work, the list and the location when a player closes. */
    public void resetEditor() {
        mPlayingWork = null;
        mPlayWorkList.clear();
        mWorkLocation = IEditorApi.WorkLocation.ALL;
    }
}
