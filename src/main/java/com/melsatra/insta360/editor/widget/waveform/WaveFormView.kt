/*
 * Shows an audio file's waveform over a 15-second window that starts at a chosen offset.
 * setAudioFile starts a new decoder and asks it for frames. When frames arrive, the drawer, added
 * as an item decoration, gets them and the view redraws. setVideoPlay and touch drags move the
 * window start through requestWindow, and drags also change the offset and report it to the
 * listener.
 */
package com.melsatra.insta360.editor.widget.waveform

import android.content.Context
import android.annotation.SuppressLint
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.melsatra.insta360.editor.widget.OnProgressChangeListener
import java.io.File

/**
 * The music's waveform from the chosen offset on: decoded by [AudioFrameDecoder], drawn by
 * [WaveFormDrawer] one min/max line per pixel over [VISIBLE_DURATION] ms; while the video plays
 * the window follows the play time. Dragging sideways moves the offset (reported to the
 * [OnProgressChangeListener]).
 */
class WaveFormView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {

    private val drawer = WaveFormDrawer()
    private var decoder: AudioFrameDecoder? = null
    private var offset = 0L
    private var listener: OnProgressChangeListener? = null
    private var lastX = 0f

    init {
        addItemDecoration(drawer)
        setWillNotDraw(false)
    }

    fun setAudioFile(file: File, offset: Long) {
        this.offset = offset
        val d = AudioFrameDecoder()
        // The callback checks the current decoder, so frames from a decoder that was later
        // replaced or cleared are ignored. postInvalidate works from any thread.
        d.onReceiveFramesListener = OnReceiveFramesListener { frames ->
            if (decoder === d) {
                drawer.audioFrames = frames
                postInvalidate()
            }
        }
        decoder = d
        d.decodeFrames(file)
        requestWindow(offset)
    }

    fun clear() {
        decoder = null
        drawer.audioFrames = null
        invalidate()
    }

    fun setVideoPlay(isPlay: Boolean, mediaTime: Long) {
        if (isPlay) requestWindow(offset + mediaTime) else requestWindow(offset)
    }

    fun setOnProgressChangeListener(l: OnProgressChangeListener?) {
        listener = l
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = e.x
                listener?.onStartTrackingTouch()
            }
            MotionEvent.ACTION_MOVE -> {
                // Turns finger travel into milliseconds. On a 1080 px view, 15000 / 1080 ≈ 13.9 ms
                // per pixel, so a 100 px drag to the right moves the offset about 1389 ms earlier,
                // clamped to 0 up to the decoder's duration.
                val msPerPx = VISIBLE_DURATION.toFloat() / (if (width > 0) width else 1)
                val max = decoder?.duration ?: 0L
                offset = (offset - ((e.x - lastX) * msPerPx).toLong()).coerceIn(0L, maxOf(0L, max))
                lastX = e.x
                requestWindow(offset)
                listener?.onProgressChanged(offset, true)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> listener?.onStopTrackingTouch()
        }
        return true
    }

    private fun requestWindow(start: Long) {
        // Passes the view's width as the count, or the screen width before layout while the width
        // is still 0.
        val count = if (width > 0) width else resources.displayMetrics.widthPixels
        decoder?.requestFrames(start, VISIBLE_DURATION, count)
    }

    private companion object {
        const val VISIBLE_DURATION = 15_000L
    }
}
