/*
 * Decodes the first audio track of a file on a background thread into per-frame 16-bit
 * minimum/maximum peaks, then answers waveform requests for time ranges. decodeFrames stops any
 * running task, opens a MediaExtractor, stores the track format and starts a DecodeSampleTask.
 * That task fills a ShortBuffer of min/max pairs and calls onDecodedFrames after each decoded
 * output buffer. requestFrames turns milliseconds into frame indices and either answers the
 * listener at once or keeps one pending request, which onDecodedFrames answers once enough frames
 * exist. Frame sizes come from mediaFormat, so they are fixed when the task is built.
 */
package com.melsatra.insta360.editor.widget.waveform

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import com.melsatra.insta360.frameworks.log.Logger
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.ShortBuffer

/**
 * 按帧加载音频波形
 */
class AudioFrameDecoder {

    companion object {
        private val logger = Logger.getLogger(AudioFrameDecoder::class.java)
    }

    /**
     * frameSize is sampleRate / frameRate, so 44100 Hz at 1000 gives 44 samples per frame; a
     * frameRate above the sample rate gives frameSize 0 and therefore frameCount 0. Set it before
     * decodeFrames, because the task reads the sizes when it is built.
     */
    var frameRate = 1000 // 默认每秒解析1000帧音频波形

    var audioFile: File? = null

    var onReceiveFramesListener: OnReceiveFramesListener? = null

    /**
     * Written by decodeFrames on the caller's thread and read by the decode thread when it
     * configures the codec.
     */
    @Volatile
    private var mediaFormat: MediaFormat? = null

    private var decodeTask: DecodeSampleTask? = null

    private val sampleRate: Int
        get() = mediaFormat?.getInteger(MediaFormat.KEY_SAMPLE_RATE) ?: 0

    private val channelCount: Int
        get() = mediaFormat?.getInteger(MediaFormat.KEY_CHANNEL_COUNT) ?: 1

    /**
     * In milliseconds: KEY_DURATION is in microseconds, hence the division by 1000; with no format
     * yet it falls back to the file's metadata.
     */
    val duration: Long
        get() {
            val format = mediaFormat
            return if (format != null) {
                format.getLong(MediaFormat.KEY_DURATION) / 1000
            } else {
                audioFile?.let { getDuration(it.absolutePath) } ?: 0
            }
        }

    private val sampleSize: Int
        get() = channelCount * 2 // 音频数据为16位，即两个字节

    /**
     * Samples per channel over the whole track; for example, 10,000 ms at 44100 Hz gives 441,000.
     */
    private val sampleCount: Long
        get() = if (mediaFormat == null) {
            0
        } else {
            duration * sampleRate / 1000
        }

    private val mimeType: String
        get() = mediaFormat?.getString(MediaFormat.KEY_MIME) ?: ""

    private val frameSize: Int
        get() = sampleRate / frameRate // 一帧包含多个录音数据

    /**
     * With 44 samples per frame, 441,000 / 44 gives 10,022 frames.
     */
    private val frameCount: Int
        get() = frameSize.let { if (it == 0) 0 else (sampleCount / it).toInt() }

    /**
     * Scales milliseconds in proportion to the duration and caps the result at frameCount; for
     * example, 5000 ms of 10,000 ms with 10,022 frames gives 5011.
     */
    private fun timeToFrameIndex(time: Long): Int {
        return ((time * frameCount / duration).toInt()).coerceAtMost(frameCount)
    }

    fun decodeFrames(file: File) {
        audioFile = file

        // The old thread releases its own extractor and codec once it sees the stop flag; clearing
        // the format keeps the properties from reading the previous file's values.
        decodeTask?.stopDecode()
        decodeTask = null
        mediaFormat = null

        val mediaExtractor = MediaExtractor()
        try {
            // If opening fails, the extractor is released here and the exception reaches the
            // caller.
            mediaExtractor.setDataSource(file.absolutePath)
        } catch (e: Exception) {
            mediaExtractor.release()
            throw e
        }
        mediaFormat = selectAudioTrack(mediaExtractor)

        if (mediaFormat != null) {
            // Built only after mediaFormat is set, because the task's buffer sizes and codec type
            // are read in its property initializers.
            val task = DecodeSampleTask(mediaExtractor) { onDecodedFrames(it) }
            task.start()
            decodeTask = task
        } else {
            // No audio track: there is no task, so requestFrames does nothing.
            mediaExtractor.release()
        }
    }

