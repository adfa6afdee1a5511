/*
 * Open class of per-work predicates that decide which editor features and controls are offered,
 * each reading only the work's file type, frame rate and capture flags. Subclasses override single
 * methods to change a decision. Most features require FileType.VR360 and exclude bullet-time
 * works.
 */
package com.melsatra.insta360.editor.widget

import com.melsatra.insta360.frameworks.model.FileType
import com.melsatra.insta360.frameworks.model.IWork

open class FeatureConfig {
    open fun supportPivot(work: IWork) = work.fileType == FileType.VR360 && !work.isBulletTime
    open fun supportSmartTrack(work: IWork) = work.fileType == FileType.VR360 && !work.isBulletTime
    open fun isGestureVerticalEnabled(work: IWork) =
        work.fileType == FileType.VR360 && !work.isBulletTime

    open fun isGestureHorizontalEnabled(work: IWork) =
        work.fileType == FileType.VR360 && !work.isBulletTime

    /**
     * Also excludes both time-lapse kinds, beyond the VR360 and bullet-time checks.
     */
    open fun showExplodeBtn(work: IWork) =
        work.fileType == FileType.VR360 && !work.isBulletTime && !work.isTimeLapse && !work.isStaticTimeLapse

    /**
     * Excludes slow motion, while bullet time is allowed here.
     */
    open fun supportRatio(work: IWork) = work.fileType == FileType.VR360 && !work.isSlowMo
    /**
     * Allows every type except UNPANORAMA, including fish eye, unless the work is slow motion,
     * static time-lapse or bullet time.
     */
    open fun showAntiShakeItem(work: IWork) = when {
        work.fileType == FileType.UNPANORAMA -> false
        work.isSlowMo || work.isStaticTimeLapse || work.isBulletTime -> false
        else -> true
    }

    open fun showHorizontalCorrectionItem(work: IWork) =
        work.isPhoto && work.fileType == FileType.VR360

    /**
     * Uses the same exclusions as anti-shake, but only VR360 qualifies.
     */
    open fun showDirectionLockItem(work: IWork) = when {
        work.fileType != FileType.VR360 -> false
        work.isSlowMo || work.isStaticTimeLapse || work.isBulletTime -> false
        else -> true
    }

    /**
     * A true result means zoom is turned off.
     */
    open fun disableZoom(work: IWork) = work.fileType == FileType.VR360
    open fun supportHighLight(work: IWork) =
        work.fileType in listOf(FileType.VR360, FileType.FISH_EYE, FileType.UNPANORAMA) && !work.isBulletTime

    /**
     * Needs GPS data, applies to any type except UNPANORAMA, and excludes both time-lapse kinds.
     */
    open fun supportDashboard(work: IWork): Boolean {
        return work.hasGpsList() && !work.isTimeLapse && !work.isStaticTimeLapse && work.fileType != FileType.UNPANORAMA
    }

    open fun supportProtectOffset(work: IWork) = work.fileType == FileType.VR360
    open fun supportImageFusion(work: IWork) = work.fileType == FileType.VR360
    /**
     * Branches are checked in order and the first match wins; 100 and 120 fps add 32x and 64x, and
     * 200 fps adds 128x on top of those. The time-lapse branch and the default return the same
     * list, and no list contains 1x.
     */
    open fun getSpeedArray(work: IWork): FloatArray {
        return when {
            work.isFps(100.0) || work.isFps(120.0) -> {
                floatArrayOf(0.25f, 0.5f, 2f, 4f, 6f, 8f, 16f, 32f, 64f)
            }
            work.isFps(200.0) -> {
                floatArrayOf(0.25f, 0.5f, 2f, 4f, 6f, 8f, 16f, 32f, 64f, 128f)
            }
            work.isTimeLapse || work.isStaticTimeLapse -> {
                floatArrayOf(0.25f, 0.5f, 2f, 4f, 6f, 8f, 16f)
            }
            else -> floatArrayOf(0.25f, 0.5f, 2f, 4f, 6f, 8f, 16f)
        }
    }

    /**
     * Off by default; a subclass must override it to show the button.
     */
    open fun showTinyProgramBtnInPlayer(work: IWork) = false

    open fun supportLutFilter(work: IWork): Boolean {
        return false
    }
}
