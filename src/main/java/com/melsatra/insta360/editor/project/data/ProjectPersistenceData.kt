/*
 * Persistence type for project editing, built from a ProjectNodeData and extending
 * BasePersistenceData.
 */
package com.melsatra.insta360.editor.project.data

import com.melsatra.insta360.editor.abseditor.data.BasePersistenceData
import com.melsatra.insta360.editor.model.data.ProjectNodeData

class ProjectPersistenceData(data: ProjectNodeData) : BasePersistenceData(){

    override fun save() {
    }
}
