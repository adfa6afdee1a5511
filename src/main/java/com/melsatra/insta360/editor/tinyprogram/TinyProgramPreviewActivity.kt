/*
 * Previews a list of tiny program templates by playing each one's demo video, and lets the user
 * step between neighbouring items and apply the current one. launch stores the list and start
 * index in companion statics before starting the activity, and onCreateByFrameworks picks them up
 * or finishes if either is missing. play(index) resets the screen for the chosen item, then either
 * plays a cached video file or downloads it to that cache path first, with download completion
 * calling playVideo. Apply resolves the item's template type by name, opens album selection with
 * that type's limits and filter, then runs the type's action on the picked works and finishes. At
 * most one download is tracked in mDownloadId, and it is stopped when the item changes or the
 * activity is destroyed.
 */
package com.melsatra.insta360.editor.tinyprogram

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.melsatra.insta360.editor.Editor
import com.melsatra.insta360.editor.IEditorDependency
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.single.utils.EditorPathUtils
import com.melsatra.insta360.editor.single.utils.ParamsCreator
import com.melsatra.insta360.editor.tinyprogram.module.TinyProgramData
import com.melsatra.insta360.editor.tinyprogram.module.TinyProgramType
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.model.manager.DownloadManager2
import com.melsatra.insta360.frameworks.model.manager.params.DownloadParams
import com.melsatra.insta360.frameworks.model.work.WorkManager
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.player.listener.IBasePlayerViewListener
import com.melsatra.insta360.frameworks.ui.player.listener.IVideoPlayerViewListener
import com.melsatra.insta360.frameworks.ui.player.video.SimplePlayVideoParams
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView
import com.melsatra.insta360.frameworks.ui.view.CircularProgress
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast
import java.io.File

class TinyProgramPreviewActivity : FrameworksActivity() {

    companion object {
        /**
         * Set by launch and read in onCreateByFrameworks to hand data to the new instance; they
         * are cleared only on the path where one of them is missing.
         */
        private var sDataList: List<TinyProgramData>? = null
        private var sStartIndex: Int? = null

        /**
         * startIndex must be a valid index into dataList, because play indexes the list with it
         * without a bounds check.
         */
        fun launch(context: Context, dataList: List<TinyProgramData>, startIndex: Int) {
            sDataList = dataList
            sStartIndex = startIndex
            context.startActivity(Intent(context, TinyProgramPreviewActivity::class.java))
            Editor.getInstance().dependency.pauseAllDownload()
        }
    }

    /**
     * Assigned only when both statics are present; otherwise the activity finishes before
     * initView, so no listener ever reads it unset.
     */
    lateinit var mDataList: List<TinyProgramData>
    /**
     * Id of the download for the current item, or null when none is running; callbacks compare
     * against it to ignore downloads for items the user has left.
     */
    private var mDownloadId: Int? = null

    /**
     * Lazy lookups only work after setContentView, and the first access happens in initView, which
     * runs after it.
     */
    private val mBackBtn: ImageView by lazy { findViewById(R.id.tiny_program_preview_back) }
    private val mVolumeBtn: CheckBox by lazy { findViewById(R.id.tiny_program_preview_volume) }
    private val mLastBtn: ImageView by lazy { findViewById(R.id.tiny_program_preview_last) }
    private val mNextBtn: ImageView by lazy { findViewById(R.id.tiny_program_preview_next) }
    private val mApplyBtn: TextView by lazy { findViewById(R.id.tiny_program_preview_apply_btn) }
    private val mSeekBar: SeekBar by lazy { findViewById(R.id.tiny_program_preview_seek_bar) }
    private val mCurrentTimeTV: TextView by lazy { findViewById(R.id.tiny_program_preview_current_time) }
    private val mTotalTimeTV: TextView by lazy { findViewById(R.id.tiny_program_preview_total_time) }
    private val mPlayPauseBtn: ImageView by lazy { findViewById(R.id.tiny_program_preview_play_pause_btn) }
    private val mTitleTV: TextView by lazy { findViewById(R.id.tiny_program_preview_title) }
    private val mDescriptionTV: TextView by lazy { findViewById(R.id.tiny_program_preview_description) }
    private val mPlayerView: VideoPlayerView by lazy { findViewById(R.id.tiny_program_preview_video_view) }
    private val mLoadingView: CircularProgress by lazy { findViewById(R.id.tiny_program_preview_loading) }

    /**
     * -1 means nothing has played yet, so play's same-index early return never skips the first
     * call.
     */
    var mCurPlayIndex = -1

    override fun onCreateByFrameworks(savedInstanceState: Bundle?) {
        super.onCreateByFrameworks(savedInstanceState)
        setContentView(R.layout.activity_tiny_program_preview)
        val dataList = sDataList
        val startIndex = sStartIndex
        // Both values are needed together; a missing one means there is nothing to preview.
        if (dataList != null && startIndex != null) {
            mDataList = dataList
            initView()
            play(startIndex)
        } else {
            sDataList = null
            sStartIndex = null
            finish()
        }
    }

