/*
 * Holds shared helpers for smart-trim parts. One turns a dialog into a top-anchored, undimmed
 * overlay whose height leaves room for a bottom offset. The other is a lazily built map from work
 * repository types to pairs of drawables.
 */
package com.melsatra.insta360.editor.smart.choose.part

import android.app.Dialog
import android.util.ArrayMap
import android.view.Gravity
import android.view.WindowManager
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.utils.getScreenHeight
import com.melsatra.insta360.editor.utils.kotlind.function.clearBackground
import com.melsatra.insta360.frameworks.repository.IWorkRepository
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils

/**
 * The receiver is nullable, so calling this on a null dialog does nothing.
 */
fun Dialog?.setPlayerDialogAttrs(offset: Int) {
    this?.setCanceledOnTouchOutside(false)
    this?.window?.also {
        // With FLAG_NOT_TOUCH_MODAL, touches outside the window go to the windows behind it, so
        // the screen below stays usable.
        it.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
        it.setDimAmount(0f)
        it.attributes?.gravity = Gravity.TOP
        it.clearBackground()

        // Height is the available height minus the offset. With no owner activity it uses screen
        // height less the status bar, e.g. 2000 - 80 - 300 = 1620 for an offset of 300.
        it.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            (if (ownerActivity == null) {
                getScreenHeight() - FrameworksSystemUtils.getStatusBarHeight()
            } else {
                FrameworksSystemUtils.getScreenSize(ownerActivity)[1]
            }) - offset
        )
    }
}

val sConfigMap: ArrayMap<IWorkRepository.Type, Pair<Int, Int>> by lazy {
    ArrayMap<IWorkRepository.Type, Pair<Int, Int>>().also {
        it[IWorkRepository.Type.REMAIN] = Pair(R.drawable.pro_ic_album_d, R.drawable.pro_ic_album_n)
        it[IWorkRepository.Type.PHOTO] = Pair(R.drawable.pro_ic_photo_d, R.drawable.pro_ic_photo_n)
        it[IWorkRepository.Type.VIDEO] = Pair(R.drawable.pro_ic_video_d, R.drawable.pro_ic_video_n)
        it[IWorkRepository.Type.STAR] = Pair(R.drawable.pro_ic_favorite_d, R.drawable.pro_ic_favorite_n)
    }
}
