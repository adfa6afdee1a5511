/*
 * A vertical list for choosing background music: a header row offers "none" and a local file,
 * followed by one row per category whose gallery shows that category's tracks. Assigning
 * bgmResolver runs fetchAll, which shows a loading row, resolves the categories and then re-points
 * bgmData at the matching fetched item. Picks from the galleries, the header and the local file
 * picker all go through onBGMChanged. For a remote track that is not yet downloaded, it opens a
 * download window and assigns bgmData only if that succeeds. The bgmData setter restores the
 * previous item, carries over offset and volume, scrolls to the item's category and passes a copy
 * to onBGMChangeListener.
 */
package com.melsatra.insta360.editor.widget.bgm

import android.content.Context
import android.media.MediaMetadataRetriever
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melsatra.insta360.editor.Editor
import com.melsatra.insta360.editor.LocalFilePicker
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.model.music.MusicRepository
import com.melsatra.insta360.editor.utils.dip
import com.melsatra.insta360.editor.utils.recyclerview.AdvanceAdapter
import com.melsatra.insta360.editor.utils.recyclerview.decoration.SpaceItemDecoration
import com.melsatra.insta360.editor.utils.ultradownloader.DownloadListener
import com.melsatra.insta360.editor.widget.bgm.data.BGMCategory
import com.melsatra.insta360.editor.widget.bgm.data.BGMData
import com.melsatra.insta360.editor.widget.bgm.data.BGMResolver
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast

class BGMPickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle), OnBGMChangeListener, DownloadListener {

    var onBGMChangeListener: OnBGMChangeListener? = null

    /**
     * Every assignment, including the same resolver again, starts a new fetchAll.
     */
    var bgmResolver: BGMResolver? = null
        set(value) {
            field = value
            fetchAll()
        }

    var bgmData: BGMData? = null
        set(value) {
            // BGMData supports copy(), so this is a data-class equality check: an equal value is
            // ignored and no listener call happens.
            if (field == value) return

            // Switching to another item restores the state of the previous one
            if (field?.id != value?.id) field?.restore()

            // Swaps in the instance held in the adapter's categories, so offset and volume are
            // written to the object the galleries display. The local id makes findById return
            // null, so local and unmatched values are kept as given, and a null value leaves the
            // field null.
            val target = findById(value?.id ?: LOCAL_DATA_ID) ?: value
            field = target

            // Offset and volume come from the incoming value, not the found item. The defaults
            // apply only when value is null, and then the field is also null.
            field?.offset = value?.offset ?: 0L
            field?.volume = value?.volume ?: 0.5f
            ensureItemVisible(field)
            // A full refresh is needed because the header's selection and every gallery row depend
            // on bgmData.
            adapter.notifyDataSetChanged()
            notifyBGMChanged(field)
        }

