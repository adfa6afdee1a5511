/*
 * Marker annotation with no members, kept at runtime so reflection can find it.
 */
package com.melsatra.insta360.frameworks.ui.base;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface NoOrientationControl {
}
