/*
 * Backs a text-material editor: it loads a project, finds one of its nodes by id and publishes
 * that node through mProjectNodeDataLiveData. Title, font, color, trim and background edits are
 * then applied to the node's playSaveData. loadProjectData must run before loadProjectNodeData,
 * because node lookup searches only the loaded project's list. Every edit sets mIsEdited, and save
 * writes a copy of the edited node back into the project and persists it through
 * ProjectRepository, doing nothing if no edit happened. Text style lives in the first
 * FloatTextData of the node's list, which the getters read back with fixed defaults when that list
 * is missing or empty, while the background color is carried by the name of a generated
 * solid-color picture file.
 */
package com.melsatra.insta360.editor.function.text

import android.text.TextUtils
import android.view.Gravity

import androidx.annotation.ColorInt
import androidx.annotation.UiThread
import androidx.lifecycle.MutableLiveData

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.ThumbPathParams
import com.melsatra.insta360.editor.fragment.utils.transition.TransitionUtil
import com.melsatra.insta360.editor.function.utils.PictureGeneratorUtils
import com.melsatra.insta360.editor.model.IWorkWrapper
import com.melsatra.insta360.editor.model.ProjectRepository
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.editor.single.player.newPlayer.PlayerOperationHelper
import com.melsatra.insta360.editor.single.utils.EditorParamUtils
import com.melsatra.insta360.editor.thumb.AppThumbPathGenerator
import com.melsatra.insta360.frameworks.app.FrameworksApplication
import com.melsatra.insta360.frameworks.export.task.single.params.image.SimpleExportImageParams
import com.melsatra.insta360.frameworks.log.PrefixLog
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.model.work.WorkManager
import com.melsatra.insta360.frameworks.thread.ThreadManager
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams
import com.melsatra.insta360.frameworks.ui.player.widget.text.FloatTextData
import com.melsatra.insta360.frameworks.ui.player.widget.text.font.TextFontEnum

import java.io.File

class TextMaterialPresenter(private val mITextMaterialView: ITextMaterialView) {
    /**
     * Recreated each time a node is loaded or its background picture changes, and resumed from
     * that node's work and playSaveData. It is null until then, so trim changes reach no player
     * before a node is loaded.
     */
    internal var mPlayerOperationHelper: PlayerOperationHelper? = null

    private var mIWork: IWork? = null
    private var mProjectData: ProjectData? = null
    val mProjectNodeDataLiveData: MutableLiveData<ProjectNodeData>
    internal val mPrefixLog: PrefixLog
    /**
     * Set by every edit method, even when the edit ends up changing nothing, and never cleared
     * here; save returns at once while it is false.
     */
    private var mIsEdited = false

    init {
        mPrefixLog = PrefixLog(false, PrefixLog.PrefixEnum.PROJECT, "TextMaterialPresenter")
        mProjectNodeDataLiveData = MutableLiveData()
    }

    @UiThread
    fun loadProjectData(projectDataId: Long): ProjectData? {
        mProjectData = ProjectRepository.query(projectDataId)
        return mProjectData
    }

    @UiThread
    fun loadProjectNodeData(projectNodeDataId: String): ProjectNodeData? {
        // Returns null without touching the LiveData when no project is loaded or no node id
        // matches; the first node whose id matches wins.
        val projectNodeDataList = if (mProjectData != null) mProjectData!!.projectNodeDataList else null
        if (projectNodeDataList != null) {
            for (data in projectNodeDataList) {
                if (TextUtils.equals(projectNodeDataId, data.id)) {
                    mProjectNodeDataLiveData.value = data

                    // A fresh helper for each load, so later edits drive a player built from the
                    // matched node's work and saved play state.
                    mPlayerOperationHelper = PlayerOperationHelper()
                    mPlayerOperationHelper?.resumeSaveData(data.iWork, data.playSaveData)
                    mIWork = if (mProjectNodeDataLiveData.value != null) mProjectNodeDataLiveData.value!!.iWork else null
                    return mProjectNodeDataLiveData.value
                }
            }
        }
        return null
    }

    fun addText(titleText: String?) {
        // Returns before marking the node edited when the new text equals the current title.
        if (TextUtils.equals(this.titleText, titleText)) {
            return
        }
        mProjectNodeDataLiveData.value?.apply {
            mIsEdited = true

            // Reuses the existing list when it has entries and only overwrites the first entry's
            // text. Otherwise it builds a one-entry list spanning the whole clip, from 0 to
            // originalDuration, with the default font, centered.
            val list = playSaveData.floatTextDataList?.takeIf { it.isNotEmpty() }
                ?: mutableListOf<FloatTextData>().apply {
                    add(FloatTextData().apply {
                        textFontEnum = TextFontEnum.FONT_LEAGUE_GOTHIC_REGULAR
                        text = titleText
                        textSize = FrameworksApplication.getInstance().resources
                                .getDimensionPixelSize(R.dimen.editor_add_title_material_center_text_size)
                        gravity = Gravity.CENTER
                        textColor = FrameworksApplication.getInstance().resources.getColor(R.color.black)
                        startTime = 0
                        endTime = originalDuration
                        textColor = this.textColor
                    })
                }
            list[0].text = titleText
            playSaveData.floatTextDataList = list
            mIWork = iWork
            // Reassigning the same node object still notifies observers, because LiveData setValue
            // dispatches even when the value is unchanged.
            mProjectNodeDataLiveData.value = this
        }
    }

