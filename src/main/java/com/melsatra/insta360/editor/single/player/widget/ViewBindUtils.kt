/*
 * Top-level helpers that fill SelectableWidget pickers and player parameters from an EditableWork.
 * Each picker is filled through setData with Items. An Item's iconRes comes from matching a
 * constraint name or a ratio's width and height, and its bundle carries the Ratio, Constraint or
 * ViewMode. The current selection is then rebuilt from the work. The bind functions return true
 * only when the work has a selection and the list offers more than one entry. Other helpers copy
 * star, download, filter and music state into views or params, and format millisecond durations.
 */
package com.melsatra.insta360.editor.single.player.widget

import android.util.Pair
import android.widget.ImageView
import com.melsatra.insta360.editor.Editor
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.Ratio
import com.melsatra.insta360.editor.single.utils.ViewModeUtils
import com.melsatra.insta360.editor.widget.DownloadStateView
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint
import com.melsatra.insta360.frameworks.repository.IWorkRepository
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams
import com.melsatra.insta360.frameworks.ui.player.params.ViewMode
import com.melsatra.insta360.frameworks.ui.player.project.IProjectParams
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams
import com.melsatra.insta360.frameworks.ui.widget.SelectableWidget
import kotlin.math.roundToInt

/**
 * Shared by the bind functions to log the selection they restore.
 */
val sLogger = Logger.getLogger("ViewBindUtils")

@Suppress("UNCHECKED_CAST")
fun SelectableWidget.bindConstraintData(eWork: EditableWork): Boolean {
    // The constraint list is computed from the work's ratio, so a work without a ratio leaves the
    // widget untouched and returns false.
    eWork.ratio?.let { ratio ->
        ViewModeUtils.getConstraintResult(eWork, ratio.toArray())?.let { result ->
            setData(result.list.map { genConstraintItem(it) })
            // The selection is set only when the work has a constraint. A single-entry list still
            // gets its selection but reports false.
            eWork.constraint?.let {
                sLogger.fi("[bindConstraintData] current = $it")
                current = genConstraintItem(it)
                if (result.list.size > 1) {
                    return true
                }
            }
        }
    }

    return false
}

/**
 * Names are compared ignoring case, so "linear" and "LINEAR" both match. Any other name leaves
 * iconRes at the Item default, while bundle always holds the constraint.
 */
fun genConstraintItem(constraint: Constraint): SelectableWidget.Item {
    val item = SelectableWidget.Item()
    when {
        constraint.name.equals("Linear", true) -> item.iconRes = R.drawable.ic_constraint_linear
        constraint.name.equals("Narrow", true) -> item.iconRes = R.drawable.ic_constraint_narrow
        constraint.name.equals("Wide", true) -> item.iconRes = R.drawable.ic_constraint_wide
        constraint.name.equals("Super", true) -> item.iconRes = R.drawable.ic_constraint_super
        constraint.name.equals("SuperPlus", true) -> item.iconRes = R.drawable.ic_constraint_super_plus
    }
    item.bundle = constraint
    return item
}

@Suppress("UNCHECKED_CAST")
fun SelectableWidget.bindRatioData(eWork: EditableWork): Boolean {
    val list = ViewModeUtils.getScreenRatioListWithWork(eWork)
    // A null or empty list returns before setData, so the widget keeps whatever data it had.
    if (list.isNullOrEmpty()) {
        return false
    }

    // Each raw ratio from ViewModeUtils is converted with Ratio.from before an item is built.
    setData(list.map { genAspectData(Ratio.from(it)) })
    eWork.ratio?.let { ratio ->
        sLogger.fi("[bindRatioData] current = $ratio")
        current = genAspectData(ratio)
        if (list.size > 1) {
            return true
        }
    }

    return false
}

@Deprecated(message = "use bindRatioData(eWork: EditableWork)")
@Suppress("UNCHECKED_CAST")
fun SelectableWidget.bindRatioData(params: IVideoParams, work: IWork): Boolean {
    // Unlike the EditableWork variant, setData runs even on an empty list. The selection pairs the
    // params' constraint with their screenRatio.
    val list = getViewModeItemList(work)
    setData(list)
    params.constraint?.let {
        val screenRatio = params.screenRatio
        current = genAspectData(it, screenRatio)
        if (list.size > 1) {
            return true
        }
    }
    return false
}

fun getViewModeItemList(work: IWork): List<SelectableWidget.Item> {
    val screenRatioList = ViewModeUtils.getScreenRatioListWithWork(work)
    // Each screen ratio contributes its default constraint. Ratios with no constraint result are
    // dropped by mapNotNull rather than shown without an icon.
    return screenRatioList.mapNotNull { screenRatio ->
        ViewModeUtils.getConstraintResult(work, screenRatio)?.run {
            genAspectData(this.defaultItem, screenRatio)
        }
    }
}

