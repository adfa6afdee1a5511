/*
 * A dolly-zoom result that AIModule stores as JSON: a Record, a SpeedItem, a turnBack flag and an
 * optional path.
 */
package com.melsatra.insta360.editor.abseditor.explode

import com.melsatra.insta360.editor.single.player.newPlayer.SpeedItem
import com.melsatra.insta360.frameworks.ui.player.params.Record

data class DollyZoomResult(val record: Record, val speedItem: SpeedItem, val turnBack: Boolean, val path: String = "")
