/*
 * Builds the export items for panoramic VR360 videos that are not bullet time. checkSupport gates
 * the model on the media params. buildShareItemList then returns three items in a fixed order: the
 * full video, a cover image and a single video frame, each made through ShareModelUtils. Only the
 * video item goes through buildShareItemOrigin, which narrows the width before delegating.
 */
package com.melsatra.insta360.share.model.shareModel;

import androidx.annotation.NonNull;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.FileType;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.ExportType;
import com.melsatra.insta360.share.model.shareExportItem.ExportItem;

import java.util.ArrayList;
import java.util.List;

public class ShareModelVr360PanoVideo extends ShareModel {

    public ShareModelVr360PanoVideo(IMediaParams mediaParams) {
        super(mediaParams);
    }

    @Override
    public boolean checkSupport() {
        // The instanceof test runs first, so the two casts after it cannot throw; VR360 clips
        // flagged as bullet time are rejected.
        return mMediaParams instanceof IVideoParams && ((IVideoParams) mMediaParams).getFileType() == FileType.VR360 && !((IVideoParams) mMediaParams).isBulletTime();
    }

    @Override
    public String getTitle() {
        return FrameworksStringUtils.getInstance().getString(R.string.share_pano_video);
    }

    @Override
    public ExportType getExportType() {
        return ExportType.PANO_VIDEO;
    }

    @Override
    public ExportItem buildShareItemOrigin(String path, int width, int height, int frameRate, int bitrate,
                                           String audioPath, String config) {
        // Rounds the width down to a multiple of 16, for example 1925 has remainder 5 and becomes
        // 1920, while 3840 is kept; the height is passed through unchanged.
        int remainder = width % 16;
        int alignedWidth = remainder == 0 ? width : width - remainder;
        return ShareModelUtils.getOriginalVideoItem(mMediaParams, path, alignedWidth, height, frameRate, bitrate, 10, audioPath, config, false);
    }

    @Override
    public List<ExportItem> buildShareItemList(String path, int width, int height, int frameRate, int bitrate,
                                               String audioPath, String config) {
        // The list always holds exactly three items, in the order video, cover, frame.
        List<ExportItem> shareItemList = new ArrayList<>();
        // 视频
        shareItemList.add(buildShareItemOrigin(path, width, height, frameRate, bitrate, audioPath, config));
        // 封面
        int[] coverSize = ShareModelUtils.getCoverExportSize(((IVideoParams) mMediaParams).getScreenRatio());
        // The cast relies on the params being video params, as checkSupport requires; the cover
        // size is derived from the screen ratio and the cover is taken at the trim start.
        shareItemList.add(ShareModelUtils.getCoverItem(mMediaParams, coverSize, ((IVideoParams) mMediaParams).getTrimStart(), 1));
        // 视频帧
        shareItemList.add(ShareModelUtils.getVideoFrameItem(mMediaParams, width, height, ((IVideoParams) mMediaParams).getTrimStart(), 10));

        return shareItemList;
    }

    @NonNull
    @Override
    public String getKeyString() {
        return "Export Pano";
    }

    @Override
    public String getName() {
        return "ShareTypeVr360PanoVideo";
    }
}
