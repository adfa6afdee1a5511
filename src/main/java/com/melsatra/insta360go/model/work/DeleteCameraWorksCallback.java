/*
 * Handles one step of a sequential camera file deletion. When the camera reports the result for
 * the list entry at index, it logs the error code and entry name. After 300 ms on FileManager's
 * handler, it calls deleteCameraWorksInner with the next index.
 */
package com.melsatra.insta360go.model.work;

import com.melsatra.insta360go.camera.GoCamera;

import java.util.List;

class DeleteCameraWorksCallback implements GoCamera.IGoCameraFileOperationResultCallback {

    final FileManager fileManager;
    final int index;
    /**
     * Entries are cast to String when logged, so the list is expected to hold file names.
     */
    final List list;

    DeleteCameraWorksCallback(FileManager fileManager, int index, List list) {
        this.fileManager = fileManager;
        this.index = index;
        this.list = list;
    }

    @Override
    public void onGoCameraDeleteFiles(int errorCode) {
        FileManager.sLogger.i("deleteCameraWork errorCode:" + errorCode + ",index:" + index + ",name:" + (String) list.get(index));
        // continue with the next file after a short delay
        fileManager.mHandler.postDelayed(() -> {
            fileManager.deleteCameraWorksInner(list, index + 1);
        }, 300L);
    }

}
