/*
 * Turns a detected clip range (a Record) plus optional template data into the editing and playback
 * settings for a rolling clip. toVideoParams and toPlayerSaveData both trim to the record, turn on
 * motion blur and apply the same three speed sections built by createSpeedSections. The bgm getter
 * looks up the template's music and caches it once it is downloaded, and toVideoParams copies it
 * in. getDuration builds video params and measures the record in media time.
 */
package com.melsatra.insta360.editor.tinyprogram.rolling.task

import com.melsatra.insta360.editor.model.data.BgmData
import com.melsatra.insta360.editor.model.music.MusicRepository
import com.melsatra.insta360.editor.single.player.newPlayer.data.PlayerSaveData
import com.melsatra.insta360.editor.single.utils.EditorParamUtils
import com.melsatra.insta360.editor.single.utils.ParamsCreator
import com.melsatra.insta360.editor.single.utils.ViewModeUtils
import com.melsatra.insta360.editor.tinyprogram.base.TinyProgramDetectResult
import com.melsatra.insta360.editor.tinyprogram.module.TinyProgramData
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.ui.player.params.Record
import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection
import com.melsatra.insta360.frameworks.ui.player.utils.PlayUtils

class RollingDetectResult(
    val code: Int = 0,
    private val record: Record? = null,
    private val programData: TinyProgramData? = null
) : TinyProgramDetectResult {

    /**
     * Needs a non-null record; the !! throws otherwise.
     */
    override fun toVideoParams(work: IWork, ratio: IntArray) = ParamsCreator.createVideoParams(work, true, true, true)
        .apply {
            trimStart = record!!.startTime
            trimEnd = record.endTime
            screenRatio = ratio
            stabType = 0
            bgm?.let {
                bgmUrl = it.bgmUrl
                bgmOffset = it.bgmOffset
                bgmWeight = it.bgmWeight
                bgmDuration = it.bgmDuration
            }
            recordList = listOf(record!!)
            isMotionBlur = true
            speedSectionList = createSpeedSections(work)
            // The constraint is always computed for 16:9 "Super", whatever ratio is passed in, and
            // is left unset when getConstraint returns null.
            ViewModeUtils.getConstraint(work, intArrayOf(16, 9), "Super")?.let {
                this.constraint = it
            }
        }

    // Fast start and end around the clip's middle part, which plays at the work's own speed
    private fun createSpeedSections(work: IWork): List<SpeedSection?> {
        // Stays empty when there is no record, so no speed sections are applied.
        val list = mutableListOf<SpeedSection>()
        record?.let { record ->
            val startTime = record.startTime
            val endTime = record.endTime
            val duration = endTime - startTime
            // Each fast part is a share of the clip: 35% under 6000 and 45% otherwise. For
            // example, start 0 and end 5000 gives an interval of 1750. That makes 0–1750 at 4x,
            // 1750–3250 at the work's speed, and 3250–5000 at 4x.
            val factor = if (duration < 6000) 0.35f else 0.45f
            val interval = (duration * factor).toLong()
            list.add(SpeedSection().apply {
                this.startTime = startTime
                this.endTime = startTime + interval
                speed = 4f
            })
            list.add(SpeedSection().apply {
                this.startTime = startTime + interval
                this.endTime = endTime - interval
                speed = EditorParamUtils.getSpeedFactor(work)
            })
            list.add(SpeedSection().apply {
                this.startTime = endTime - interval
                this.endTime = endTime
                speed = 4f
            })
        }
        return list
    }

    override fun toPlayerSaveData(work: IWork, ratio: IntArray): PlayerSaveData {
        return EditorParamUtils.createPlayerSaveDataWithoutAnyEdit(work).apply {
            trimStart = record!!.startTime
            trimEnd = record.endTime
            isMotionBlur = true
            screenRatio = ratio
            recordList = listOf(record)
            speedSectionList = createSpeedSections(work)
        }
    }

    private var bgmData: BgmData? = null
    override val bgm: BgmData?
        get() {
            // Only a built BgmData is cached. A missing or not-yet-downloaded track returns null
            // without caching, so the next read queries again.
            bgmData?.let { return it }
            programData?.let {
                MusicRepository.queryMusic(programData.templateBgmMusicID)?.let {
                    if (MusicRepository.isMusicDownloaded(it.url)) {
                        bgmData = BgmData().apply {
                            this.bgmId = it.id
                            this.bgmUrl = MusicRepository.getDownloadPath(it.url).absolutePath
                            this.bgmOffset = programData.templateBgmStartTimeInMs
                            this.bgmWeight = 1.0f
                            this.bgmDuration = it.duration * 1000
                        }
                        return bgmData
                    }
                }
            }
            return null
        }

    override fun getDuration(work: IWork): Long {
        return if (record != null) {
            // These params are built only to convert times, so the ratio passed here is fixed at
            // 1:1.
            val iVideoParams = toVideoParams(work, intArrayOf(1, 1))
            // The length is the media time of the end minus that of the start, so the 4x sections
            // make it shorter than the raw record.
            PlayUtils.convertSrcTimeToMediaTime(iVideoParams, true, record.endTime) - PlayUtils.convertSrcTimeToMediaTime(
                iVideoParams,
                true,
                record.startTime
            )
        } else {
            // Used when there is no record to measure.
            super.getDuration(work)
        }
    }
}