    fun changeTrimEnd(trimEnd: Long) {
        mProjectNodeDataLiveData.value?.apply {
            mIsEdited = true
            // The new trim end is stored in the node even without a loaded project, but the view
            // and the player are told only when mProjectData is set.
            playSaveData.trimEnd = trimEnd
            if (mProjectData != null) {
                mITextMaterialView.editTrimEnd(trimEnd)
                mPlayerOperationHelper?.setTrimEnd(trimEnd)
            }
        }
    }

    fun changeTextFont(textFontData: TextFontData) {
        mProjectNodeDataLiveData.value?.apply {
            mIsEdited = true

            // Built before the list is replaced, so titleText and floatTextColor still read the
            // old first entry. The new entry covers 0 to originalDuration.
            val floatTextData = FloatTextData().apply {
                textFontEnum = textFontData.textFontEnum
                text = this@TextMaterialPresenter.titleText
                textSize = textFontData.textSize
                startTime = 0
                endTime = originalDuration
                textColor = this@TextMaterialPresenter.floatTextColor
                gravity = textFontData.gravity
                margin = textFontData.rect
            }

            // Any further entries in the old list are dropped, leaving the node with only this
            // single styled text. The LiveData is not re-posted; the view is updated through
            // editTextFloat instead.
            val floatTextDataList = mutableListOf<FloatTextData>().apply {
                add(floatTextData)
            }

            playSaveData.floatTextDataList = floatTextDataList
            mPrefixLog.e("changeTextFont floatTextDataList : $floatTextDataList")
            mITextMaterialView.editTextFloat(floatTextDataList)
        }
    }

    fun changeTextColor(textColor: Int) {
        mProjectNodeDataLiveData.value?.apply {
            mIsEdited = true

            val list = playSaveData.floatTextDataList
            when {
                // With no text entries there is nothing to recolor, yet mIsEdited stays set, so a
                // later save still writes the node.
                list.isNullOrEmpty() -> {
                }
                else -> {
                    val newList = mutableListOf<FloatTextData>().apply {
                        // Copies the first entry instead of mutating it, then replaces the list
                        // with just that copy, so entries after the first are lost.
                        add(list[0].copy().apply {
                            this.textColor = textColor
                        })
                    }
                    playSaveData.floatTextDataList = newList
                    mPrefixLog.e("changeTextColor $newList")
                    mITextMaterialView.editTextFloat(newList)
                }
            }
        }
    }

    fun save() {
        if (!mIsEdited) {
            return
        }
        mProjectNodeDataLiveData.value?.apply {
            // Works on a copy of the node, and only that copy, with the duration and frame count
            // set below, goes into the project list.
            copy()?.apply data@{
                mProjectData?.apply project@{
                    // Linear search for the node's position by id. A result of -1 means the node
                    // is not in the project, and nothing is saved.
                    var index = -1
                    for (i in 0 until projectNodeDataList.size) {
                        val projectNodeData = projectNodeDataList[i]
                        if (TextUtils.equals(projectNodeData.id, this@data.id)) {
                            index = i
                            break
                        }
                    }
                    this@data.playSaveData.frameCount = 0
                    // Duration follows the trim window; for example, trimStart 0 and trimEnd 3000
                    // give 3000.
                    this@data.duration = this@data.playSaveData.trimEnd - this@data.playSaveData.trimStart
                    mPrefixLog.d("save duration:${this@data.duration}")

                    if (index != -1) {
                        // The thumbnail is a fixed 256 by 256 image without transform or
                        // watermark.
                        val thumbPathVideoParams = SimpleExportImageParams().apply {
                            setHeight(256)
                            setWidth(256)
                            setUseTransform(false)
                            setApplyWatermark(false)
                        }
                        val thumbPathParams = ThumbPathParams(this@data.iWork, 90, 0, 256, 256,
                                this@TextMaterialPresenter.videoParams, thumbPathVideoParams)

                        this@data.thumbUrl = AppThumbPathGenerator.generatePath(thumbPathParams)
                        projectNodeDataList[index] = this@data
                        // Transitions are applied to the whole project after the node is replaced
                        // and before the update is persisted, so the stored project includes them.
                        TransitionUtil.setTransition(this@project)
                        ProjectRepository.update(this@project)
                    }
                }
            }
        }
    }

