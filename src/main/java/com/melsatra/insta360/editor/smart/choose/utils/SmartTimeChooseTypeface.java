/*
 * Declares an empty public class with no fields or methods.
 */
package com.melsatra.insta360.editor.smart.choose.utils;

public class SmartTimeChooseTypeface {
}
