/*
 * Appends one tracked camera point to the activity's current recording on each invoke,
 * synchronized on this instance so concurrent calls through it do not interleave list adds.
 */
package com.melsatra.insta360.editor.tinyprogram.doolyzoom

import com.melsatra.insta360.editor.abseditor.freecapture.createPoint
import kotlin.jvm.functions.Function7

internal class RecordPointFunction(val activity: DollyZoomActivity) : Function7<Long, Float, Float, Float, Float, Float, Boolean, Unit>{
    override// Record point list
    @Synchronized fun invoke(
                p1: Long,
                p2: Float,
                p3: Float,
                p4: Float,
                p5: Float,
                p6: Float,
                p7: Boolean
            ) {
                // Nothing is recorded when currentRecord or its pointList is null.
                activity. currentRecord?. pointList?. add(createPoint(p1, p2, p3, p4, p5, p6, null))
            }
}