    val floatTextColor: Int
        get() {
            // Black unless a first text entry exists, in which case that entry's color is
            // returned.
            var color = FrameworksApplication.getInstance().resources.getColor(R.color.black)
            mProjectNodeDataLiveData.value?.apply {
                playSaveData.floatTextDataList?.apply {
                    if (isEmpty()) {
                        return color
                    } else {
                        color = get(0).textColor
                    }
                }
            }
            return color
        }

    /**
     * 获取当前 text 的配置信息
     */
    val floatTextFont: TextFontData
        get() {
            // Defaults used when there is no text entry: centered gravity, no margin, the default
            // font and the default title size.
            val data = TextFontData(Gravity.CENTER, null,
                                    TextFontEnum.FONT_LEAGUE_GOTHIC_REGULAR,
                                    FrameworksApplication.getInstance().resources.getDimensionPixelOffset(R.dimen.editor_add_title_material_center_text_size),
                                    R.string.editor_text_font_text_center)

            mProjectNodeDataLiveData.value?.apply {
                playSaveData.floatTextDataList?.apply {
                    if (isEmpty()) {
                        return data
                    } else {
                        get(0).run {
                            // Mirrors the first entry's gravity, margin, font and size, while the
                            // label resource is always the centered one.
                            return TextFontData(gravity, margin, textFontEnum, textSize,
                                                R.string.editor_text_font_text_center)
                        }
                    }
                }
            }
            return data
        }

    /**
     * 获取媒体参数
     */
    val videoParams: IVideoParams?
        get() = if (mProjectNodeDataLiveData.value != null) EditorParamUtils.buildVideoParams(mProjectNodeDataLiveData.value!!) else null

    /**
     * 生成纯色图
     */
    fun changeProjectNodeDataFilePath(@ColorInt color: Int) {
        // Marked as edited before the picture exists. The node only switches to the new picture
        // once the background work finishes, so a save before then persists the previous
        // background.
        mIsEdited = true
        val changeProjectNodeData = ChangeProjectNodeData()
        val file = PictureGeneratorUtils.getSolidPictureFile(color)
        changeProjectNodeData.handle(file, color)
    }

    val projectNodeDataBgColor: Int
        get() {
            // Black when the node has no local file.
            var color = FrameworksApplication.getInstance().resources.getColor(R.color.black)
            mProjectNodeDataLiveData.value?.apply {
                if (localUrl.isEmpty()) {
                    return color
                }
                // The color is recovered by parsing the file name with .jpg removed; for example,
                // a file named 16711680.jpg yields 16711680. A name that is not a decimal integer
                // makes parseInt throw.
                color = Integer.parseInt(File(localUrl).name.replace(".jpg", ""))
            }
            return color
        }

    val titleText: String
        get() {
            mProjectNodeDataLiveData.value?.apply {
                playSaveData.floatTextDataList?.apply {
                    if (size != 0) {
                        return get(0).text
                    }
                }
            }
            return ""
        }

    private interface PresenterHandler {
        fun handle(file: File, @ColorInt color: Int)
    }

    inner class ChangeProjectNodeData : PresenterHandler {

        override fun handle(file: File, @ColorInt color: Int) {
            // The picture is written on the dedicated solid-picture thread and reused if a file
            // for that color already exists.
            ThreadManager.getCreateSolidPictureThread().execute {
                if (!file.exists()) {
                    PictureGeneratorUtils.createPicture(file, color)
                }
                mPrefixLog.e("handle file:${file.path} color:$color")

                // Switches back to the main executor because the LiveData value is read and set
                // there. If no node is loaded by then, the result is dropped.
                ThreadManager.getMainExecutor().execute {
                    mProjectNodeDataLiveData.value?.apply {
                        // Replaces the node's work with one built from the picture path while
                        // keeping its extra info, so playback and the thumbnail below use the
                        // solid image.
                        iWork = IWorkWrapper(WorkManager.getInstance().createByUrl("", file.path), extraInfoAsset, localExtraInfo)
                        localUrl = file.path

                        val thumbWidthPathVideoParams = SimpleExportImageParams().apply {
                            setHeight(256)
                            setWidth(256)
                            setUseTransform(false)
                            setApplyWatermark(false)
                        }
                        val thumbPathParams = ThumbPathParams(iWork, 90, 90, 256, 256, EditorParamUtils.buildVideoParams(this), thumbWidthPathVideoParams)
                        thumbUrl = AppThumbPathGenerator.generatePath(thumbPathParams)
                        // A new player helper resumed from the new work and the current play data,
                        // as in loadProjectNodeData.
                        mPlayerOperationHelper = PlayerOperationHelper()
                        mPlayerOperationHelper?.resumeSaveData(iWork, playSaveData)

                        mProjectNodeDataLiveData.value = this
                    }
                }
            }
        }
    }
}
