/*
 * Player contract for the volume screen, adding nothing to IPlayerView.
 */
package com.melsatra.insta360.editor.function.volume

import com.melsatra.insta360.editor.function.IPlayerView

interface IVolumePlayerView : IPlayerView
