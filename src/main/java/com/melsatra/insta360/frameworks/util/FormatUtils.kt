/*
 * Rounds a Double half-up through BigDecimal to two or one decimal places, e.g. 2.345 gives 2.35.
 */
package com.melsatra.insta360.frameworks.util

import java.math.BigDecimal
import java.math.RoundingMode

fun Double.roundTo2DecimalPlaces() = BigDecimal.valueOf(this).setScale(2, RoundingMode.HALF_UP).toDouble()

fun Double.roundTo1DecimalPlaces() = BigDecimal.valueOf(this).setScale(1, RoundingMode.HALF_UP).toDouble()
