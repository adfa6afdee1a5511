/*
 * Empty marker type for free-capture models, implemented by ProjectFreeCaptureModel.
 */
package com.melsatra.insta360.editor.function.freecapture

interface IFreeCaptureModel
