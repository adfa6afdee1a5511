/*
 * Turns lists of PointData into player Record objects by mapping each sample to a StatePoint. Each
 * point takes its fov and distance from the constraint's defaults and gets a roll of 0f, while
 * time, pitch, yaw, pre-roll and position values come from the sample. convertToRecords either
 * puts all points into one Record or makes one single-point Record per sample, and each Record
 * carries the ratio as an array and the constraint's name.
 */
package com.melsatra.insta360.editor.abseditor.freecapture

import com.melsatra.insta360.editor.abseditor.Ratio
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint
import com.melsatra.insta360.frameworks.ui.player.params.Record
import com.melsatra.insta360.frameworks.ui.player.params.playstate.StatePoint

fun List<PointData>.convertToRecords(
    ratio: Ratio,
    constraint: Constraint,
    type: Record.Type,
    onlyOne: Boolean
): List<Record> {
    // With onlyOne, a list of three samples yields one Record holding three points; otherwise it
    // yields three Records of one point each.
    return if (onlyOne) {
        val points = toStatePoints(constraint)
        arrayListOf(Record(type, ratio.toArray(), constraint.name, points, null))
    } else {
        ArrayList<Record>(size).apply {
            this@convertToRecords.forEach {
                add(Record(type, ratio.toArray(), constraint.name, ArrayList<StatePoint>().apply {
                    val pointCreate = createPoint(
                        it.timestamp,
                        constraint.defaultFov,
                        constraint.defaultDistance,
                        it.pitch,
                        it.yaw,
                        0f,
                        it.preRoll,
                        it.centerPositionValues
                    )
                    add(pointCreate)
                }, null))
            }
        }
    }
}

/**
 * Keeps the input order, and an empty input gives an empty list.
 */
fun List<PointData>.toStatePoints(constraint: Constraint): List<StatePoint> {
    return ArrayList<StatePoint>(size).apply {
        this@toStatePoints.forEach {
            add(
                createPoint(
                    it.timestamp,
                    constraint.defaultFov,
                    constraint.defaultDistance,
                    it.pitch,
                    it.yaw,
                    0f,
                    it.preRoll,
                    it.centerPositionValues
                )
            )
        }
    }
}

/**
 * Creates a player state point with no pre-roll.
 */
fun createPoint(
    time: Long,
    fov: Float,
    distance: Float,
    pitch: Float,
    yaw: Float,
    roll: Float,
    positionValues: DoubleArray?,
): StatePoint {
    // Delegates to the eight-argument overload with a pre-roll of 0f.
    return createPoint(time, fov, distance, pitch, yaw, roll, 0f, positionValues)
}
/**
 * Creates a player state point.
 */
fun createPoint(
    time: Long,
    fov: Float,
    distance: Float,
    pitch: Float,
    yaw: Float,
    roll: Float,
    preRoll: Float,
    positionValues: DoubleArray?,
): StatePoint {
    return StatePoint().apply {
        this.fov = fov
        this.distance = distance
        this.time = time
        this.yaw = yaw
        this.pitch = pitch
        this.roll = roll
        this.positionValues = positionValues
        this.preRoll = preRoll
    }

}
