package com.melsatra.insta360.editor.utils.kotlind.utils

import androidx.collection.ArrayMap

/** True when the collection is neither null nor empty. */
fun Collection<*>?.isValid(): Boolean = !isNullOrEmpty()

@JvmName("isValidOf")
fun isValid(collection: Collection<*>?): Boolean = collection.isValid()

/** An ArrayMap holding [pairs] in order. */
fun <K, V> arrayXMapOf(vararg pairs: Pair<K, V>): ArrayMap<K, V> {
    val map = ArrayMap<K, V>(pairs.size)
    pairs.forEach { map[it.first] = it.second }
    return map
}

/** The elements from [from] (inclusive) to [to] (exclusive), clipped to the list's bounds. */
fun <T> List<T>.subListSafe(from: Int, to: Int): List<T> {
    val start = from.coerceIn(0, size)
    val end = to.coerceIn(start, size)
    return subList(start, end)
}

/** Splits the list into at most [count] runs of near-equal length, in order; empty runs are left out. */
fun <T> List<T>.partition(count: Int): List<List<T>> {
    if (isEmpty() || count <= 0) return emptyList()
    val chunk = (size + count - 1) / count
    return chunked(chunk)
}

/** The index of [element], or null when it is not in the list. */
fun List<*>.indexOfNull(element: Any?): Int? = indexOf(element).takeIf { it >= 0 }