    data class FramesRequest(
            val start: Int,
            val end: Int,
            val requestCount: Int
    )

    /**
     * Holds at most one request; a newer one replaces it.
     */
    private var pendingFramesRequest: FramesRequest? = null

    /**
     * Answered on the calling thread if enough frames are decoded; otherwise answered later on the
     * decode thread.
     */
    @Synchronized
    fun requestFrames(startTime: Long, duration: Long, requestCount: Int) {
        decodeTask?.let {
            val frameStart = timeToFrameIndex(startTime)
            val frameEnd = timeToFrameIndex(startTime + duration)
            if (it.decodedCount >= frameEnd) {
                onReceiveFramesListener?.onReceiveFrames(linearMapping(frameStart, frameEnd, requestCount))
            } else {
                pendingFramesRequest = FramesRequest(frameStart, frameEnd, requestCount)
            }
        }
    }

    /**
     * Runs on the decode thread after each output buffer, so the listener may be called from that
     * thread.
     */
    @Synchronized
    private fun onDecodedFrames(decodedCount: Int) {
        pendingFramesRequest?.let {
            if (decodedCount >= it.end) {
                onReceiveFramesListener?.onReceiveFrames(linearMapping(it.start, it.end, it.requestCount))
                pendingFramesRequest = null
            }
        }
    }

    /**
     * Only the first track whose MIME type starts with "audio/" is selected; any later audio
     * tracks are ignored.
     */
    private fun selectAudioTrack(mediaExtractor: MediaExtractor): MediaFormat? {
        for (i in 0 until mediaExtractor.trackCount) {
            val format = mediaExtractor.getTrackFormat(i)
            val mime = format.getString(MediaFormat.KEY_MIME)
            if (mime?.startsWith("audio/") == true) {
                mediaExtractor.selectTrack(i)
                return format
            }
        }
        return null
    }

    /**
     * Collects the raw PCM bytes of one frame: frameSize samples times channelCount times 2 bytes.
     * Channels are interleaved, so the min and max cover all channels together.
     */
    class FrameCalculator(private val size: Int) {
        private val buffer: ByteBuffer = ByteBuffer.allocate(size)

        fun feed(byte: Byte): Boolean {
            buffer.put(byte)
            return buffer.position() == size
        }

        // 返回该帧音频数据的最小值和最大值
        fun calculate(): ShortArray {
            // asShortBuffer starts at the current position, so rewinding makes it read from byte
            // 0; the position then stays at 0, so later feeds overwrite the buffer from the start.
            buffer.rewind()
            buffer.order(ByteOrder.LITTLE_ENDIAN)

            // Starting at the opposite extremes lets the first sample replace both values.
            var min: Short = 32767
            var max: Short = -32768
            val shortBuffer = buffer.asShortBuffer()
            val count = size / 2
            for (i in 0 until count) {
                val value = shortBuffer[i]
                min = min.coerceAtMost(value)
                max = max.coerceAtLeast(value)
            }

            buffer.rewind()
            return shortArrayOf(min, max)
        }

    }