@Deprecated(message = "use bindRatioData(eWork: EditableWork)")
@Suppress("UNCHECKED_CAST")
fun SelectableWidget.bindRatioData(params: IImageParams, work: IWork): Boolean {
    val list = getViewModeItemList(work)
    setData(list)
    params.constraint?.let {
        val screenRatio = params.screenRatio
        current = genAspectData(it, screenRatio)
        if (list.size > 1) {
            return true
        }
    }
    return false
}

/**
 * The filled star shows for starred works, the white outline otherwise.
 */
fun bindStarIcon(star: ImageView, eWork: EditableWork) {
    star.setImageResource(
        if (IWorkRepository.isWorkStar(eWork.work)) R.drawable.ic_star else R.drawable.ic_star_white
    )
}

fun bindDownloadIcon(download: DownloadStateView, eWork: EditableWork) {
    download.state = Editor.getInstance().dependency.getWorkDownloadState(eWork.work)
}

fun bindExplodePlayerView(projectParams: IProjectParams, eWork: EditableWork) {
    // The project-level ratio and music fields are written inside the loop. An empty
    // videoParamsList therefore leaves projectParams unchanged.
    for (i in 0 until projectParams.videoParamsList.size) {
        val v = projectParams.videoParamsList[i]
        v.constraint = eWork.constraint
        projectParams.screenRatio = eWork.ratio?.toArray()
        v.styleFilter = eWork.styleFilter
        v.styleFilterIntensity = eWork.styleFilterIntensity
        eWork.curBgm.run {
            projectParams.bgmUrl = this.url
            projectParams.bgmWeight = this.weight
            projectParams.bgmOffset = this.offset
            projectParams.bgmDuration = this.duration
        }
    }
}

fun genAspectData(constraintResultList: List<Pair<IntArray, Constraint>>?): List<SelectableWidget.Item> {
    val aspectList: MutableList<SelectableWidget.Item> = ArrayList()
    // A null list yields an empty result. Each Pair holds the screen ratio first and the
    // constraint second.
    if (constraintResultList != null) {
        for (values in constraintResultList) {
            val data = genAspectData(values.second, values.first)
            aspectList.add(data)
        }
    }
    return aspectList
}

fun genAspectData(ratio: Ratio): SelectableWidget.Item {
    val item = SelectableWidget.Item()
    // Only exact width/height pairs get an icon. For example, 235 by 100 maps to the 47_20
    // drawable, and 4 by 3 gets none.
    when {
        ratio.w == 9 && ratio.h == 16 -> item.iconRes = R.drawable.wide_9_16
        ratio.w == 16 && ratio.h == 9 -> item.iconRes = R.drawable.wide_16_9
        ratio.w == 1 && ratio.h == 1 -> item.iconRes = R.drawable.wide_1_1
        ratio.w == 235 && ratio.h == 100 -> item.iconRes = R.drawable.ic_player_new_ratio_47_20_normal
    }
    // The bundle is a new Ratio built from w and h, not the passed instance.
    item.bundle = Ratio(ratio.w, ratio.h)
    return item
}

fun genAspectData(constraint: Constraint, screenRatio: IntArray): SelectableWidget.Item {
    val item = SelectableWidget.Item()
    val ratio = constraint.name
    // Substring checks run top to bottom, so the first matching size wins. A name matching none
    // sets iconRes to 0.
    item.iconRes = when {
        ratio.contains("9X16") -> when {
            ratio.contains("BULLET_TIME") || ratio.contains("RL") -> R.drawable.wide_9_16
            else -> R.drawable.wide_9_16
        }
        ratio.contains("1X1") -> when {
            ratio.contains("BULLET_TIME") || ratio.contains("RL") -> R.drawable.wide_1_1
            else -> R.drawable.wide_1_1
        }
        ratio.contains("4X3") -> R.drawable.ic_player_new_ratio_4_3

        ratio.contains("16X9") -> when {
            ratio.contains("BULLET_TIME") || ratio.contains("RL") -> R.drawable.wide_16_9
            ratio.contains("LINEAR") -> R.drawable.wide_16_9
            else -> R.drawable.wide_16_9
        }

        ratio.contains("47X20") -> R.drawable.ic_player_new_ratio_47_20_normal

        else -> 0
    }
    // The bundle pairs the screen ratio with the constraint so a pick restores both.
    item.bundle = ViewMode(screenRatio, constraint)
    return item
}

fun formatDuration(time: Long): String {
    // Negative times clamp to zero. Dividing by 1000f turns milliseconds into fractional seconds.
    var duration = (if (time < 0L) 0L else time) / 1000f
    // Seconds are rounded before splitting. For example, 125400 ms becomes 125 s, giving "02:05",
    // and 59600 ms rounds to 60 s, giving "01:00". Minutes above 99 print every digit.
    val min = duration.roundToInt() / 60
    val sec = duration.roundToInt() % 60
    return "${if (min < 10) "0" else ""}$min" +
            ":${if (sec < 10) "0" else ""}$sec"
}
