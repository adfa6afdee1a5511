/*
 * Reports changed music settings as BgmData, or a request to change music.
 */
package com.melsatra.insta360.editor.fragment.part

import com.melsatra.insta360.editor.model.data.BgmData

interface IMusicEditListener {

    fun onMusicSettingChange(bgmData: BgmData)

    fun onChangeMusicClick()
}
