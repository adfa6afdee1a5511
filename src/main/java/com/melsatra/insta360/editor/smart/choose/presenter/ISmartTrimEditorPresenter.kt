/*
 * Declares what a smart trim screen needs from its presenter. setData hands over a template proxy
 * and one of its node proxies. Getters expose that node's LiveData, video parameters, music
 * offset, trim start and duration, the aspect and ratio choices, and the player listeners, and an
 * index selects the current segment. Only the contract is given here, so call order and the
 * handling of missing data are left to each implementer.
 */
package com.melsatra.insta360.editor.smart.choose.presenter

import androidx.lifecycle.LiveData
import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.editor.smart.choose.view.ProjectNodeDataProxy
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint
import com.melsatra.insta360.frameworks.ui.player.listener.IBasePlayerViewListener
import com.melsatra.insta360.frameworks.ui.player.listener.IVideoPlayerViewListener
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgress
import com.melsatra.insta360.frameworks.ui.widget.SelectableWidget

/**
 * What the smart trim screen asks of its presenter: the node being trimmed, its window and ratio,
 * the player listeners and segment stepping.
 */
interface ISmartTrimEditorPresenter {
    /**
     * Both arguments are nullable, so implementers must cope with getting no project, no node, or
     * neither.
     */
    fun setData(projectDataProxy: ProjectDataProxy?, projectNodeDataProxy: ProjectNodeDataProxy?)
    fun getLiveData(): LiveData<ProjectNodeData>
    fun getVideoParams(): IVideoParams?
    fun getBgmOffset(): Long
    fun getScreeRatio(): ScreenRatio?
    fun getTipsText(): String
    fun getTrimStart(): Long
    fun getWork(): IWork?
    fun getAspectItem(): ArrayList<SelectableWidget.Item>
    fun getCurrentAspectItem(): SelectableWidget.Item
    fun getCurrentConstraint(): Constraint?
    fun getCurrentScreenRatio(): IntArray
    fun getCurrentRatio(): String
    fun setCurrentAspectItem(item: SelectableWidget.Item)
    fun getSaveProjectNodeData(): ProjectNodeData?
    fun getIBasePlayerViewListener(): IBasePlayerViewListener
    fun getIVideoPlayerViewListener(): IVideoPlayerViewListener
    fun getPlayerProgressBarListener(): PlayerProgress.IListener
    fun getTrimDuration(): Long
    fun getCurSegmentIndex(): Int
    fun setCurSegmentIndex(index: Int)
    fun preSegment()
    fun nextSegment()
}
