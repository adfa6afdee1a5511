package com.melsatra.insta360.editor.smart;

import android.os.Looper;

import com.melsatra.insta360.editor.IEditorDependency;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.repository.IWorkRepository;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor's host for the smart-template and effect-program tests: AI editing on, every other call a no-op. */
public final class EditorTestDependency {

    private EditorTestDependency() {
    }

    public static IEditorDependency create() {
        return (IEditorDependency) Proxy.newProxyInstance(IEditorDependency.class.getClassLoader(),
                new Class[]{IEditorDependency.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) return method.getName().equals("isAiEditorEnable");
                    if (type.isPrimitive() && type != void.class) return type == long.class ? 0L : type == float.class ? 0f : type == double.class ? 0d : 0;
                    if (type.isEnum()) return type.getEnumConstants()[0]; // Style.GO
                    if (method.getName().endsWith("Folder")) return System.getProperty("java.io.tmpdir"); // bgm, stickers
                    return null;
                });
    }

    /** Phone album = folder; works found there by the repository's refresh. */
    public static void usePhoneFolder(File folder) throws Exception {
        IWorkRepository.INSTANCE.setConfiguration(new IWorkRepository.IConfiguration() {
            public boolean supportStoreAutoDownloadList() { return false; }
            public boolean supportRemoteStar() { return false; }
            public String getOriginalFolder() { return folder.getPath(); }
            public void deleteRecords(IWork work) { }
            public void onUpdate() { }
        });
        final boolean[] done = {false};
        IWorkRepository.INSTANCE.refreshAlbums(errorCode -> done[0] = true);
        waitFor(() -> done[0]);
    }

    /** Runs the main looper until the condition holds (30 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 3000 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("waited 30 s", condition.call());
    }
}
