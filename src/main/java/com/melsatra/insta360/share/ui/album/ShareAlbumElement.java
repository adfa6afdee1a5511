/*
 * Holds one album work's share state. It has three share items, built in the order Original,
 * PanoCircleThumb, PanoSquareThumb, and an md5 taken from the work. It also keeps the cloud reply
 * fields and the export and upload positions that ShareAlbumController advances.
 */
package com.melsatra.insta360.share.ui.album;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.ShareItem;
import com.melsatra.insta360.share.model.album.ShareAlbumUtils;
import com.melsatra.insta360.share.model.network.upload.UploadKeys;
import com.melsatra.insta360.share.model.network.upload.UploadStorage;

import java.util.ArrayList;
import java.util.List;

public class ShareAlbumElement {

    public String mThumbnailPath;
    public int mProgress;
    /**
     * The constructor does not set this, so it starts as null. The controller skips only Fail and
     * reports success only when the status is not yet Success.
     */
    public Status mStatus;
    public String mMd5;
    public boolean mIsExist;
    public String mIdentifier;
    public IWork mWork;
    public UploadKeys mUploadKeys;
    public List<ShareItem> mShareItemAlbumsList = new ArrayList<>();
    /**
     * Number of share items already exported. A value of 1 or more means item 0 is done and
     * mThumbnailPath is set.
     */
    public int mExportIndex;
    /**
     * Number of share items uploaded, or counted as uploaded because the element already exists in
     * the cloud.
     */
    public int mUploadIndex;
    public UploadStorage mUploadStorage;
    public String mEditText;
    public String mHintText;

    public ShareAlbumElement(IWork work) {
        mWork = work;
        mHintText = FrameworksStringUtils.getInstance().getString(R.string.album_item_hint);

        mShareItemAlbumsList = new ArrayList<>();

        // The order matters: index 0 is exported first and becomes the thumbnail, and the
        // controller picks the upload sign from each item's type.
        mShareItemAlbumsList.add(new ShareItem.Builder(ShareItem.Type.Original).build());

        mShareItemAlbumsList.add(new ShareItem.Builder(ShareItem.Type.PanoCircleThumb).build());

        mShareItemAlbumsList.add(new ShareItem.Builder(ShareItem.Type.PanoSquareThumb).build());

        mMd5 = ShareAlbumUtils.getAlbumFileNameMd5(mWork);
    }

    public String getDescription() {
        // Returns "" instead of null when no text was entered.
        return mEditText == null || mEditText.length() == 0 ? "" : mEditText;
    }

    public enum Status {
        Working,
        Success,
        Fail
    }
}