    /**
     * An inner class, so frameCount, frameSize, sampleSize and mimeType are read once, when it is
     * built. The thread moves extractor samples into MediaCodec and passes the decoded PCM to
     * FrameCalculator.
     */
    inner class DecodeSampleTask(
            private val extractor: MediaExtractor,
            private val decodeCallback: (Int) -> Unit
    ) : Thread() {

        @Volatile
        private var requestStop = false

        // 每次录音负载由两个short的数据组成，分别表示音频负载的最小值和最大值
        val decodedFrames: ShortBuffer = ShortBuffer.allocate(frameCount * 2)

        private val frameCalculator = FrameCalculator(frameSize * sampleSize)

        private val mediaCodec = MediaCodec.createDecoderByType(mimeType)

        /**
         * Each frame occupies two shorts, so position / 2 is the number of complete frames.
         */
        val decodedCount
            get() = decodedFrames.position() / 2

        fun minOfFrame(frame: Int) = decodedFrames[frame * 2]

        fun maxOfFrame(frame: Int) = decodedFrames[frame * 2 + 1]

        fun stopDecode() {
            requestStop = true
        }

        /**
         * A frame may span two output buffers, because the calculator keeps partial bytes between
         * calls. Stopping at frameCount keeps put from overflowing decodedFrames.
         */
        fun decodeSamples(buffer: ByteBuffer, size: Int) {
            for (i in 0 until size) {
                val byte = buffer[i]
                if (frameCalculator.feed(byte)) { // 每解码出一帧数据返回一次结果
                    val peak = frameCalculator.calculate()
                    decodedFrames.put(peak)
                }
                if (requestStop || decodedCount >= frameCount) {
                    break
                }
            }
        }

        /**
         * Each pass queues at most one input sample and drains at most one output buffer, each
         * with a 100 µs timeout. The loop ends on a stop request, when every frame is filled, on
         * the end-of-stream flag, or on an exception, which is logged.
         */
        override fun run() {
            // Configure the codec with the selected audio track format
            this.mediaCodec.configure(mediaFormat, null, null, 0)
            // Start decoding
            this.mediaCodec.start()

            try {
                val info = MediaCodec.BufferInfo()
                var isMediaExtractorEOS = false

                while (!requestStop) {
                    if (!isMediaExtractorEOS) {
                        val inputBufIndex = this.mediaCodec.dequeueInputBuffer(100)
                        if (inputBufIndex >= 0) {
                            val inputBuffer = this.mediaCodec.getInputBuffer(inputBufIndex)
                            val sampleSize = this.extractor.readSampleData(inputBuffer!!, 0)
                            if (sampleSize < 0) {
                                isMediaExtractorEOS = true
                                // Sending an empty buffer with the end-of-stream flag lets the
                                // codec flush its remaining output and later report the flag on an
                                // output buffer.
                                this.mediaCodec.queueInputBuffer(inputBufIndex, 0, 0, -1, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            } else {
                                val presentationTimeUs = this.extractor.sampleTime
                                this.mediaCodec.queueInputBuffer(inputBufIndex, 0, sampleSize, presentationTimeUs, 0)
                                this.extractor.advance()
                            }
                        }
                    }

                    // Checked before dequeuing output, so no more PCM is taken once the buffer is
                    // full.
                    if (requestStop || decodedCount >= frameCount) {
                        break
                    }

                    val outputBufIndex = this.mediaCodec.dequeueOutputBuffer(info, 100)
                    if (outputBufIndex >= 0) {
                        if (info.size > 0) {
                            val outputBuffer = this.mediaCodec.getOutputBuffer(outputBufIndex)
                            decodeSamples(outputBuffer!!, info.size)
                            this.mediaCodec.releaseOutputBuffer(outputBufIndex, false)
                            decodeCallback(decodedCount)
                            // After data, the loop goes straight back to feeding input.
                            continue
                        }
                        this.mediaCodec.releaseOutputBuffer(outputBufIndex, false)
                    }

                    // info keeps the flags of the most recently dequeued buffer.
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                        break
                    }
                }
            } catch (e: Exception) {
                logger.ft(e)
            }

            this.extractor.release()
            this.mediaCodec.stop()
            this.mediaCodec.release()
        }
    }

    /**
     * Splits frames start to end into requestCount buckets of step frames each and stores each
     * bucket's lowest min and highest max as a pair. For example, start 0, end 100 and 10 requests
     * give step 10; bucket 0 reads frames 0..10, so next to each other buckets share one frame.
     * The loop stops once a bucket reaches end - 1, and any unfilled pairs stay 0.
     */
    private fun linearMapping(start: Int, end: Int, requestCount: Int): ShortArray {
        val result = ShortArray(requestCount * 2)

        val step = (end - start) / requestCount
        for (i in 0 until requestCount) {
            val range = i * step + start..((i + 1) * step + start).coerceAtMost(end - 1)
            var min: Short = 32767
            var max: Short = -32768
            for (j in range) {
                min = decodeTask!!.minOfFrame(j).coerceAtMost(min)
                max = decodeTask!!.maxOfFrame(j).coerceAtLeast(max)
            }
            result[i * 2] = min
            result[i * 2 + 1] = max
            if (range.last >= end - 1) {
                break
            }
        }

        return result
    }

    /**
     * Reads the duration in milliseconds from the metadata; the retriever is released through use.
     * Any exception, such as a missing or non-numeric value, prints a stack trace and returns 0.
     */
    fun getDuration(path: String): Long {
        try {
            val metadataRetriever = MediaMetadataRetriever()
            // 使用完毕后释放 MediaMetadataRetriever
            AutoCloseable {
                metadataRetriever.release()
            }.use {
                metadataRetriever.setDataSource(path)
                val duration = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                return duration.toLong()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }

}
