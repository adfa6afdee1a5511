/*
 * Wires up the player's delete, recover, download and exit-edit actions for a single work, plus
 * haptic feedback and toasts. setContext must run before any action that reads work, and
 * setListener supplies the callbacks the flows fire. A typical delete flow goes from a
 * confirmation dialog, through a project-usage check for local non-recycle works, to the
 * repository call, and then to the remove callbacks. Camera deletion instead hands off to a worker
 * thread and signals through beforeDeleteFile and afterDeleteFile.
 */
package com.melsatra.insta360.editor.single.player.base

import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.os.VibrationEffect
import android.os.Vibrator
import com.melsatra.insta360.editor.Editor
import com.melsatra.insta360.editor.IEditorDependency
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.data.DefaultResourceEditor
import com.melsatra.insta360.editor.single.statistic.player.newplayer.umengAnalytics.NewPlayerUmengAnalytics
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.download.IWorkDownloadDelegate
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.repository.IWorkRepository
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast

class SingleEditorHelper(val context: Context) {
    companion object {
        val sLogger: Logger = Logger.getLogger("SingleEditorHelper")
    }

    /**
     * Fired before any repository removal in the delete flows, but not by onRecoverClicked.
     */
    var beforeRemove: (() -> Unit)? = null
    /**
     * Fired after a successful local removal or a recovery; the camera delete path never fires it.
     */
    var removeListener: (() -> Unit)? = null
    var beforeDeleteFile: (() -> Unit)? = null
    var afterDeleteFile: (() -> Unit)? = null
    /**
     * Reading this before setContext throws UninitializedPropertyAccessException, and every action
     * method reads it.
     */
    lateinit var work: IWork
    /**
     * Chooses between the local-file branches and the camera branches in both delete methods.
     */
    var isLocal: Boolean = false
    /**
     * Only onDeleteClicked reads this, and only in its local branch.
     */
    var isRecycle: Boolean = false

    fun setContext(work: IWork, isLocal: Boolean, isRecycle: Boolean) {
        this.work = work
        this.isLocal = isLocal
        this.isRecycle = isRecycle
    }

    fun setListener(
        beforeRemove: () -> Unit,
        afterRemove: () -> Unit,
        beforeDeleteFile: () -> Unit,
        afterDeleteFile: () -> Unit,
    ) {
        this.beforeRemove = beforeRemove
        // The afterRemove argument is stored under the name removeListener.
        this.removeListener = afterRemove
        this.beforeDeleteFile = beforeDeleteFile
        this.afterDeleteFile = afterDeleteFile
    }

