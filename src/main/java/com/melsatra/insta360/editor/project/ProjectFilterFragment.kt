/*
 * Runs the filter editing screen. Inflation hands the player, progress bar and play button to the
 * base class through the overridden properties. Binding connects the filter and beauty widget to
 * the bound work. Confirm commits the work's pending edits with batchSave and then finishes, while
 * cancel only goes through the activity's back handling. Whether anything changed is read from the
 * work's filter dirty flag.
 */
package com.melsatra.insta360.editor.project

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.IFilterModel
import com.melsatra.insta360.editor.widget.FilterBeautyView
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgressBar

/**
 * 功能描述：滤镜
 */
class ProjectFilterFragment : BaseProjectEditFragment() {

    override lateinit var playerView: VideoPlayerView
    override lateinit var progressBar: PlayerProgressBar
    override lateinit var mPlayResumeView: View
    private lateinit var filterView: FilterBeautyView

    override fun inflateAndFindViews(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.editor_fragment_filter_item_editor, container, false).apply {
            progressBar = findViewById(R.id.play_pb)
            playerView = findViewById(R.id.player)
            mPlayResumeView = findViewById(R.id.play_iv)
            findViewById<View>(R.id.cancel_iv).setOnClickListener { activity?.onBackPressed() }
            // Save runs before finish so the batch is committed while the work is still bound.
            findViewById<View>(R.id.confirm_iv).setOnClickListener {
                save()
                finish()
            }
            filterView = findViewById(R.id.editor_edit_item_filter_beauty_view)
        }
    }

    override fun isAnythingEdited(): Boolean {
        // With no work bound, eWork is null and the screen reports no edits.
        return eWork?.edit()?.isFilterDirty() ?: false
    }

    override fun onBind(eWork: EditableWork) {
        super.onBind(eWork)
        // The unchecked cast throws ClassCastException if the work is not an IFilterModel.
        // filterView is lateinit, so this also needs inflateAndFindViews to have run first.
        filterView.bindFilterModel(eWork as IFilterModel)
    }

    override fun abandon() {
        // Drops every pending edit in the current batch, not only filter changes.
        eWork?.edit()?.batchAbandon()
    }

    override fun save() {
        eWork?.edit()?.batchSave()
    }

}
