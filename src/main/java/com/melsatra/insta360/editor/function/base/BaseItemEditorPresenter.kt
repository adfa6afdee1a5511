/*
 * Declares an open, empty presenter base class with no members.
 */
package com.melsatra.insta360.editor.function.base

open class BaseItemEditorPresenter
