/*
 * Keeps one process-wide editor, created lazily under the class lock, and the dependency given to
 * init; getDependency returns null until init runs, and a later init replaces it.
 */
package com.melsatra.insta360.editor;

public class Editor {

    private static Editor sInstance;

    private IEditorDependency mDependency;

    private Editor() {
    }


    public static synchronized Editor getInstance() {
        if (sInstance == null) {
            sInstance = new Editor();
        }
        return sInstance;
    }

    /**
     * 初始化
     *
     * @param dependency 依赖注入
     */
    public void init(IEditorDependency dependency) {
        mDependency = dependency;
    }

    public IEditorDependency getDependency() {
        return mDependency;
    }

}
