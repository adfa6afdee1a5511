/*
 * Gives runningPlanetDetectObj of a WorkStatus as a reference bound to that receiver.
 */
package com.melsatra.insta360.editor.single.model

import com.melsatra.insta360.editor.single.model.data.WorkStatus

internal val WorkStatus.runningPlanetDetectObjProperty
    get() = this::runningPlanetDetectObj
