/*
 * Base view for one display state of the explode editor: a FrameLayout that AkikoExplodeEditorView
 * drives through abstract lifecycle, full-screen, setting and click hooks. onBind stores the work
 * in a lateinit field, so it must run before getOperationItems or canLandScape read it. show and
 * hide set isShow before calling onCurrent or onHide. The operation list depends on the host
 * view's local and recycle flags and on the work's file type.
 */
package com.melsatra.insta360.editor.single.player.explode.playstate

import android.content.Context
import android.content.Intent
import android.widget.FrameLayout
import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.Ratio
import com.melsatra.insta360.editor.single.player.base.ADJUST_CONSTRAINT
import com.melsatra.insta360.editor.single.player.base.DELETE
import com.melsatra.insta360.editor.single.player.base.DOWNLOAD
import com.melsatra.insta360.editor.single.player.base.RECOVER
import com.melsatra.insta360.editor.single.player.base.STAR
import com.melsatra.insta360.editor.single.player.base.VIEW_MODE
import com.melsatra.insta360.editor.single.player.base.viewPageListView.BaseListAdapter
import com.melsatra.insta360.editor.single.player.explode.AkikoExplodeEditorView
import com.melsatra.insta360.editor.single.player.setting.SettingItem
import com.melsatra.insta360.frameworks.model.FileType
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint

abstract class BasePlayerState(context: Context, val akikoView: AkikoExplodeEditorView) : FrameLayout(context, null) {

    abstract fun initView()

    lateinit var eWork : EditableWork
    /**
     * show and hide set this before the subclass hook runs, so onCurrent and onHide already see
     * the new value.
     */
    var isShow = false
    
    abstract fun onViewCreated()

    abstract fun onEnterFullScreen(screenRatio: Ratio, borderConstraint: Constraint?)

    abstract fun onExitFullScreen()

    abstract fun getSettingItems(): MutableList<SettingItem>

    abstract fun onCurrent()

    abstract fun onHide()

    abstract fun release()


    open fun onBind(eWork: EditableWork) {
        this.eWork = eWork
    }
    
    fun show() {
        isShow = true
        onCurrent()
    }

    fun hide() {
        isShow = false
        onHide()
    }
    
    open fun getOperationItems() : List<Int> {
        // A remote fisheye work yields DOWNLOAD, STAR, VIEW_MODE, ADJUST_CONSTRAINT, DELETE; a
        // local recycled fisheye work yields DELETE, ADJUST_CONSTRAINT, RECOVER, since the insert
        // goes before whatever item is last.
        return if (akikoView.isCurrentLocal) {
            if (akikoView.isCurrentRecycle) {
                arrayListOf(DELETE, RECOVER)
            } else {
                arrayListOf(STAR, VIEW_MODE, DELETE)
            }
        } else {
            arrayListOf(DOWNLOAD, STAR, VIEW_MODE, DELETE)
        }.apply {
            // fisheye works get one more item before the last one
            if (eWork.fileType == FileType.FISH_EYE) {
                add(size - 1, ADJUST_CONSTRAINT)
            }
        }
    }

    fun canLandScape(): Boolean {
        // Only 16:9 and 4:3 works allow landscape; the ratio is compared by equals against new
        // Ratio instances.
        return (eWork.ratio == Ratio(16, 9) || eWork.ratio == Ratio(4, 3))
    }

    open fun prepareChangeOrientation(toOrientation: Int) : Boolean {
        return true
    }

    open fun onGlobalUIEvent(uiEvent: BaseListAdapter.UiEvent): Boolean {
        return false
    }

    abstract fun onScreenShootClick()

    abstract fun onShowSetting()

    abstract fun onConfirmClicked()

    abstract fun onCancelClicked()

    abstract fun onShareClicked()

    abstract override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    abstract fun destroyResource()

    abstract fun onActivityResume()

    abstract fun onActivityStop()


    companion object {
        // The sum evaluates to 144f.
        const val PLAYER_MARGIN_BOTTOM = 80 + 64f

        const val PLAYER_MARGIN_TOP = 64f

        const val EXPLODE_REQUEST_CODE = 17
    }
}
