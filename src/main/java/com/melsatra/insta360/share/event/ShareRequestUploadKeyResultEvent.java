/*
 * Share event whose three result fields are filled through setters and read by listeners; each
 * stays null until it is set.
 */
package com.melsatra.insta360.share.event;

import com.melsatra.insta360.share.model.network.result.struct.ApiCover;
import com.melsatra.insta360.share.model.network.upload.UploadItem;
import com.melsatra.insta360.share.model.network.upload.UploadStorage;

/**
 * Result of asking the server for upload keys: where to upload, the keys of the file and of the
 * cover.
 */
public class ShareRequestUploadKeyResultEvent extends ShareEvent {

    /**
     * Storage location and temporary credentials for the upload.
     */
    private UploadStorage mUploadStorage;
    /**
     * Holds a single item, whereas GenerateUploadKeyResultData parses a list of them.
     */
    private UploadItem mUploadItem;
    /**
     * Upload key for the cover and the url it will be served from.
     */
    private ApiCover mApiCover;

    public ShareRequestUploadKeyResultEvent(int eventId) {
        super(eventId);
    }

    public UploadStorage getUploadStorage() {
        return mUploadStorage;
    }

    public void setUploadStorage(UploadStorage uploadStorage) {
        mUploadStorage = uploadStorage;
    }

    public UploadItem getUploadItem() {
        return mUploadItem;
    }

    public void setUploadItem(UploadItem uploadItem) {
        mUploadItem = uploadItem;
    }

    public ApiCover getApiCover() {
        return mApiCover;
    }

    public void setApiCover(ApiCover apiCover) {
        mApiCover = apiCover;
    }
}
