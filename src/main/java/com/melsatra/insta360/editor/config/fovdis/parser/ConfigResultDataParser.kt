/*
 * Turns flat config strings into ratio lists, a default-plus-items FOV list and Constraint
 * objects.
 */
package com.melsatra.insta360.editor.config.fovdis.parser

import com.melsatra.insta360.editor.abseditor.Ratio
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint

fun parseRatioData(str: String?): List<Ratio> {
    if (str == null) {
        return arrayListOf()
    }

    // "16x9,4x3" gives [Ratio(16,9), Ratio(4,3)]; pieces without exactly one "x" are skipped, and
    // non-numeric parts throw NumberFormatException.
    return str.split(",").mapNotNull { text ->
        val splits = text.split("x")
        if (splits.size == 2) {
            Ratio(splits[0].toInt(), splits[1].toInt())
        } else {
            null
        }
    }.toList()
}

fun parseFovListData(str: String): FovListResult? {
    val splits = str.split("|")

    // "A|A,B" yields default "A" and items [A, B]; any other count of "|" gives null.
    if (splits.size == 2) {
        return FovListResult(
            splits[0],
            splits[1].split(","),
        )
    } else {
        return null
    }
}

fun parseConstraintData(str: String?, ratio: Ratio, name: String = ""): Constraint? {
    if (str == null || str.isEmpty()) {
        return null
    }

    val split = str.split(",")

    // Needs six comma fields, taken in the order 2,4,0,3,5,1, with the last argument fixed at 0f.
    return Constraint(
        name,
        ratio.w,
        ratio.h,
        split[2].toFloat(),
        split[4].toFloat(),
        split[0].toFloat(),
        split[3].toFloat(),
        split[5].toFloat(),
        split[1].toFloat(),
        0f,
    )
}
