/*
 * Generic check that reports whether a value of type T is valid.
 */
package com.melsatra.insta360.editor.model.converter

interface DataValidator<T> {

    fun isValidated(data: T): Boolean
}