    override fun onDestroyByFrameworks() {
        super.onDestroyByFrameworks()
        // Stopping the pending download here keeps its completion from trying to play into a
        // destroyed view.
        mDownloadId?.let {
            DownloadManager2.getInstance().stopDownload(it)
            mDownloadId = null
        }
    }

    private fun initView() {
        mApplyBtn.text = FrameworksStringUtils.getInstance().getString(R.string.tiny_program_preview_apply)
        mBackBtn.setOnClickListener { onBackPressed() }
        // Checked means sound on; onLoadingFinish reapplies this state to every newly loaded
        // video.
        mVolumeBtn.isChecked = true
        mVolumeBtn.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                mPlayerView.setVolume(1f)
            } else {
                mPlayerView.setVolume(0f)
            }
        }
        mPlayPauseBtn.setOnClickListener {
            if (mPlayerView.isPlaying) {
                mPlayerView.pause()
            } else {
                mPlayerView.resume()
            }
        }
        // Bounds guard on top of play hiding this button at the first item; the next button has
        // the matching guard at the last item.
        mLastBtn.setOnClickListener {
            if (mCurPlayIndex > 0) play(mCurPlayIndex - 1)
        }
        mNextBtn.setOnClickListener {
            if (mCurPlayIndex + 1 < mDataList.size) play(mCurPlayIndex + 1)
        }
        mApplyBtn.setOnClickListener {
            // A null templateType and a name that getForName does not recognise both give null,
            // which shows the warning toast instead of opening the album.
            val tinyProgramType = mDataList[mCurPlayIndex].templateType?.let { TinyProgramType.getForName(it) }
            if (tinyProgramType == null) {
                showToast(
                    InstaToast()
                        .setType(InstaToast.Type.Warn)
                        .setInfoText(R.string.program_type_not_support)
                )
            } else {
                Editor.getInstance().dependency.launchAlbumSelectActivityTinyProgram(
                    this,
                    tinyProgramType.minWorkCount,
                    tinyProgramType.maxWorkCount,
                    object : IEditorDependency.AlbumFilterCallback {
                        override fun isWorkFilterOut(work: IWork): Boolean {
                            // The type's filter returns true for works to keep, so it is negated
                            // because this callback asks whether to drop a work.
                            return !tinyProgramType.workFilter.invoke(work)
                        }
                    },
                    object : IEditorDependency.AlbumSelectListener {
                        override fun onAlbumFinishSelected(workList: List<IWork>) {
                            // Reads mCurPlayIndex when selection finishes, which is the item shown
                            // when apply was pressed, since the preview is covered meanwhile.
                            tinyProgramType.action.invoke(this@TinyProgramPreviewActivity, workList, mDataList[mCurPlayIndex])
                            finish()
                        }

                        override fun onAlbumCancelSelect() {
                        }

                        // Album selection is opened without trimming.
                        override fun isSupportTrim(): Boolean {
                            return false
                        }
                    }
                )
            }
        }

        mPlayerView.setBasePlayerViewListener(object : IBasePlayerViewListener {
            override fun onFail(errorCode: Int, domain: String?, desc: String?) {
            }

            // Views are updated inside runOnUiThread so this works whichever thread the player
            // reports from.
            override fun onLoadingFinish() {
                runOnUiThread {
                    mLoadingView.visibility = View.GONE
                    mTotalTimeTV.text = formatTime(mPlayerView.videoTotalDuration)
                    mCurrentTimeTV.text = formatTime(mPlayerView.currentFrameTime)
                    mPlayerView.setVolume(if (mVolumeBtn.isChecked) 1f else 0f)
                }
            }

            override fun onLoadingStatusChanged() {
                runOnUiThread {
                    if (mPlayerView.isLoading) {
                        // ARGB colour: a faint translucent white while loading, fully transparent
                        // once loaded.
                        mPlayerView.setBackgroundColor(0x1AFFFFFF)
                    } else {
                        mPlayerView.setBackgroundColor(0x00000000)
                    }
                }
            }
        })
        mPlayerView.setVideoPlayerViewListener(object : IVideoPlayerViewListener {
            override fun onProgressChanged(position: Long, length: Long) {
                runOnUiThread {
                    mCurrentTimeTV.text = formatTime(position)
                    // Maps playback position to the 0..1000 seek bar range; for example, 30000 ms
                    // of 60000 ms gives 0.5 * 1000 = 500.
                    mSeekBar.progress = ((position.toFloat() / length.toFloat()) * mSeekBar.max).toInt()
                }
            }

            override fun onPlayStateChanged() {
                runOnUiThread {
                    if (mPlayerView.isPlaying) {
                        mPlayPauseBtn.setImageResource(R.drawable.ic_player_new_pause)
                    } else {
                        mPlayPauseBtn.setImageResource(R.drawable.ic_player_new_play)
                    }
                }
            }
        })
        // Ties the player to the activity lifecycle.
        mPlayerView.setLifecycle(lifecycle)
        // A max of 1000 gives per-mille progress resolution for the mapping in onProgressChanged.
        mSeekBar.max = 1000
    }

    private fun play(index: Int) {
        // Tapping to the current index does nothing, so the running video is not reloaded.
        if (mCurPlayIndex == index) return
        mCurPlayIndex = index
        // Releases the previous video before the new one is set up.
        mPlayerView.destroyResources(true)
        // Cancels the previous item's download; completed also checks the id, so a late callback
        // for the old item is ignored.
        mDownloadId?.let {
            DownloadManager2.getInstance().stopDownload(it)
            mDownloadId = null
        }
        // Time labels and play icon are reset until onLoadingFinish and onPlayStateChanged report
        // the new video.
        mCurrentTimeTV.text = formatTime(0)
        mTotalTimeTV.text = formatTime(0)
        mPlayPauseBtn.setImageResource(R.drawable.ic_player_new_play)
        mTitleTV.text = mDataList[mCurPlayIndex].title
        mDescriptionTV.text = mDataList[mCurPlayIndex].description
        mLoadingView.visibility = View.VISIBLE
        mLastBtn.visibility = if (mCurPlayIndex > 0) View.VISIBLE else View.GONE
        // Next is shown only when another item follows; for a list of 3, index 2 hides it.
        mNextBtn.visibility = if (mCurPlayIndex < mDataList.size - 1) View.VISIBLE else View.GONE
        val previewVideoPath = getPreviewVideoPath(mDataList[mCurPlayIndex])
        // A cached file is played at once; otherwise it is downloaded to this same path and played
        // on completion.
        if (File(previewVideoPath).exists()) {
            playVideo()
        } else {
            // Same loading tint onLoadingStatusChanged uses, shown while the download runs and
            // before the player reports anything.
            mPlayerView.setBackgroundColor(0x1AFFFFFF)
            downloadVideo()
        }
    }

    private fun playVideo() {
        val previewVideoPath = getPreviewVideoPath(mDataList[mCurPlayIndex])
        // Wraps the single cached file in a temporary work so the editor's video params can be
        // built from it.
        val work = WorkManager.getInstance().createTmpWork(arrayOf(previewVideoPath), null)
        work.loadExtraData()
        val params = ParamsCreator.createVideoParams(work)
        params.setFitMode(3)
        val playVideoParams = SimplePlayVideoParams()
        // Loops the demo so the preview keeps playing until the user leaves or switches.
        playVideoParams.setLooping(true)
        mPlayerView.setParams(params, playVideoParams)
        // Playback starts only while the activity is in the foreground; the params are set either
        // way.
        if (isActivityForeground) {
            mPlayerView.play()
        }
    }

    private fun downloadVideo() {
        val downloadParams = DownloadParams()
        // Saving to the cache path means the next play of this item finds the file and skips the
        // download.
        downloadParams.mFilePath = getPreviewVideoPath(mDataList[mCurPlayIndex])
        downloadParams.mUri = Uri.parse(mDataList[mCurPlayIndex].demoVideoPath)
        mDownloadId = DownloadManager2.getInstance().startDownload(downloadParams, object : DownloadManager2.OnDownloadListener {
            override fun progress(downloadId: Int, soFarBytes: Long, totalBytes: Long) {
            }

            override fun completed(downloadId: Int) {
                // The id match confirms the callback belongs to the current item, and isFinishing
                // skips work for a closing activity.
                if (mDownloadId == downloadId && !isFinishing) {
                    mDownloadId = null
                    playVideo()
                }
            }

            override fun error(downloadId: Int, errorCode: Int) {
                // Clears the id so a later switch or destroy does not try to stop a download that
                // already ended.
                if (mDownloadId == downloadId && !isFinishing) {
                    mDownloadId = null
                    showToast(
                        InstaToast()
                            .setType(InstaToast.Type.Error)
                            .setInfoText(R.string.tiny_program_download_demo_video_fail)
                            .setErrorCode(errorCode)
                    )
                }
            }
        })
    }

    /**
     * The cache path is derived only from demoVideoPath, so items with the same demo URL share one
     * cached file.
     */
    private fun getPreviewVideoPath(tinyProgramData: TinyProgramData): String {
        return EditorPathUtils.getTinyProgramPreviewVideoCachePath(tinyProgramData.demoVideoPath)
    }

    /**
     * Truncates to whole seconds; for example, 125000 ms gives 125 s, shown as "02:05", and
     * minutes are not capped, so 3600000 ms gives "60:00".
     */
    private fun formatTime(timeMs: Long): String {
        val sec = timeMs / 1000
        return String.format("%02d:%02d", sec / 60, sec % 60)
    }

}
