/*
 * RecyclerView adapter that shows one square thumbnail for each URL of the current work. The item
 * count comes from work.urls. Each bind builds image params from the work's unedited save data,
 * picks the photo by its index, and builds 256x256 export params. Glide loads both params through
 * SimpleGlideExportable. The item at selectPosition gets a 3dp border, and taps go to
 * onItemClickListener with the adapter position. Callers must set work before rows are bound.
 * Changing selectPosition does not refresh rows by itself.
 */
package com.melsatra.insta360.editor.single.player.explode

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.AdapterView

import androidx.recyclerview.widget.RecyclerView

import com.melsatra.graphicpath.render.engine.Transform
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.single.player.newPlayer.RecordUtils
import com.melsatra.insta360.editor.single.utils.EditorParamUtils
import com.melsatra.insta360.editor.single.utils.EditorPathUtils
import com.melsatra.insta360.editor.widget.RoundImageView
import com.melsatra.insta360.frameworks.export.ThumbnailNameUtils
import com.melsatra.insta360.frameworks.export.glide.SimpleGlideExportable
import com.melsatra.insta360.frameworks.export.task.single.params.image.SimpleExportImageParams
import com.melsatra.insta360.frameworks.model.FileType
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.ui.player.image.SimpleImageParams
import com.melsatra.insta360.frameworks.util.FovDistanceUtils
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils
import com.bumptech.glide.Glide

class PhotoListThumbnailAdapter : RecyclerView.Adapter<PhotoListThumbnailAdapter.VH>() {

    var work: IWork? = null
    /**
     * Compared against each bound position, so the default 0 puts the border on the first item.
     */
    var selectPosition = 0
    var onItemClickListener: AdapterView.OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val imageView = LayoutInflater.from(parent.context).inflate(R.layout.editor_photo_thumbnail, parent, false) as RoundImageView
        return VH(imageView)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(position, position == selectPosition)
    }

    override fun getItemCount(): Int {
        // A null work or null url list yields an empty list.
        return work?.urls?.size ?: 0
    }

    inner class VH(val imageView: RoundImageView) : RecyclerView.ViewHolder(imageView) {
        init {
            imageView.setOnClickListener {
                // Parent is passed as null and id as 0, so only the view and position carry
                // meaning for listeners.
                onItemClickListener?.onItemClick(null, it, adapterPosition, 0)
            }
        }

        fun bind(position: Int, selected: Boolean) {
            imageView.setBorderWidth(if (selected) FrameworksSystemUtils.dp2px(3f) else 0)
            // Params start from save data with no edits, passed through RecordUtils.resumeRecord,
            // then the cast lets the photo index be set.
            var mediaParams = EditorParamUtils.buildImageParams(work, RecordUtils.resumeRecord(work!!, EditorParamUtils.createPlayerSaveDataWithoutAnyEdit(work)))
            (mediaParams as SimpleImageParams).setIndex(position)
            val exportParams = getThumbnailExportParams(work!!)
            // The name is derived from both media and export params, so each index and size
            // combination maps to its own thumbnail file.
            val thumbName = ThumbnailNameUtils.getMediaParamsThumbnailName(mediaParams, exportParams)
            exportParams.path = EditorPathUtils.getIntervalThumbPath(work, thumbName)
            // Glide decodes through the exportable, which uses the path set just above.
            Glide.with(imageView.context).load(SimpleGlideExportable(mediaParams, exportParams)).into(imageView)
        }

        fun getThumbnailExportParams(work: IWork): SimpleExportImageParams {
            return SimpleExportImageParams().apply {
                width = 256
                height = 256
                setApplyWatermark(false)
                // apply transform
                if (work.fileType == FileType.VR360) {
                    val angle = Math.toRadians(42.0).toFloat()
                    transform = Transform(0f, 0f, FovDistanceUtils.convertRajawaliDistanceToBmgDistance(800f), angle)
                }
            }
        }
    }
}
