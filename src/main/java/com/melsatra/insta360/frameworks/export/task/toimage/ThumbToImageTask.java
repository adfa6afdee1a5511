/*
 * Exports a still image from a single thumbnail, using media parameters that may be either video
 * or image parameters. ToImageTask calls the hooks in order: extra data is loaded unless
 * cancelled, then a render-option delegate is built from the media parameters, then export info
 * with one source and timestamp 0, then the frame callback. The inner callback combines render
 * options, watermark, camera and stabilizer into a ClipRenderInfo that it builds on each request.
 * Because prepareRenderOptionDelegate runs before getThumbExportCallback, the callback receives
 * the delegate that prepare created.
 */
package com.melsatra.insta360.frameworks.export.task.toimage;

import com.melsatra.arvbmg.exporter.BMGImageExport;
import com.melsatra.arvbmg.exporter.DashBoardImage;
import com.melsatra.arvbmg.exporter.ImageExportInfo;
import com.melsatra.arvbmg.previewer.ClipRenderInfo;
import com.melsatra.arvbmg.render.camera.DefaultCameraController;
import com.melsatra.arvbmg.render.gyro.BMGStabilizer;
import com.melsatra.graphicpath.render.engine.Transform;
import com.melsatra.graphicpath.render.rendermodel.RenderModelType;
import com.melsatra.insta360.frameworks.export.task.single.params.image.IExportImageParams;
import com.melsatra.insta360.frameworks.export.IExportListener;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.player.CameraControllerFactory;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.delegate.CameraDelegate;
import com.melsatra.insta360.frameworks.ui.player.delegate.RenderOptionDelegate;
import com.melsatra.insta360.frameworks.ui.player.delegate.WatermarkDelegate;
import com.melsatra.insta360.frameworks.ui.player.delegate.params.ICameraParams;
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams;
import com.melsatra.insta360.frameworks.ui.player.utils.FilterInfoUtils;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;

import java.nio.ByteBuffer;

public class ThumbToImageTask extends ToImageTask {

    private static final Logger sLogger = Logger.getLogger(ThumbToImageTask.class);

    private String mThumbnailUrl;
    /**
     * Created by prepareRenderOptionDelegate. The callback reads it when building clip info, so it
     * must be set before getThumbExportCallback is called.
     */
    private RenderOptionDelegate mRenderOptionDelegate;
    private IMediaParams mMediaParams;

    public ThumbToImageTask(int eventId, String thumbnailUrl, IMediaParams mediaParams,
                            IExportImageParams exportImageParams, IExportListener exportListener) {
        super(eventId, exportImageParams, exportListener);
        mThumbnailUrl = thumbnailUrl;
        mMediaParams = mediaParams;
    }

    /**
     * Loading has no cancel hook here. Cancellation is seen only through mIsCanceled, which
     * loadExtraInfo checks before and after loading.
     */
    @Override
    void cancelLoadExtraInfo() {
        // do nothing
    }

    @Override
    int loadExtraInfo() {
        // The flag is checked again after loading. A cancel that arrives during loadExtraData
        // therefore still returns the cancel code, even though the data was loaded.
        if (!mIsCanceled) {
            if (mMediaParams instanceof IVideoParams) {
                IVideoParams videoParams = (IVideoParams) mMediaParams;
                videoParams.loadExtraData();
            } else if (mMediaParams instanceof IImageParams) {
                IImageParams imageParams = (IImageParams) mMediaParams;
                imageParams.loadExtraData();
            }
        }

        // -31010 means canceled
        return mIsCanceled ? -31010 : 0;
    }

    @Override
    void prepareRenderOptionDelegate() {
        if (mMediaParams instanceof IVideoParams) {
            IVideoParams videoParams = (IVideoParams) mMediaParams;
            mRenderOptionDelegate = new RenderOptionDelegate(videoParams, null);
        } else if (mMediaParams instanceof IImageParams) {
            IImageParams imageParams = (IImageParams) mMediaParams;
            mRenderOptionDelegate = new RenderOptionDelegate(imageParams, null);
        }
    }

    @Override
    ImageExportInfo getImageExportInfo() {
        // Export info for a single source. The one-entry URL array uses the export width, height
        // and decoder choice from the params. The timestamp array holds only 0, which matches
        // getExportTimeStamp.
        return new ImageExportInfo(
                new String[]{mThumbnailUrl},
                mExportImageParams.getWidth(),
                mExportImageParams.getHeight(),
                mExportImageParams.isUseSoftwareDecoder(),
                false,
                true,
                4,
                true,
                true,
                new long[]{0},
                1,
                0);
    }

    @Override
    long getExportTimeStamp() {
        // This is the only timestamp listed in getImageExportInfo, so the frame is taken at the
        // start of the thumbnail.
        return 0;
    }

    @Override
    BMGImageExport.ThumbExportCallback getThumbExportCallback() {
        return new ThumbExportCallbackImpl(mMediaParams, mExportImageParams, mRenderOptionDelegate);
    }

    /**
     * Answers the exporter's per-clip and per-frame requests. The delegates are built once in the
     * constructor, and clip info is rebuilt from them on each request.
     */
    private static class ThumbExportCallbackImpl implements BMGImageExport.ThumbExportCallback {

