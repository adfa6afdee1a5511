/*
 * Builds the entries of an item editing panel: each companion method packs an entry type, a label
 * string, an icon and a click action into an EditEntry. The actions either forward to an optional
 * OnContentItemClickListener owned by the host screen, or post a DestroyPlayerEvent and then start
 * an editor activity with the project id and node id. Speed, duration, divide and trim first check
 * whether the project was created from a template, and show a tip dialog instead of opening the
 * editor. Subclasses decide which entries go in each of the four groups by implementing the
 * abstract getters, usually by calling these helpers.
 */
package com.melsatra.insta360.editor.fragment.factory

import android.app.Activity

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.fragment.part.EditEntry
import com.melsatra.insta360.editor.fragment.part.EditEntryType
import com.melsatra.insta360.editor.fragment.utils.pov.PovUtil
import com.melsatra.insta360.editor.fragment.utils.viewmode.WideIconViewModeUtil
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.editor.utils.kotlind.utils.isValid
import com.melsatra.insta360.editor.function.ItemActivityStarter
import com.melsatra.insta360.editor.function.divider.DividerEditorItemActivity
import com.melsatra.insta360.editor.function.duration.DurationEditorItemActivity
import com.melsatra.insta360.editor.function.filter.FilterEditorItemEditorActivity
import com.melsatra.insta360.editor.function.fit.FitEditorItemActivity
import com.melsatra.insta360.editor.function.freecapture.singlefish.SingleFishFreeCaptureActivity
import com.melsatra.insta360.editor.function.freecapture.FreeCaptureItemEditorActivity
import com.melsatra.insta360.editor.function.speed.SpeedItemEditorEditorActivity
import com.melsatra.insta360.editor.function.text.TextMaterialActivity
import com.melsatra.insta360.editor.function.text.VideoAddTextActivity
import com.melsatra.insta360.editor.function.trim.TrimEditorItemActivity
import com.melsatra.insta360.editor.function.volume.VolumeItemEditorActivity
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog

import org.greenrobot.eventbus.EventBus

/**
 * Concrete factories pass the POV support flag in at construction. This base class stores it but
 * never reads it, so how it shapes the POV group is up to subclasses.
 */
abstract class EditItemContentFactory(protected val mSupportPov: Boolean) {

    /**
     * These four lists are created empty with each factory instance and nothing in this class
     * fills them. A subclass that reuses one across calls has to clear it itself, or entries from
     * earlier calls will pile up.
     */
    protected val mEditContents: ArrayList<EditEntry> = ArrayList()
    protected val mPovContents: ArrayList<EditEntry> = ArrayList()
    protected val mGraphContents: ArrayList<EditEntry> = ArrayList()
    protected val mMediaContents: ArrayList<EditEntry> = ArrayList()

    /**
     * Callbacks for entries whose work the factory does not do itself, such as copy, delete and
     * the POV choices. Only onReplaceClick and onSlipClick have default bodies, so an implementer
     * must override the other eight.
     */
    interface OnContentItemClickListener {
        fun onFreeCaptureClick()
        fun onForwardFcClick()
        fun onCameraFcClick()
        fun onFrontClick()
        fun onBackClick()
        fun onWideItemClick()
        fun onCopyItemClick()
        fun onDeleteItemClick()
        // The default bodies are empty, so a listener that does not override these two makes the
        // replace and slip entries do nothing when tapped.
        fun onReplaceClick() {}
        fun onSlipClick() {}
    }

    /**
     * All four getters take the same inputs. The listener may be null; listener-backed entries
     * from the companion helpers then call it with a safe call and do nothing on click.
     */
    abstract fun getEditContents(activity: Activity, projectData: ProjectData, projectNodeData: ProjectNodeData,
                        listener : OnContentItemClickListener?): List<EditEntry>

    abstract fun getPovContents(activity: Activity, projectData: ProjectData, projectNodeData: ProjectNodeData,
                        listener : OnContentItemClickListener?): List<EditEntry>

    abstract fun getGraphContents(activity: Activity, projectData: ProjectData, projectNodeData: ProjectNodeData,
                            listener : OnContentItemClickListener?): List<EditEntry>

    abstract fun getMediaContents(activity: Activity, projectData: ProjectData, projectNodeData: ProjectNodeData,
                            listener : OnContentItemClickListener?): List<EditEntry>


