/*
 * Player contract for the fit screen, adding nothing to IPlayerView.
 */
package com.melsatra.insta360.editor.function.fit

import com.melsatra.insta360.editor.function.IPlayerView

interface IFitPlayerView : IPlayerView
