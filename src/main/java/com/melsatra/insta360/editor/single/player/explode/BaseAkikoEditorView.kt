/*
 * A base view for a player item that wires its toolbar buttons to abstract handlers and hides or
 * shows the more and share buttons. It also closes the hosting activity when a non-local work
 * loses its camera copy. play registers this view on editableWork as a data-change listener and
 * stop unregisters it, so the listener is held only while playing. The choice of buttons on bind
 * and the closing check both rest on isCurrentLocal, which is derived from loc. Global UI events
 * of type EVENT_WORK_VALID are routed to checkWorkValid.
 */
package com.melsatra.insta360.editor.single.player.explode

import android.content.Context
import android.view.View
import com.melsatra.insta360.editor.IEditorApi
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.data.BaseResourceEditor
import com.melsatra.insta360.editor.single.player.base.BaseEditorView
import com.melsatra.insta360.editor.single.player.base.BaseWorkListActivity
import com.melsatra.insta360.editor.single.player.base.viewPageListView.BaseItemView
import com.melsatra.insta360.editor.single.player.base.viewPageListView.BaseListAdapter
import com.melsatra.insta360.frameworks.event.WorkValidChangeEvent
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity

abstract class BaseAkikoEditorView
constructor(
    context: Context,
    orientation: BaseItemView.ORIENTATION,
    val loc: IEditorApi.WorkLocation
) : BaseEditorView(context, orientation), EditableWork.IConfigObserver{
    // Each button is looked up lazily on first access, so none may be read before the layout
    // holding these ids exists. Subclasses may override a button to point at another view.
    open val shareBtn: View by lazy { findViewById<View>(R.id.share_btn) }
    open val moreBtn: View by lazy { findViewById<View>(R.id.more_btn) }
    open val editCancelBtn: View by lazy { findViewById<View>(R.id.edit_cancel) }
    open val editConfirmBtn: View by lazy { findViewById<View>(R.id.edit_confirm) }
    open val backBtn: View by lazy { findViewById<View>(R.id.activity_back_btn) }

    abstract fun onCancelClicked()
    abstract fun onConfirmClicked()
    abstract fun onSettingClicked()
    abstract fun onShareClicked()


    override fun play() {
        super.play()
        editableWork.registerDataChangeListener(this)
    }

    override fun stop() {
        super.stop()
        editableWork.unRegisterDataChangeListener(this)
    }

    override fun onViewCreated() {
        super.onViewCreated()

        editCancelBtn.setOnClickListener { onCancelClicked() }
        editConfirmBtn.setOnClickListener{onConfirmClicked()}
        shareBtn.setOnClickListener { onShareClicked() }
        // Back only finishes the screen when the context is a FrameworksActivity; otherwise the
        // click does nothing.
        backBtn.setOnClickListener { (context as? FrameworksActivity)?.finish() }
        moreBtn.setOnClickListener { onSettingClicked() }
    }

    // isLocal is ignored, so local and camera works are wrapped the same way.
    override fun createEditableWork(work: IWork, isLocal: Boolean, editor: BaseResourceEditor): EditableWork {
        return EditableWork(work,editor)
    }

    // Only loc values other than LOCAL and CAMERA consult the work itself, and that branch throws
    // if work is null.
    override val isCurrentLocal get() = when (loc) {
        IEditorApi.WorkLocation.LOCAL -> true
        IEditorApi.WorkLocation.CAMERA -> false
        else -> work!!.containLocalWork()
    }

    override fun deleteThisWork() {
        singleHelper.deleteOneR()
    }



    // Returns true only for EVENT_WORK_VALID, marking it handled, and false for any other event.
    // The cast of event.data throws if that data is not a WorkValidChangeEvent.
    override fun onGlobalUIEvent(event: BaseListAdapter.UiEvent): Boolean {
        sLogger.fi("[onGlobalUIEvent] eventId=$event")
        when (event.event) {
            BaseWorkListActivity.EVENT_WORK_VALID -> {
                checkWorkValid(event.data as WorkValidChangeEvent)
                return true
            }
        }
        return false
    }

    private fun checkWorkValid(event: WorkValidChangeEvent) {
        // The log line calls work!!, so a null work throws here before any check runs.
        sLogger.fi("[checkWorkValid] eventId=" + event.eventId +
                " errorCode = " + event.errorCode+ ", work=" + event.work + ",curWork=" + work +
                ", containCameraWork=" + (work!!.containCameraWork())+" ")
        // The activity closes only when all of these hold: the current work is not local, eventId
        // is -111, errorCode is 0, the event's work equals the current one, and it no longer
        // contains a camera work.
        if (!isCurrentLocal) {
            if (event.eventId == -111) {
                if (event.errorCode == 0) {
                    val workEqual = (work == event.work)
                    sLogger.fi("[checkWorkValid] workEqual=$workEqual")
                    if (workEqual && !(event.work!!.containCameraWork())) {
                        sLogger.fi("[checkWorkValid] finish")
                        (context as? FrameworksActivity)?.showToast("camera unconnected,close!")
                        (context as? FrameworksActivity)?.finish()
                    }
                }
            }
        }
    }

    // first drives the more button and second the share button. For example, a local work that is
    // in the recycle bin gives (false, false) and both buttons are hidden; every other case shows
    // both.
    private fun getConfig() : Pair<Boolean,Boolean>{
        return if (isCurrentLocal){
            if (isCurrentRecycle){
                Pair(false,false)
            }else{
                Pair(true,true)
            }
        }else{
            Pair(true,true)
        }
    }

    override fun onBind(work: IWork) {
        super.onBind(work)
        val config = getConfig()
        // Both outcomes are assigned explicitly on every bind, so a button hidden for one work
        // does not stay hidden for the next.
        moreBtn.visibility = if (config.first) View.VISIBLE else View.GONE
        shareBtn.visibility = if (config.second) View.VISIBLE else View.GONE
    }

    companion object {

        val sLogger: Logger = Logger.getLogger("BaseAkikoEditorView")
    }
}
