package com.melsatra.insta360.editor.single.player.base

/**
 * Icon ids listed in IconType. Each value must stay distinct.
 */
const val VIEW_MODE = 1
const val FILTER = 2
const val EDIT = 3
const val DELETE = 4
const val DOWNLOAD = 5
const val RECOVER = 6
const val STAR = 7
const val ADJUST_CONSTRAINT = 8
const val HIGH_LIGHT = 9
