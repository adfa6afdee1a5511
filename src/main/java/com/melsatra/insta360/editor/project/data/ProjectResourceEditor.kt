/*
 * Resource editor for a single ProjectNodeData; each loadPersistence call wraps that data in a new
 * ProjectPersistenceData.
 */
package com.melsatra.insta360.editor.project.data

import com.melsatra.insta360.editor.abseditor.data.BasePersistenceData
import com.melsatra.insta360.editor.abseditor.data.DefaultResourceEditor
import com.melsatra.insta360.editor.model.data.ProjectNodeData

class ProjectResourceEditor(val data: ProjectNodeData) : DefaultResourceEditor() {
    override fun loadPersistence(): BasePersistenceData {
        return ProjectPersistenceData(data)
    }
}