        private IMediaParams mMediaParams;
        private IExportImageParams mExportImageParams;

        private RenderOptionDelegate mRenderOptionDelegate;
        private WatermarkDelegate mWatermarkDelegate;
        private CameraDelegate mCameraDelegate;

        private ThumbExportCallbackImpl(IMediaParams mediaParams, IExportImageParams exportImageParams, RenderOptionDelegate renderOptionDelegate) {
            mMediaParams = mediaParams;
            mExportImageParams = exportImageParams;

            // ---- Watermark ----
            if (mMediaParams instanceof IImageParams) {
                mWatermarkDelegate = new WatermarkDelegate((IImageParams) mMediaParams);
            } else if (mMediaParams instanceof IVideoParams) {
                mWatermarkDelegate = new WatermarkDelegate((IVideoParams) mMediaParams);
            }

            // ---- Render Option ----
            mRenderOptionDelegate = renderOptionDelegate;

            // ---- Camera ----
            mCameraDelegate = new CameraDelegate();
            // This cast requires the media params to implement ICameraParams, otherwise
            // construction throws ClassCastException.
            mCameraDelegate.setCameraParams((ICameraParams) mMediaParams);

            // Camera Controller
            if (mCameraDelegate.supportCamera()) {
                mCameraDelegate.setCameraController(new DefaultCameraController(mCameraDelegate.getSphereViewMode(false)));
            }
        }

        @Override
        public DashBoardImage onGetDashboard(int index, double progress, double timeToEnd, double avgSpeed) {
            // No dashboard overlay is drawn on the exported image.
            return null;
        }

        @Override
        public ClipRenderInfo onGetClipRenderInfo(int index) {
            // The index is ignored, so every clip gets the same freshly built info.
            return getClipRenderInfo();
        }

        @Override
        public void onFrameRender(int frameSeq, double extraData, double lenToSphere, double exportProgress) {
            Transform newTransform = null;
            // The transform is pushed to the camera only when the params enable it and supply a
            // non-null value. Otherwise the camera keeps its current transform.
            if (mExportImageParams.isUseTransform()) {
                newTransform = mExportImageParams.getTransform();
            }

            if (newTransform != null) {
                mCameraDelegate.setTransform(newTransform);
            }
        }

        @Override
        public void onDecodeData(ByteBuffer data, int width, int height) {

        }

        private ClipRenderInfo getClipRenderInfo() {
            ClipRenderInfo clipRenderInfo = new ClipRenderInfo();

            // ---- Render model ----
            RenderModelType modelType = mRenderOptionDelegate.getRenderModelType(0);
            clipRenderInfo.setModelType(modelType.getType());
            clipRenderInfo.setImageLayout(mRenderOptionDelegate.getImageLayout());
            clipRenderInfo.setICameraControllerFactory(new CameraControllerFactory(mCameraDelegate.getCameraController()));

            // ---- Antishake ----
            BMGStabilizer bmgStabilizer = null;
            // Stays -1 only when the params are neither kind, and in that case the stabilizer is
            // also null, so the value is never applied.
            int originalStabType = -1;
            if (mMediaParams instanceof IImageParams) {
                IImageParams imageParams = (IImageParams) mMediaParams;
                bmgStabilizer = imageParams.getSingleStabilizer();
                originalStabType = imageParams.getStabType(imageParams.getAntiShakeMode());
            } else if (mMediaParams instanceof IVideoParams) {
                IVideoParams videoParams = (IVideoParams) mMediaParams;
                bmgStabilizer = videoParams.getSingleStabilizer();
                originalStabType = videoParams.getStabType(videoParams.getAntiShakeMode());
            }
            // Stabilization is added only when the params have a stabilizer. Its type is reset
            // from the current anti-shake mode on every call, and the stabilizing type is set to
            // NORMAL.
            if (bmgStabilizer != null) {
                bmgStabilizer.updateStabType(originalStabType);
                clipRenderInfo.setStabilizer(bmgStabilizer);
                clipRenderInfo.setStabilizingType(ClipRenderInfo.StabilizingType.NORMAL);
            }

            // ---- Offset ----
            clipRenderInfo.setOffset(modelType.getOffset());

            // ---- Logo ----
            clipRenderInfo.setLogoInfo(mRenderOptionDelegate.getLogoInfo(mRenderOptionDelegate.isLogoEnabled()));

            // ---- Filter(s) ----
            clipRenderInfo.setFilterInfos(getClipFilterInfos());

            // The sphere mesh density is fixed here rather than taken from the params.
            clipRenderInfo.setSphereSlices(100);
            clipRenderInfo.setSphereStacks(50);

            return clipRenderInfo;
        }

        private ClipRenderInfo.FilterInfo[] getClipFilterInfos() {
            // The render filters are merged with a watermark filter sized to the export width and
            // height. When the watermark is disabled, null is passed in its place.
            return FilterInfoUtils.mergeFilterInfos(
                    mRenderOptionDelegate.getFilterInfoArray(),
                    mWatermarkDelegate.isWatermarkEnabled(mExportImageParams.isApplyWatermark())
                            ? mWatermarkDelegate.getWatermarkFilterInfo(mExportImageParams.getWidth(), mExportImageParams.getHeight(), mExportImageParams.isApplyWatermark())
                            : null);
        }

    }

}
