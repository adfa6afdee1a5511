/*
 * Implementation of IFreeCaptureModel that adds no state or behavior.
 */
package com.melsatra.insta360.editor.function.freecapture

class ProjectFreeCaptureModel : IFreeCaptureModel {

}
