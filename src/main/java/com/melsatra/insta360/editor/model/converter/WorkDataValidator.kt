/*
 * Validator for IWork that asks the Editor singleton's dependency object whether the work exists,
 * with no logic of its own.
 */
package com.melsatra.insta360.editor.model.converter

import com.melsatra.insta360.editor.Editor
import com.melsatra.insta360.frameworks.model.IWork

/**
 * 此 validator 检测 work 是否存在
 */
object WorkDataValidator : DataValidator<IWork> {

    override fun isValidated(data: IWork): Boolean {
        return Editor.getInstance().dependency.isWorkExist(data)
    }
}
