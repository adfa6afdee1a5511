/*
 * Player contract for the filter screen, adding nothing to IPlayerView.
 */
package com.melsatra.insta360.editor.function.filter

import com.melsatra.insta360.editor.function.IPlayerView

interface IFilterPlayerView : IPlayerView
