/*
 * Catalogs each tiny-program effect as an enum entry that pairs a lookup name and a work-count
 * range with a predicate for which works qualify and a lambda that opens that effect's screen. A
 * caller finds an entry with getForName, can use workFilter to pick eligible works, then calls
 * action with a context, the chosen works and TinyProgramData. Every action does nothing on an
 * empty list, and no action checks the count range itself.
 */
package com.melsatra.insta360.editor.tinyprogram.module

import android.content.Context
import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.data.DefaultResourceEditor
import com.melsatra.insta360.editor.smart.choose.ai.isVR360
import com.melsatra.insta360.editor.tinyprogram.bullettime.BulletTimeMixActivity
import com.melsatra.insta360.editor.tinyprogram.doolyzoom.DollyZoomActivity
import com.melsatra.insta360.editor.tinyprogram.jumpplanet.JumpPlanetActivity
import com.melsatra.insta360.editor.tinyprogram.rolling.RollingActivity
import com.melsatra.insta360.editor.tinyprogram.runningplanet.RunningPlanetActivity
import com.melsatra.insta360.editor.tinyprogram.skeletonanim.SkeletonActivity
import com.melsatra.insta360.editor.tinyprogram.time_shift.TimeShiftProgramActivity
import com.melsatra.insta360.editor.tinyprogram.time_shift_star_lapse.StarLapseProgramActivity
import com.melsatra.insta360.frameworks.model.FileType
import com.melsatra.insta360.frameworks.model.IWork

/**
 * Properties are set per constant in the order name, minimum count, maximum count, filter, then
 * action, so the two Int arguments in each entry are the minimum and the maximum.
 */
enum class TinyProgramType(
    val typeName: String,
    val minWorkCount: Int,
    val maxWorkCount: Int,
    val workFilter: (IWork) -> Boolean,
    val action: (Context, List<IWork>, TinyProgramData) -> Unit
) {
    /**
     * Accepts only 360 videos that are not bullet time and last at least 30000 ms, that is 30
     * seconds, so a 29.9 s clip is rejected.
     */
    TIME_SHIFT(
        "timeShift",
        1,
        1,
        { it.isVideo && it.fileType == FileType.VR360 && !it.isBulletTime && it.getDurationInMs() >= 30000 },
        { context, workList, data ->
            if (workList.isNotEmpty()) {
                TimeShiftProgramActivity.launch(
                    context,
                    EditableWork(workList[0], DefaultResourceEditor())
                )
            }
        }
    ),
    /**
     * Takes up to six bullet-time works and passes the whole list on, whatever its size.
     */
    BULLET_TIME(
        "bulletTime",
        1,
        6,
        { it.isBulletTime },
        { context, workList, data ->
            if (workList.isNotEmpty()) {
                BulletTimeMixActivity.launch(context, workList)
            }
        }),
    JUMP_PLANET(
        "jumpPlanet",
        1,
        6,
        { it.isVideo && it.isVR360() && !it.isBulletTime },
        { context, workList, data ->
            if (workList.isNotEmpty()) {
                JumpPlanetActivity.launch(context, workList)
            }
        }),
    /**
     * The lookup name is "flipOver", not "rolling", and this is the only action that forwards the
     * data argument.
     */
    ROLLING(
        "flipOver",
        1,
        6,
        { it.isVideo && it.isVR360() && !it.isBulletTime },
        { context, workList, data ->
            if (workList.isNotEmpty()) {
                RollingActivity.launch(context, workList, data)
            }
        }),
    /**
     * The maximum is one work, yet the whole list is passed on unchanged.
     */
    RUNNING_PLANET(
        "runningPlanet",
        1,
        1,
        { it.isVideo && it.isVR360() && !it.isBulletTime },
        { context, workList, data ->
            if (workList.isNotEmpty()) {
                RunningPlanetActivity.launch(context, workList)
            }
        }),
    STAR_LAPSE(
        "starLapse",
        1,
        1,
        { it.isIntervalShooting },
        { context, workList, data ->
            if (workList.isNotEmpty()) {
                StarLapseProgramActivity.launch(
                    context,
                    EditableWork(workList[0], DefaultResourceEditor())
                )
            }
        }
    ),
    /**
     * Found under "stopMotion" and opens the skeleton screen with just the first work.
     */
    SKELETON_ANIM(
        "stopMotion",
        1,
        1,
        {
            it.isVideo && it.isVR360() && !it.isBulletTime
        },
        { context, workList, data ->
            if (workList.isNotEmpty()) {
                SkeletonActivity.launch(context, workList[0])
            }
        }
    ),
    /**
     * Requires everything JUMP_PLANET does and also a dual-stream recording.
     */
    DOLLY_ZOOM(
        "dollyzoom",
        1,
        1,
        { it.isVideo && it.isVR360() && !it.isBulletTime && it.isDualStream },
        { context, workList, data ->
            if (workList.isNotEmpty()) {
                DollyZoomActivity.launch(context, workList[0])
            }
        }),
    ;

    companion object {
        /**
         * Compares names ignoring case and returns the first match, so "DollyZoom" finds
         * DOLLY_ZOOM; "rolling" returns null because ROLLING's name is "flipOver".
         */
        fun getForName(name: String): TinyProgramType? {
            TinyProgramType.values().forEach {
                if (it.typeName.equals(name, true)) return it
            }
            return null
        }
    }
}
