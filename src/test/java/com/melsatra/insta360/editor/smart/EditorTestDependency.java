/*
 * Builds an editor host as a dynamic proxy that answers each call from the method's return type
 * alone, so tests can construct the editor without a real host.
 */
package com.melsatra.insta360.editor.smart;

import com.melsatra.insta360.editor.IEditorDependency;

import java.lang.reflect.Proxy;

/** The editor's host for the smart-template and effect-program tests: AI editing on, every other call a no-op. */
public final class EditorTestDependency {

    private EditorTestDependency() {
    }

    public static IEditorDependency create() {
        return (IEditorDependency) Proxy.newProxyInstance(IEditorDependency.class.getClassLoader(),
                new Class[]{IEditorDependency.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) return method.getName().equals("isAiEditorEnable");
                    // A boxed result must match the return type when unboxed, so long, float and
                    // double get their own zero, for example 0L, not Integer 0.
                    if (type.isPrimitive() && type != void.class) return type == long.class ? 0L : type == float.class ? 0f : type == double.class ? 0d : 0;
                    if (type.isEnum()) return type.getEnumConstants()[0]; // Style.GO
                    // Any other method, including void ones, answers null.
                    if (method.getName().endsWith("Folder")) return System.getProperty("java.io.tmpdir"); // bgm, stickers
                    return null;
                });
    }
}