    private val adapter = Adapter()

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        addItemDecoration(SpaceItemDecoration(0, dip(15f)))
        setAdapter(adapter)
    }

    override fun onBGMChanged(bgm: BGMData?) {
        // Only positive ids are remote tracks; id 0 ("none") and the local id skip the download
        // check.
        if (bgm != null && bgm.id > 0 && !MusicRepository.isMusicDownloaded(bgm.url)) {
            BGMDownloadWindow(context, bgm.url) { if (it) bgmData = bgm }.showAtLocation(this, Gravity.NO_GRAVITY, 0, 0)
        } else bgmData = bgm
    }

    private fun notifyBGMChanged(data: BGMData?) {
        data ?: return
        // For remote tracks the listener gets the local download path instead of the remote url.
        // In every case it receives a copy, not the adapter's instance.
        val target = if (data.id > 0) data.copy(
            url = MusicRepository.getDownloadPath(data.url).absolutePath
        ) else data.copy()
        onBGMChangeListener?.onBGMChanged(target)
    }

    private fun ensureItemVisible(data: BGMData?) {
        data ?: return
        // Matches the category row by categoryId, which correctCategoryId stamps onto each item
        // when a fetch succeeds.
        val position = adapter.items.indexOfFirst { it.id == data.categoryId }
        if (position == -1) return
        // The category index counts content rows only, so it is converted to a RecyclerView
        // position that accounts for the header row.
        val adapterPosition = adapter.transToViewPosition(position)
        val view = layoutManager!!.findViewByPosition(adapterPosition)
        // Scrolls only when the row is not laid out or is clipped at the top or bottom.
        if (view == null || view.top < 0 || view.bottom > height) {
            scrollToPosition(adapterPosition)
        }
    }

    fun fetchAll(delayMS: Long = 0) {
        adapter.beginLoading()
        // The delay lets the error row's retry wait 200 ms while the loading row is already shown.
        postDelayed({
            bgmResolver?.resolve(object : BGMResolver.Callback {
                override fun onResult(code: Int, items: List<BGMCategory>) {
                    adapter.endLoading(code, items)

                    // Only remote selections are re-resolved. Assigning runs the setter again, so
                    // the fresh list's instance replaces the old one and the listener is notified,
                    // unless the two are equal.
                    if (bgmData?.id ?: 0L > 0L) {
                        bgmData = (findById(bgmData?.id ?: LOCAL_DATA_ID) ?: bgmData)
                            ?.also {
                                it.offset = bgmData?.offset ?: 0L
                                it.volume = bgmData?.volume ?: 0.5f
                            }
                    }
                }
            })
        }, delayMS)
    }

    fun findById(id: Long): BGMData? {
        // A local file never appears in any category, so the scan is skipped. Otherwise the first
        // match is returned, with categories searched in list order.
        if (id == LOCAL_DATA_ID) return null
        for (category in adapter.items) {
            category.items.firstOrNull { it.id == id }?.let { return it }
        }
        return null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The download listener is registered only while the view is attached, paired with removal
        // on detach.
        MusicRepository.addDownloadListener(this@BGMPickerView)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        MusicRepository.removeDownloadListener(this@BGMPickerView)
    }

    override fun onProgress(tag: String?, progress: Float) {

    }

    override fun onComplete(tag: String?) {

    }

    override fun onError(tag: String?, code: Int) {

    }

    inner class Adapter : AdvanceAdapter<ViewHolder>(true, false, 0) {

        /**
         * Each view type reuses the state value, so getContentViewType maps a state directly to
         * its holder.
         */
        val STATE_NONE = 0
        val STATE_LOADING = 1
        val STATE_ERROR = 2
        val VIEW_TYPE_CONTENT = STATE_NONE
        val VIEW_TYPE_LOADING = STATE_LOADING
        val VIEW_TYPE_ERROR = STATE_ERROR
        private var state: Int = STATE_NONE

        var items: List<BGMCategory> = emptyList()

        fun beginLoading() {
            state = STATE_LOADING
            notifyDataSetChanged()
        }

        /**
         * Code 0 means success. On failure, categories already loaded stay visible, and the error
         * row appears only when nothing has been loaded yet.
         */
        fun endLoading(code: Int, items: List<BGMCategory>) {
            if (code == 0) {
                this.items = items.correctCategoryId()
                state = STATE_NONE
            } else if (this.items.isEmpty()) {
                state = STATE_ERROR
            } else {
                state = STATE_NONE
            }
            notifyDataSetChanged()
        }

        private fun List<BGMCategory>.correctCategoryId(): List<BGMCategory> {
            // Mutates the fetched items in place and returns the same list.
            forEach { c -> c.items.forEach { it.categoryId = c.id } }
            return this
        }

        override fun onCreateHeaderViewHolder(parent: ViewGroup): ViewHolder {
            return HeaderVH(
                LayoutInflater.from(context).inflate(
                    R.layout.item_view_bgm_none, parent, false
                )
            )
        }

        override fun onBindHeaderViewHolder(holder: ViewHolder) {
            (holder as HeaderVH).bind()
        }

        override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return when (viewType) {
                VIEW_TYPE_CONTENT -> GalleryVH(
                    LayoutInflater.from(context).inflate(
                        R.layout.item_view_bgm_category, parent, false
                    )
                )
                VIEW_TYPE_LOADING -> LoadingVH(
                    LayoutInflater.from(context).inflate(
                        R.layout.item_view_bgm_loading, parent, false
                    )
                )
                else -> LoadErrorVH(
                    LayoutInflater.from(context).inflate(
                        R.layout.item_view_bgm_load_error, parent, false
                    )
                )
            }
        }

        /**
         * Loading and error holders have nothing to bind, so the safe cast skips them.
         */
        override fun onBindContentViewHolder(holder: ViewHolder, position: Int) {
            (holder as? GalleryVH)?.bind(items[position])
        }

        override fun getContentViewType(position: Int): Int {
            return when (state) {
                STATE_NONE -> VIEW_TYPE_CONTENT
                STATE_LOADING -> VIEW_TYPE_LOADING
                STATE_ERROR -> VIEW_TYPE_ERROR
                else -> VIEW_TYPE_CONTENT
            }
        }

        override fun getContentCount(): Int {
            return when (state) {
                // While loading or in error, a single placeholder row replaces the categories.
                STATE_NONE -> items.size
                else -> 1
            }
        }

    }

    inner class GalleryVH(itemView: View) : ViewHolder(itemView) {
        private val v_gallery: BGMGalleryView = itemView.findViewById(R.id.v_gallery)
        private val v_name: TextView = itemView.findViewById(R.id.v_name)

        init {
            // Gallery picks go back through the picker's onBGMChanged, so the download check runs
            // before selection.
            v_gallery.onBGMChangeListener = this@BGMPickerView
        }

        fun bind(category: BGMCategory) {
            v_name.text = category.name
            // Passes the current selection so the gallery can mark the chosen track.
            v_gallery.update(bgmData, category.items)
        }
    }

    inner class LoadingVH(itemView: View) : ViewHolder(itemView) {

    }

    inner class LoadErrorVH(itemView: View) : ViewHolder(itemView) {

        init {
            val v_message = itemView.findViewById<TextView>(R.id.v_message)
            v_message.setOnClickListener { fetchAll(200L) }
            v_message.text = FrameworksStringUtils.getInstance().getString(R.string.editor_bgm_fetch_error)
        }

    }

    inner class HeaderVH(itemView: View) : ViewHolder(itemView), LocalFilePicker.OnFilePickListener {
        private val v_none: TextView = itemView.findViewById(R.id.v_none)
        private val v_local: TextView = itemView.findViewById(R.id.v_local)

        init {
            v_none.text = FrameworksStringUtils.getInstance().getString(R.string.editor_bgm_none)
            // Id 0 stands for no music; it is not positive, so it is assigned directly without a
            // download.
            v_none.setOnClickListener { onBGMChanged(BGMData(0, 0, "", 0, "", "")) }
            v_local.text = FrameworksStringUtils.getInstance().getString(R.string.editor_bgm_local)
            v_local.setOnClickListener {
                LocalFilePicker.pickFile(
                    context,
                    arrayOf("video/mp4", "audio/*"),
                    Editor.getInstance().dependency.bgmFolder,
                    this@HeaderVH
                )
            }
        }

        fun bind() {
            // "None" is shown as selected both before any choice and after choosing id 0.
            v_none.isSelected = bgmData == null || bgmData?.id == 0L
            v_local.isSelected = bgmData != null && bgmData?.id == LOCAL_DATA_ID
        }

        /**
         * A local pick uses LOCAL_DATA_ID, and its path goes in the last field, which is where the
         * url sits for remote items.
         */
        override fun onPickFile(path: String) {
            onBGMChanged(
                BGMData(
                    LOCAL_DATA_ID,
                    0,
                    "",
                    getDuration(path),
                    "",
                    path
                )
            )
        }

        override fun onPickMismatching() {
            (context as FrameworksActivity).showToast(InstaToast().setType(InstaToast.Type.Error).setInfoText(
                R.string.editor_bgm_pick_wrong_local_file
            ))
        }

        /**
         * Returns the duration in milliseconds as reported by the file's metadata, for example
         * "183000" gives 183000. Any failure returns 0, including an unreadable file or a missing
         * duration key, where the null string makes toLong throw.
         */
        fun getDuration(path: String): Long {
            return try {
                val retriever = MediaMetadataRetriever()
                // MediaMetadataRetriever is only AutoCloseable on newer API levels
                AutoCloseable { retriever.release() }.use {
                    retriever.setDataSource(path)
                    val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    duration.toLong()
                }
            } catch (e: Exception) {
                0
            }
        }

    }

    companion object {
        /**
         * Marks a locally picked file. Id 0 means no music, and positive ids are downloadable
         * tracks.
         */
        val LOCAL_DATA_ID = -1L
    }

}
