/*
 * Watches camera connection and storage-card events, delivered on the main thread through
 * EventBus, and reopens the project editor for the current project when a camera connects or
 * disconnects. Events are ignored unless the project has at least one node with a remote url. Both
 * paths first call IWorkRepository.refreshAlbums and act only inside its callback. The disconnect
 * path also asks the new editor to show the disconnect toast. Events arrive only between register
 * and unRegister, and updateData changes which project is checked and reopened.
 */
package com.melsatra.insta360.editor.fragment.utils.remote

import androidx.fragment.app.FragmentActivity

import com.melsatra.insta360.editor.activity.ProjectEditorActivity
import com.melsatra.insta360.editor.function.base.ItemEditorActivity
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.frameworks.camera.BaseCamera
import com.melsatra.insta360.frameworks.event.CameraSDCardStateChangedEvent
import com.melsatra.insta360.frameworks.event.CameraStatusChangedEvent
import com.melsatra.insta360.frameworks.repository.IWorkRepository

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Both properties are read when the refresh callback runs, so it uses the values current at that
 * moment, not those from when the event arrived.
 */
class RemoteDelegate(var projectData: ProjectData, var activity: FragmentActivity) {
    fun updateData(projectData: ProjectData) {
        this.projectData = projectData
    }

    /**
     * Must be paired with unRegister, because EventBus keeps a reference to this delegate until it
     * is unregistered.
     */
    fun register() {
        EventBus.getDefault().register(this)
    }

    fun unRegister() {
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCameraStatusChangedEvent(event: CameraStatusChangedEvent) {
        if (!RemoteProjectHelper.isContainRemote(projectData)) {
            return
        }
        // Only events with eventId -1000 are handled, and events from BLE-connected cameras are
        // skipped.
        if (event.eventId == -1000) {
            if (event.baseCamera.connectType == BaseCamera.ConnectType.BLE) {
                return
            }
            // Reaching READY counts as a connect and returns early, so the disconnect check below
            // is skipped; any other status counts as a disconnect only when the previous status
            // was READY.
            when (event.baseCamera.cameraStatus) {
                BaseCamera.CameraStatus.READY -> {
                    onConnect()
                    return
                }
                else -> {
                }
            }
            if (event.oldCameraStatus == BaseCamera.CameraStatus.READY) {
                onDisConnect()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCameraSDCardStateChangedEvent(event: CameraSDCardStateChangedEvent) {
        if (!RemoteProjectHelper.isContainRemote(projectData)) {
            return
        }
        // Only events with errorCode 0 are handled; storageCardState 0 takes the connect path, and
        // any other value takes the disconnect path.
        if (event.errorCode == 0) {
            if (event.baseCamera.storageCardState == 0) {
                onConnect()
            } else {
                onDisConnect()
            }
        }
    }

    private fun onConnect() {
        IWorkRepository.refreshAlbums(object : IWorkRepository.IWorkRefreshListener {
            // errorCode is not checked, so the editor is reopened even when the refresh reports an
            // error.
            override fun onIWorkRefreshResult(errorCode: Int) {
                // A ProjectEditorActivity starts a new instance of itself and finishes the old
                // one, an ItemEditorActivity stays open under the new editor, and any other
                // activity does nothing.
                if (activity is ProjectEditorActivity) {
                    ProjectEditorActivity.startActivity(activity, projectData.id)
                    activity.finish()
                } else if (activity is ItemEditorActivity) {
                    ProjectEditorActivity.startActivity(activity, projectData.id)
                }
            }
        })
    }

    private fun onDisConnect() {
        IWorkRepository.refreshAlbums(object : IWorkRepository.IWorkRefreshListener {
            override fun onIWorkRefreshResult(errorCode: Int) {
                if (activity is ProjectEditorActivity) {
                    // The disconnect path reopens with the disconnect toast so unavailable remote clips can
                    // be shown as placeholders.
                    ProjectEditorActivity.startActivity(activity, projectData.id, showDisconnectToast = true)
                    activity.finish()
                } else if (activity is ItemEditorActivity) {
                    ProjectEditorActivity.startActivity(activity, projectData.id, showDisconnectToast = true)
                }
            }
        })
    }
}
