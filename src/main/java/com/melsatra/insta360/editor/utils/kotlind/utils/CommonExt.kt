/*
 * Helpers for passing data between Android components. bundleOf turns key/value pairs into a
 * Bundle, choosing each put call from the value's runtime type. The private start builds an
 * explicit Intent for activity T and attaches those extras. isNotReady reports whether a Fragment
 * is in a usable state.
 */
package com.melsatra.insta360.editor.utils.kotlind.utils

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Size
import android.util.SizeF

import androidx.fragment.app.Fragment

import java.io.Serializable

/**
 * 常用扩展函数
 */

private inline fun <reified T : Context> Context.start(vararg params: Pair<String, Any?>) {
    val intent = Intent(this, T::class.java)
    // Extras are attached only when at least one pair is passed.
    if (params.isNotEmpty()) {
        intent.putExtras(bundleOf(*params))
    }
    this.startActivity(intent)
}

fun bundleOf(vararg pairs: Pair<String, Any?>): Bundle {
    // The pair count is used as the initial capacity. A repeated key keeps its last value, because
    // each put replaces the earlier mapping.
    val emptyBundle = Bundle(pairs.size)
    pairs.forEach {
        val key = it.first
        val value = it.second
        // Branch order matters. CharSequence is tested before Parcelable, and typed arrays before
        // Serializable, so a value matching several types gets the most specific put. A value of
        // any unlisted type falls through to the final else.
        when (value) {
            null -> emptyBundle.putString(key, null) // Any type that is null is stored as null
            is Boolean -> emptyBundle.putBoolean(key, value)
            is Byte -> emptyBundle.putByte(key, value)
            is Char -> emptyBundle.putChar(key, value)
            is Double -> emptyBundle.putDouble(key, value)
            is Float -> emptyBundle.putFloat(key, value)
            is Int -> emptyBundle.putInt(key, value)
            is Long -> emptyBundle.putLong(key, value)
            is Short -> emptyBundle.putShort(key, value)
            is Bundle -> emptyBundle.putBundle(key, value)
            is CharSequence -> emptyBundle.putCharSequence(key, value)
            is Parcelable -> emptyBundle.putParcelable(key, value)
            is BooleanArray -> emptyBundle.putBooleanArray(key, value)
            is ByteArray -> emptyBundle.putByteArray(key, value)
            is CharArray -> emptyBundle.putCharArray(key, value)
            is DoubleArray -> emptyBundle.putDoubleArray(key, value)
            is FloatArray -> emptyBundle.putFloatArray(key, value)
            is IntArray -> emptyBundle.putIntArray(key, value)
            is LongArray -> emptyBundle.putLongArray(key, value)
            is ShortArray -> emptyBundle.putShortArray(key, value)
            is Array<*> -> {
                // For object arrays, the declared component type decides the put, not the
                // elements. arrayOf("a") has component String, but an Array<Any> holding strings
                // has component Object and throws.
                val componentType = value.javaClass.componentType
                @Suppress("UNCHECKED_CAST") // Checked by reflection.
                when {
                    Parcelable::class.java.isAssignableFrom(componentType) -> {
                        emptyBundle.putParcelableArray(key, value as Array<Parcelable>)
                    }
                    // String is checked before CharSequence, so String arrays go through
                    // putStringArray rather than putCharSequenceArray.
                    String::class.java.isAssignableFrom(componentType) -> {
                        emptyBundle.putStringArray(key, value as Array<String>)
                    }
                    CharSequence::class.java.isAssignableFrom(componentType) -> {
                        emptyBundle.putCharSequenceArray(key, value as Array<CharSequence>)
                    }
                    // Any other array whose component type is Serializable is stored whole through
                    // putSerializable.
                    Serializable::class.java.isAssignableFrom(componentType) -> {
                        emptyBundle.putSerializable(key, value)
                    }
                    else -> {
                        val valueType = componentType.canonicalName
                        throw IllegalArgumentException("Illegal value array type $valueType for key \"$key\"")
                    }
                }
            }
            is Serializable -> emptyBundle.putSerializable(key, value)
            else -> {
                // Size and SizeF need API 21, hence the version guard. Anything else reaching this
                // point is rejected with its class name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && value is Size) {
                    emptyBundle.putSize(key, value)
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && value is SizeF) {
                    emptyBundle.putSizeF(key, value)
                } else {
                    val valueType = value.javaClass.canonicalName
                    throw IllegalArgumentException("Illegal value type $valueType for key \"$key\"")
                }
            }
        }
    }
    return emptyBundle
}

/**
 * Returns true when the fragment is not added, is being removed, or is detached. The `or` operator
 * evaluates both sides, but the result equals the || form.
 */
inline fun Fragment.isNotReady(): Boolean {
    return (!isAdded or isRemoving) or isDetached
}