    companion object {
        // The label and the fifth EditEntry argument both come from one flag. That flag is worked
        // out once, when the entry is built, so a later change to the node's free-capture state
        // only shows up after the entry is built again.
        fun getFreeCaptureEditEntry(projectNodeData: ProjectNodeData, listener : OnContentItemClickListener?): EditEntry {
            // Example: a custom free capture is applied but recordList fails isValid(), so bold is
            // false and the plain free-capture label is used. Both checks must pass to get the
            // tap-to-free-capture label.
            val bold = PovUtil.isApplyCustomFc(projectNodeData) && projectNodeData.playSaveData.recordList.isValid()
            return EditEntry(EditEntryType.FREE_CAPTURE,
                if (bold) R.string.editor_edit_item_edit_content_tap_to_freecapture
                else R.string.editor_edit_item_edit_content_free_capture, R.drawable.ic_player_freecapture_selector,
                false, bold) {
                listener?.onFreeCaptureClick()
            }
        }

        // The fifth argument comes from PovUtil when the entry is built, not when it is clicked.
        // The camera, front and back helpers below follow the same rule with their own PovUtil
        // check.
        fun getForwardDirEditEntry(projectNodeData: ProjectNodeData, listener : OnContentItemClickListener?): EditEntry {
            return EditEntry(EditEntryType.FORWARD_FC,
                R.string.editor_edit_item_edit_content_forward_fc,
                R.drawable.editor_edit_item_edit_content_forward_selector,
                false, PovUtil.isApplyForward(projectNodeData)) {
                listener?.onForwardFcClick()
            }
        }

        fun getCameraDirEditEntry(projectNodeData: ProjectNodeData, listener : OnContentItemClickListener?): EditEntry {
            return EditEntry(EditEntryType.CAMERA_FC,
                R.string.editor_edit_item_edit_content_camera_fc,
                R.drawable.editor_edit_item_edit_content_camera_selector,
                false, PovUtil.isApplyCamera(projectNodeData)) {
                listener?.onCameraFcClick()
            }
        }

        fun getFrontEditEntry(projectNodeData: ProjectNodeData, listener : OnContentItemClickListener?): EditEntry {
            return EditEntry(EditEntryType.FRONT,
                R.string.editor_edit_item_edit_content_front,
                R.drawable.editor_edit_item_edit_content_front_selector,
                false, PovUtil.isApplyFront(projectNodeData)) {
                listener?.onFrontClick()
            }
        }

        fun getBackEditEntry(projectNodeData: ProjectNodeData, listener : OnContentItemClickListener?): EditEntry {
            return EditEntry(EditEntryType.BACK,
                R.string.editor_edit_item_edit_content_back,
                R.drawable.editor_edit_item_edit_content_back_selector,
                false, PovUtil.isApplyBack(projectNodeData)) {
                listener?.onBackClick()
            }
        }

        // The icon is picked from the node's current view mode name when the entry is built.
        // Unlike the other POV entries, no boolean arguments are passed, so EditEntry's own
        // defaults apply.
        fun getWideEditEntry(projectNodeData: ProjectNodeData, listener : OnContentItemClickListener?): EditEntry {
            return EditEntry(EditEntryType.WIDE,
                R.string.editor_edit_item_edit_content_wide,
                WideIconViewModeUtil.getWideIcon(projectNodeData.playSaveData.viewModeName)) {
                listener?.onWideItemClick()
            }
        }

        fun getSpeedEditEntry(activity: Activity, projectData: ProjectData, projectNodeData: ProjectNodeData): EditEntry {
            return EditEntry(EditEntryType.SPEED,
                R.string.editor_edit_item_edit_content_speed,
                R.drawable.editor_edit_item_edit_content_speed_icon) {
                // isCreateByTemplate is read inside the click action, so the template check uses
                // the project's state at tap time. If it is true, no player event is posted and no
                // activity starts.
                if (projectData.isCreateByTemplate) {
                    showTemplateTipDialog(activity)
                } else {
                    // 去编辑前需要关闭player
                    sendDestroyPlayerEvent()
                    ItemActivityStarter.startActivityForResult(activity, SpeedItemEditorEditorActivity::class.java, projectData.id, projectNodeData.id)
                }
            }
        }

        // Every helper that opens an editor activity calls this right before
        // startActivityForResult. It is public so other callers can send the same event before
        // they leave the player screen.
        fun sendDestroyPlayerEvent() {
            EventBus.getDefault().post(DestroyPlayerEvent())
        }

        // Produces the same TEXT type, label and icon as getSubTitleTextEditEntry. The two differ
        // only in the activity they open (VideoAddTextActivity here, TextMaterialActivity there),
        // so callers pick the flow by which helper they call.
        fun getTextEditEntry(activity: Activity, projectDataId: Long, projectNodeDataId: String): EditEntry {
            return EditEntry(EditEntryType.TEXT,
                R.string.editor_edit_item_edit_content_add_text,
                R.drawable.editor_edit_item_edit_content_add_text_icon) {
                // 去编辑前需要关闭player
                sendDestroyPlayerEvent()
                ItemActivityStarter.startActivityForResult(activity, VideoAddTextActivity::class.java, projectDataId, projectNodeDataId)
            }
        }

        fun getSubTitleTextEditEntry(activity: Activity, projectDataId: Long, projectNodeDataId: String): EditEntry {
            return EditEntry(EditEntryType.TEXT,
                R.string.editor_edit_item_edit_content_add_text,
                R.drawable.editor_edit_item_edit_content_add_text_icon) {
                // 去编辑前需要关闭player
                sendDestroyPlayerEvent()
                ItemActivityStarter.startActivityForResult(activity, TextMaterialActivity::class.java, projectDataId, projectNodeDataId)
            }
        }

        // Takes only ids, not ProjectData, so volume editing opens even for template-created
        // projects.
        fun getVolumeEditEntry(activity: Activity, projectDataId: Long, projectNodeDataId: String): EditEntry {
            return EditEntry(EditEntryType.VOLUME,
                R.string.editor_edit_item_edit_content_volume,
                R.drawable.editor_edit_item_edit_content_volume_icon) {
                // 去编辑前需要关闭player
                sendDestroyPlayerEvent()
                ItemActivityStarter.startActivityForResult(activity, VolumeItemEditorActivity::class.java, projectDataId, projectNodeDataId)
            }
        }

        fun getDurationEditEntry(activity: Activity, projectData: ProjectData, projectNodeData: ProjectNodeData): EditEntry {
            return EditEntry(EditEntryType.DURATION,
                R.string.editor_edit_item_edit_content_duration,
                R.drawable.editor_edit_item_edit_content_duration_icon) {
                // This is the same template guard as speed. It is checked at click time, and a
                // template project gets the tip dialog instead of the duration editor.
                if (projectData.isCreateByTemplate) {
                    showTemplateTipDialog(activity)
                } else {
                    // 去编辑前需要关闭player
                    sendDestroyPlayerEvent()
                    ItemActivityStarter.startActivityForResult(activity, DurationEditorItemActivity::class.java,
                        projectData.id, projectNodeData.id)
                }
            }
        }


        // The filter editor opens without a template check, because this helper only gets the two
        // ids.
        fun getFilterEditEntry(activity: Activity, projectDataId: Long, projectNodeDataId: String): EditEntry {
            return EditEntry(EditEntryType.FILTER,
                R.string.editor_edit_item_graph_content_filter,
                R.drawable.editor_edit_item_graph_content_filter_icon) {
                // 去编辑前需要关闭player
                sendDestroyPlayerEvent()
                ItemActivityStarter.startActivityForResult(activity, FilterEditorItemEditorActivity::class.java, projectDataId, projectNodeDataId)
            }
        }

        // Gets no ids; copying the node is left entirely to the listener.
        fun getCopyEditEntry(listener : OnContentItemClickListener?): EditEntry {
            return EditEntry(EditEntryType.COPY,
                R.string.editor_edit_item_media_content_copy,
                R.drawable.editor_edit_item_media_content_copy_icon) {
                listener?.onCopyItemClick()
            }
        }

        fun getDivideEditEntry(activity: Activity, projectData: ProjectData, projectNodeData: ProjectNodeData): EditEntry {
            return EditEntry(EditEntryType.DIVIDE,
                R.string.editor_edit_item_media_content_divide,
                R.drawable.editor_edit_item_media_content_divide_icon) {
                // A template project gets the tip dialog here too, so dividing is never started
                // for a project created from a template.
                if (projectData.isCreateByTemplate) {
                    showTemplateTipDialog(activity)
                } else {
                    // 去编辑前需要关闭player
                    sendDestroyPlayerEvent()
                    ItemActivityStarter.startActivityForResult(activity, DividerEditorItemActivity::class.java, projectData.id, projectNodeData.id)
                }
            }
        }

        // The fourth argument is true only when the project holds more than one node. For example,
        // a list of size 1 gives false and a list of size 3 gives true. The size is read when the
        // entry is built, not when it is clicked.
        fun getDeleteEditEntry(projectData: ProjectData, listener : OnContentItemClickListener?): EditEntry {
            return EditEntry(EditEntryType.DELETE,
                R.string.editor_edit_item_media_content_delete,
                R.drawable.editor_edit_item_media_content_delete_icon,
                projectData.projectNodeDataList.size > 1) {
                listener?.onDeleteItemClick()
            }
        }

        fun getTrimEditEntry(activity: Activity, projectData: ProjectData, projectNodeData: ProjectNodeData): EditEntry {
            return EditEntry(EditEntryType.TRIM,
                R.string.editor_edit_item_media_content_trim,
                R.drawable.editor_edit_item_media_content_trim_icon) {
                // This is the same template guard as speed, duration and divide, so trimming is
                // blocked for template projects.
                if (projectData.isCreateByTemplate) {
                    showTemplateTipDialog(activity)
                } else {
                    // 去编辑前需要关闭player
                    sendDestroyPlayerEvent()
                    ItemActivityStarter.startActivityForResult(activity, TrimEditorItemActivity::class.java,
                        projectData.id, projectNodeData.id)
                }
            }
        }

        // Opens the fit editor directly with the given ids, with no template check.
        fun getFitEditEntry(activity: Activity, projectDataId: Long, projectNodeDataId: String): EditEntry {
            return EditEntry(EditEntryType.FIT,
                R.string.editor_edit_item_media_content_fit,
                R.drawable.editor_edit_item_media_content_adapter_icon) {
                // 去编辑前需要关闭player
                sendDestroyPlayerEvent()
                ItemActivityStarter.startActivityForResult(activity, FitEditorItemActivity::class.java, projectDataId, projectNodeDataId)
            }
        }

        // The activity and ids are passed in but not used. The tap only reaches onSlipClick, and
        // that does nothing unless the listener overrides it.
        fun getSlipEditEntry(activity: Activity, projectDataId: Long, projectNodeDataId: String,
                             listener : OnContentItemClickListener?): EditEntry {
            return EditEntry(EditEntryType.SLIP,
                R.string.editor_edit_item_media_content_flip,
                R.drawable.editor_edit_item_media_content_slip_icon) {
                listener?.onSlipClick()
            }
        }

        // Like slip, the tap reaches only onReplaceClick, which has an empty default body in the
        // listener interface.
        fun getReplaceEditEntry(activity: Activity, projectDataId: Long, projectNodeDataId: String,
                                listener : OnContentItemClickListener?): EditEntry {
            return EditEntry(EditEntryType.REPLACE,
                R.string.editor_edit_item_media_content_replace,
                R.drawable.editor_edit_item_media_content_replace_icon) {
                listener?.onReplaceClick()
            }
        }

        fun getAdjustEditEntry(activity: Activity, projectDataId: Long, projectNodeDataId: String): EditEntry {
            return EditEntry(EditEntryType.ADJUST,
                R.string.editor_edit_item_media_content_adjust,
                R.drawable.editor_edit_item_media_content_adjust_icon) {
            }
        }

        // getReFrameEntry and getReFrameEntry2 build the same REFRAME type, label and icon. They
        // differ only in the target activity: SingleFishFreeCaptureActivity here,
        // FreeCaptureItemEditorActivity in the second.
        fun getReFrameEntry(activity: Activity, projectDataId: Long, projectNodeDataId: String): EditEntry {
            return EditEntry(EditEntryType.REFRAME,
                R.string.editor_edit_item_edit_content_reframe,
                R.drawable.editor_edit_item_media_content_reframe_icon) {
                // 去编辑前需要关闭player
                sendDestroyPlayerEvent()
                ItemActivityStarter.startActivityForResult(activity, SingleFishFreeCaptureActivity::class.java, projectDataId, projectNodeDataId)
            }
        }

        fun getReFrameEntry2(activity: Activity, projectDataId: Long, projectNodeDataId: String): EditEntry {
            return EditEntry(EditEntryType.REFRAME,
                R.string.editor_edit_item_edit_content_reframe,
                R.drawable.editor_edit_item_media_content_reframe_icon) {
                // 去编辑前需要关闭player
                sendDestroyPlayerEvent()
                ItemActivityStarter.startActivityForResult(activity, FreeCaptureItemEditorActivity::class.java, projectDataId, projectNodeDataId)
            }
        }

        // Shows a one-button notice with a title, a description and a primary button. The
        // secondary and cancel buttons are hidden. Nothing in the project is changed.
        private fun showTemplateTipDialog(activity: Activity?) {
            // The dialog object is kept in a local variable so the button listener below can
            // capture it and dismiss it.
            val builder = ConfirmDialog()
            builder.setTitle(FrameworksStringUtils.getInstance().getString(R.string.template_not_change_tip))
                .setDescriptionVisible(true)
                .setDescription(FrameworksStringUtils.getInstance().getString(R.string.template_not_change_tip_descrition))
                .setPrimaryBtnVisible(true)
                .setSecondaryBtnVisible(false)
                .setCancelBtnVisible(false)
                .setBtnPrimaryBg(IConfirmDialog.BtnBgStyle.GradientYellow)
                .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string.sure))
                .setConfirmDialogButtonClickListener(object : IConfirmDialog.ConfirmDialogButtonClickListener {
                    override fun onBtnPrimaryClicked() {
                        // The primary button is the only visible button, so this call is how the
                        // user closes the notice.
                        builder.dismiss()
                    }

                    override fun onBtnSecondaryClicked() {
                    }
                })
            // The cast requires the activity to be a FrameworksActivity, because that is where the
            // fragment manager comes from. A null activity or any other Activity type makes the
            // cast throw, and no dialog is shown.
            builder.show((activity as FrameworksActivity).supportFragmentManager, "showTemplateTipDialog")
        }

    }
}
