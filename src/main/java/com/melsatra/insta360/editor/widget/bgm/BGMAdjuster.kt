/*
 * A background-music adjustment panel: a volume seek bar, a waveform for picking the track's start
 * offset, a trim-start label and an overlay that blocks input while the panel is disabled. Each
 * child's listener buffers the user's drag in its own private fields and calls onBGMAdjustListener
 * only from its stop-tracking callback, so the owner gets one event per gesture. setUrl, setVolume
 * and setVideoPlay push outside state into the child views and never call the listener themselves.
 */
package com.melsatra.insta360.editor.widget.bgm

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.widget.OnProgressChangeListener
import com.melsatra.insta360.editor.widget.waveform.WaveFormView
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import discreteseekbar.DiscreteSeekBar
import kotlinx.android.synthetic.main.view_bgm_adajuster.view.*
import java.io.File
import java.util.Locale

class BGMAdjuster @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    init {
        inflate(context, R.layout.view_bgm_adajuster, this)
        // Routed through the overridden setEnabled, so the blocking overlay is shown until an
        // owner enables the panel for a real track.
        isEnabled = false
        // Swallow touches on the overlay while the adjuster is disabled
        v_disableMark.setOnClickListener { }
        v_volumeSetter.setOnProgressChangeListener(object : DiscreteSeekBar.OnProgressChangeListener {
            // Volume as a fraction of the seek bar's max.
            private var currentVolume = 0f

            private var pendingNotifyVolume = false

            override fun onProgressChanged(
                seekBar: DiscreteSeekBar,
                value: Int,
                fromUser: Boolean
            ) {
                if (fromUser) {
                    // For example, value 30 with max 100 gives 0.3.
                    currentVolume = value.toFloat() * 1f / seekBar.max
                }
            }

            override fun onStartTrackingTouch(seekBar: DiscreteSeekBar) {
                // Seeded from the current position so a tap without a drag still reports a valid
                // volume.
                currentVolume = seekBar.progress.toFloat() * 1f / seekBar.max
                // Set at every touch start, so even a touch with no movement reports the volume on
                // release.
                pendingNotifyVolume = true
            }

            override fun onStopTrackingTouch(seekBar: DiscreteSeekBar) {
                if (pendingNotifyVolume) {
                    onBGMAdjustListener?.onVolumeChanged(currentVolume)
                }
                // Cleared after each gesture so the next gesture starts clean.
                pendingNotifyVolume = false
            }
        })
        v_mixer.text = FrameworksStringUtils.getInstance().getString(R.string.editor_bgm_mixer)
        v_waveForm.setOnProgressChangeListener(object : OnProgressChangeListener {
            private var currentProgress = 0L

            private var pendingNotifyProgress = false

            override fun onProgressChanged(progress: Long, fromUser: Boolean) {
                if (fromUser) {
                    currentProgress = progress
                    // The label follows the drag live, while the listener waits for the touch to
                    // end.
                    setTrimText(currentProgress)
                    pendingNotifyProgress = true
                }
            }

            override fun onStartTrackingTouch() {
                // Reset at touch start, so a touch that never moves the waveform reports no
                // offset.
                pendingNotifyProgress = false
            }

            override fun onStopTrackingTouch() {
                if (pendingNotifyProgress) {
                    onBGMAdjustListener?.onOffsetChanged(currentProgress)
                }
                pendingNotifyProgress = false
            }
        })
    }

    fun setVideoPlay(isPlay: Boolean, mediaTime: Long) {
        findViewById<WaveFormView>(R.id.v_waveForm).setVideoPlay(isPlay, mediaTime)
    }

    fun setVolume(volume: Float) {
        // Maps a 0 to 1 fraction back to seek bar units with truncation; 0.5 with max 100 gives
        // 50.
        findViewById<DiscreteSeekBar>(R.id.v_volumeSetter).progress =
            (volume * findViewById<DiscreteSeekBar>(R.id.v_volumeSetter).max).toInt()
    }

    fun setUrl(url: String?, offset: Long) {
        // A null url clears the waveform, but the label is still set from offset below.
        if (url == null) {
            findViewById<WaveFormView>(R.id.v_waveForm).clear()
        } else {
            findViewById<WaveFormView>(R.id.v_waveForm).setAudioFile(File(url), offset)
        }
        setTrimText(offset)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // The visible overlay takes clicks through its empty listener, so disabled controls cannot
        // be used.
        v_disableMark.visibility = if (enabled) View.GONE else View.VISIBLE
    }

    private fun setTrimText(progress: Long) {
        val text =
            FrameworksStringUtils.getInstance().getString(R.string.editor_bgm_trim_start)
        // The offset is divided by 1000 before formatting, so 2500 shows as 2.5; the default
        // locale decides the decimal separator.
        v_trimStart.text = String.format(Locale.getDefault(), text, progress / 1000f)
    }

    var onBGMAdjustListener: OnBGMAdjustListener? = null

    interface OnBGMAdjustListener {
        fun onVolumeChanged(volume: Float)
        fun onOffsetChanged(offset: Long)
    }

}
