/*
 * Supplies player parameters for a slip trim, building new video params on each call from the
 * node's work, the given slip save data and the node's create type.
 */
package com.melsatra.insta360.editor.fragment.mediator

import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.editor.single.player.newPlayer.data.PlayerSaveData
import com.melsatra.insta360.editor.single.utils.EditorParamUtils
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams

internal class SlipTrimParamsProvider(
    private val projectNodeData: ProjectNodeData,
    private val slipPlaySaveData: PlayerSaveData,
) : Function0<IVideoParams> {

    override fun invoke(): IVideoParams {
        return EditorParamUtils.buildVideoParams(
            projectNodeData.iWork as IWork,
            slipPlaySaveData,
            projectNodeData.createType,
        )
    }
}
