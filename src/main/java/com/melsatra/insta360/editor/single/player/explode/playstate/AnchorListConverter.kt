/*
 * Converts the work's anchor list off the UI thread, then hides loading and, for VR360 works only,
 * starts track-look-at from type 3 and 4 anchors. Pairs are sorted by time before reaching the
 * track-look-at editor, and hasTrackLookAt is saved, which PlayerLoadListener checks before
 * calling checkAnchorList again.
 */
package com.melsatra.insta360.editor.single.player.explode.playstate

import com.melsatra.insta360.editor.single.model.WorkStatusController
import com.melsatra.insta360.editor.smart.choose.ai.isVR360
import com.melsatra.insta360.frameworks.model.anchor.AnchorData
import com.melsatra.insta360.frameworks.model.anchor.AnchorDataUtils
import com.melsatra.insta360.frameworks.model.timelapse.TimeLapseData
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity

class AnchorListConverter(private val player: NormalStatePlayer, private val anchorDataList: ArrayList<AnchorData>, private val frameworksActivity: FrameworksActivity) : () -> Unit {
    override fun invoke() {
        // Uses the work's first-frame timestamp, fps and time-lapse data, and runs on the thread
        // invoke is called from.
        val convertAnchorDataList = AnchorDataUtils.convertAnchorDataList(
            anchorDataList, player.eWork.getFirstFrameTimeStamp(),
            player.eWork.isTimeLapse, player.eWork.fps, TimeLapseData.ByteArray2TimelapseData(player.eWork.loadTimeLapse())
        )
        // Loading is hidden for every work, VR360 or not.
        frameworksActivity.runOnUiThread {
            frameworksActivity.hideLoading()
            if (player.eWork.isVR360()) {
                // (anchor type, first timestamp) pairs of the anchors of type 3 and 4
                val trackLookAtList = ArrayList<Pair<Int, Long>>()
                for (anchorData in convertAnchorDataList.filter {
                    it.type == 3 || it.type == 4
                }) {
                    // Only the first element of each timestamp entry is kept, one pair per entry.
                    for (time in anchorData.timestampList) {
                        if (!trackLookAtList.add(Pair(anchorData.type, time[0]))) {
                            break
                        }
                    }
                }

                // Orders by time, e.g. type 3 at 500 and type 4 at 200 become [(4, 200), (3,
                // 500)].
                if (trackLookAtList.size > 1) {
                    trackLookAtList.sortBy { it.second }
                }

                if (trackLookAtList.size > 0) {
                    // Stabilization type is reset to 0 before tracking starts and the state
                    // switches to 7.
                    player.eWork.edit().stabType = 0
                    player.trackLookAtEditor.startTrackLookAt(trackLookAtList)
                    player.stateController.switchToState(7)
                }

                // Saved even when no type 3 or 4 anchors were found.
                val workStatus = WorkStatusController.getInstance().queryWorkStatus(player.eWork)
                workStatus.hasTrackLookAt = true
                WorkStatusController.getInstance().saveWorkStatus(player.eWork, workStatus)
            }
        }
    }
}