    /**
     * The default amplitude of -1 equals VibrationEffect.DEFAULT_AMPLITUDE. Before API 26 the
     * amplitude is ignored. createOneShot throws if secMill is not positive or the amplitude is
     * outside 1..255 and not the default.
     */
    fun vibrate(secMill: Long, amplitude: Int = -1) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val vib = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            vib.vibrate(VibrationEffect.createOneShot(secMill, amplitude))
        } else {
            val vib = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            vib.vibrate(secMill)
        }
    }

    /**
     * The toast shows only when the context is a FrameworksActivity, but the recycle-bin entry is
     * removed either way and removeListener still fires.
     */
    fun onRecoverClicked() {
        (context as? FrameworksActivity)?.run {
            showToast(
                InstaToast().setType(InstaToast.Type.Success).setInfoText(R.string.recover_successful)
            )
        }
        IWorkRepository.removeRecycleBinWorkList(arrayListOf(work))
        removeListener?.invoke()
    }

    /**
     * Usage is reported through a callback. Only an empty or null result lets removal proceed, in
     * the order beforeRemove, remove, action, removeListener. Any usage shows an error toast and
     * leaves the work untouched.
     */
    private fun deleteWithCheckProjectRef(remove: (IWork) -> Unit, action: () -> Unit) {
        val removeList: ArrayList<IWork> = ArrayList()
        removeList.add(work)
        Editor.getInstance().dependency.queryWorksInProject(removeList, object : IEditorDependency.IWorksInProjectCallback {
            override fun isUsedInProject(usedWorkList: List<IWork?>?) {
                if (usedWorkList.isNullOrEmpty()) {
                    beforeRemove?.invoke()
                    remove(work)
                    action()
                    removeListener?.invoke()
                } else {
                    toast(R.string.cannot_remove_project_ref, InstaToast.Type.Error)
                }
            }
        })
    }

    /**
     * For local works this always deletes permanently after the project check, whatever isRecycle
     * is. For camera works it matches the camera branch of onDeleteClicked.
     */
    fun deleteOneR() {
        if (isLocal) {
            val dialogText: String =
                FrameworksStringUtils.getInstance().getString(R.string.delete_files_confirm_tips, "1")
            showDeleteConfirmDialog(dialogText, "DIALOG_DELETE_TAG", {
                deleteWithCheckProjectRef({ work ->
                    IWorkRepository.deleteWorkList(arrayListOf(work), true, false, null)
                }, {

                })
            }, {

            })
        } else {
            val dialogText: String =
                FrameworksStringUtils.getInstance().getString(R.string.delete_files_confirm_tips_camera, "1")
            showDeleteConfirmDialog(
                dialogText, "dialog_delete_tag",
                accept = {
                    beforeRemove?.invoke()
                    IWorkDownloadDelegate.getInstance().removeDownloadWork(work)
                    deleteFromCamera()
                },
                reject = {

                }
            )
        }

    }

    /**
     * Local works take one of three paths. In the recycle bin they are deleted permanently with no
     * project check. Otherwise they are moved to the recycle bin after the project check, with a
     * dialog only when confirmWhenDeleteLocal is true.
     */
    fun onDeleteClicked(confirmWhenDeleteLocal: Boolean) {
        if (isLocal) {
            if (isRecycle) {
                //在回收站
                val dialogText: String =
                    FrameworksStringUtils.getInstance().getString(R.string.delete_files_confirm_tips, "1")
                // This path skips deleteWithCheckProjectRef, so it calls beforeRemove and
                // removeListener itself.
                showDeleteConfirmDialog(dialogText, "DIALOG_DELETE_TAG", {
                    beforeRemove?.invoke()
                    IWorkRepository.deleteWorkList(arrayListOf(work), true, false, null)
                    removeListener?.invoke()
                }, {

                })
            } else {
                if (confirmWhenDeleteLocal) {
                    val dialogText: String =
                        FrameworksStringUtils.getInstance().getString(R.string.delete_files_confirm_tips, "1")
                    showDeleteConfirmDialog(dialogText, "DIALOG_DELETE_TAG", {
                        deleteWithCheckProjectRef({ work ->
                            // 移动到回收站，而不是删除
                            IWorkRepository.recycleBinWorkList(arrayListOf(work))
                        }, {
                            // The action runs only after recycleBinWorkList, so the success toast
                            // appears only when the project check passed.
                            toast(R.string.move_to_recycle_bin, InstaToast.Type.Success)
                        })
                    }, {

                    })
                } else {
                    deleteWithCheckProjectRef({ work ->
                        // 移动到回收站，而不是删除
                        IWorkRepository.recycleBinWorkList(arrayListOf(work))
                    }, {
                        toast(R.string.move_to_recycle_bin, InstaToast.Type.Success)
                    })
                }
            }
        } else {
            val dialogText: String =
                FrameworksStringUtils.getInstance().getString(R.string.delete_files_confirm_tips_camera, "1")
            // The download is cancelled before the camera deletion starts, so no download of the
            // work can continue afterwards.
            showDeleteConfirmDialog(
                dialogText, "dialog_delete_tag",
                accept = {
                    beforeRemove?.invoke()
                    IWorkDownloadDelegate.getInstance().removeDownloadWork(work)
                    deleteFromCamera()
                },
                reject = {

                }
            )
        }
    }

    /**
     * beforeDeleteFile runs on the caller's thread. The deletion and afterDeleteFile run on a new
     * thread, so afterDeleteFile callers must switch threads themselves before touching UI.
     */
    fun deleteFromCamera() {
        beforeDeleteFile?.invoke()
        Thread {
            //等待1000ms，让destroy执行完毕。
            val start: Long = SystemClock.uptimeMillis()
            // With start taken just before, elapsed is about 0, so the sleep lasts close to 1000
            // ms.
            val elapsed: Long = SystemClock.uptimeMillis() - start
            if (elapsed < 1000) {
                sLogger.d("destroy time < 1000ms, wait for player reset")

                try {
                    // An interruption is swallowed, and the deletion still proceeds.
                    Thread.sleep(1000 - elapsed)
                } catch (e: Exception) {
                }
            }
            IWorkRepository.deleteWorkList(arrayListOf(work), false, true, null)
            afterDeleteFile?.invoke()
        }.start()
    }

    fun showDeleteConfirmDialog(
        title: String,
        tag: String,
        accept: () -> Unit,
        reject: () -> Unit,
    ) {
        // The analytics event is recorded as "confirm" or "cancel" before the matching callback
        // runs.
        val dialog = ConfirmDialog()
            .setIcon(R.drawable.ic_delete_file)
            .setTitle(title)
            .setCheckBoxVisible(false)
            .setBtnPrimaryText(R.string.delete)
            .setPrimaryBtnVisible(true)
            .setButtonSecondary(R.string.cancel)
            .setSecondaryBtnVisible(true)
            .setConfirmDialogButtonClickListener(object : IConfirmDialog.ConfirmDialogButtonClickListener {
                override fun onBtnPrimaryClicked() {
                    NewPlayerUmengAnalytics.PlaybackVideo_DeleteVideo("confirm")

                    accept()
                }

                override fun onBtnSecondaryClicked() {
                    NewPlayerUmengAnalytics.PlaybackVideo_DeleteVideo("cancel")
                    reject()
                }
            })
        // This is a hard cast, so any context that is not a FrameworksActivity throws
        // ClassCastException. The tag names the dialog fragment.
        dialog.show((context as FrameworksActivity).supportFragmentManager, tag)
    }

    /**
     * 退出编辑时的弹框
     */
    fun showCloseEditDialogIfNeeded(
        tag: String,
        accept: () -> Unit,
        reject: () -> Unit
    ) {
        // The primary button maps to accept and the secondary to reject. Nothing is checked first
        // and no analytics are sent, and the same hard cast to FrameworksActivity applies.
        val dialog = ConfirmDialog()
            .setTitle(FrameworksStringUtils.getInstance().getString(R.string.exit_edit))
            .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string.sure))
            .setButtonSecondary(FrameworksStringUtils.getInstance().getString(R.string.cancel))
            .setConfirmDialogButtonClickListener(object : IConfirmDialog.ConfirmDialogButtonClickListener {
                override fun onBtnPrimaryClicked() {
                    accept()
                }

                override fun onBtnSecondaryClicked() {
                    reject()
                }
            })
        dialog.show((context as FrameworksActivity).supportFragmentManager, tag)
    }




    fun downloadFromCamera() {
        var isClipped = false
        val editableWork = EditableWork(work, DefaultResourceEditor())
        val startTimeMs = editableWork.curTrimSection.start
        val endTimeMs = editableWork.curTrimSection.end
        // A work counts as clipped when the trim starts after 0 or ends before the full length.
        // For example, with durationInMs 10000, a trim of 0..10000 is not clipped, 2000..10000 is
        // clipped, and 0..8000 is clipped unless extraDurationInMs is 8000.
        if ((endTimeMs != editableWork.durationInMs && endTimeMs != editableWork.extraDurationInMs) || startTimeMs > 0L) {
            isClipped = true
        }

        // With a local copy present, a recycle-bin copy is cleared and deleted so the download
        // goes ahead. Otherwise the download is refused unless trim download is supported and the
        // work is clipped.
        if (editableWork.containLocalWork()) {
            // 判断此work是否在回收站，如果是，那就清空回收站的此work的信息，转而下载
            if (IWorkRepository.isWorkRecycleBin(work)) {
                arrayListOf(work).let {
                    IWorkRepository.removeRecycleBinWorkList(it)
                    IWorkRepository.deleteWorkList(it, true, false, null)
                }
            } else {
                if (!Editor.getInstance().dependency.isSupportTrimDownload()) {
                    toast(R.string.has_been_downloaded, InstaToast.Type.Info)
                    return
                } else if (!isClipped) {
                    toast(R.string.has_been_downloaded, InstaToast.Type.Info)
                    return
                }
            }
        }
        toast(R.string.downloading, InstaToast.Type.Info)
        // A clipped range is requested only when trim download is supported. In every other case
        // -1, -1 is passed instead of the trim bounds.
        if (Editor.getInstance().dependency.isSupportTrimDownload() && isClipped) {
            Editor.getInstance().dependency.addDownloadWork(work, startTimeMs, endTimeMs)
        } else {
            Editor.getInstance().dependency.addDownloadWork(work, -1L, -1L)
        }
    }



    /**
     * Like the other two overloads, this does nothing when the context is not a
     * FrameworksActivity.
     */
    fun toast(id: Int, type: InstaToast.Type = InstaToast.Type.Info) {
        (context as? FrameworksActivity)?.run {
            showToast(
                InstaToast().setType(type).setInfoText(id)
            )
        }
    }

    /**
     * Attaches the error code to the toast alongside the text.
     */
    fun toast(str: String, errorCode: Int, type: InstaToast.Type) {
        (context as? FrameworksActivity)?.run {
            showToast(
                InstaToast().setType(type).setInfoText(str).setErrorCode(errorCode)
            )
        }
    }

    fun toast(str: String, type: InstaToast.Type = InstaToast.Type.Info) {
        (context as? FrameworksActivity)?.run {
            showToast(
                InstaToast().setType(type).setInfoText(str)
            )
        }
    }
}
