/*
 * Formats a speed multiplier as a short label: 0.25 becomes 1/4X.
 */
package com.melsatra.insta360.editor.single.player.newPlayer

data class SpeedItem(
	var value : Float = 1f,
){
	fun getText() : String{
		return if (value>=1){ value.toInt().toString()+"X"}
		else{
			"1/" + Math.round(1f/value).toString()+"X"
		}
	}
}
