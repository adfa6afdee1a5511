/*
 * Plays a cut-scene transition between two video clips, with the animation described as Lottie
 * JSON. setCutScene parses the cut scene's JSON into composition data. getLottieSetupInfo builds
 * the render rectangle and the normalized content bounds of both clips, and resets the
 * frame-position tracker. After that, getLottieUpdateInfo is called once per frame: it turns the
 * playback position into a clamped 0–1 progress and samples transform, effect and mask values for
 * layers 0 and 1 at that progress. The delegate keeps the parsed composition, the cut scene (for
 * its duration) and the last sampled position between these calls.
 */
package com.melsatra.insta360.frameworks.ui.player.delegate;

import android.os.SystemClock;

import com.melsatra.arvbmg.previewer.BMGSessionRender;
import com.melsatra.arvbmg.render.lottie.data.CompositionData;
import com.melsatra.arvbmg.render.lottie.data.FloatBezierData;
import com.melsatra.arvbmg.render.lottie.data.IntBezierData;
import com.melsatra.arvbmg.render.lottie.data.bezierdata.PointBezierData;
import com.melsatra.arvbmg.render.lottie.data.bezierdata.ScaleBezierData;
import com.melsatra.arvbmg.render.lottie.transform.LottieUpdateInfo;
import com.melsatra.arvbmg.render.lottie.utils.CutSceneJsonUtils;
import com.melsatra.arvbmg.render.lottie.utils.MaskPathUtils;
import com.melsatra.arvbmg.render.rendermodel.TransitionEffect;
import com.melsatra.arvbmg.render.rendermodel.TransitionTransform;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.FileType;
import com.melsatra.insta360.frameworks.ui.player.params.CutScene;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;

public class CutSceneDelegate {

    private static final Logger sLogger = Logger.getLogger(CutSceneDelegate.class);

    /**
     * Its duration is the denominator that turns a relative position into progress.
     */
    private CutScene mCutScene;
    /**
     * While this is null, getLottieUpdateInfo returns null without touching mCutScene, so update
     * calls made before setCutScene are harmless.
     */
    private CompositionData mCompositionData;
    /**
     * Relative position in ms of the last sampled frame; -1 is a sentinel that makes the first
     * frame after getLottieSetupInfo skip the ordering checks.
     */
    private double mLastCutScenePosition;

    public CutSceneDelegate() {
    }

    /**
     * cutScene must be non-null because its JSON is read at once; each call replaces both the cut
     * scene and its parsed composition.
     */
    public void setCutScene(CutScene cutScene) {
        mCutScene = cutScene;
        mCompositionData = CutSceneJsonUtils.parseCutSceneJson(cutScene.getJson());
    }

    /**
     * Resets the position sentinel, so a new setup starts a fresh sequence of frames. The left
     * clip's bounds become the content-out rectangle and the right clip's bounds become the
     * content-in rectangle.
     */
    public BMGSessionRender.LottieSetupInfo getLottieSetupInfo(IVideoParams leftVideoParams, IVideoParams rightVideoParams, int renderWidth, int renderHeight) {
        mLastCutScenePosition = -1f;
        BMGSessionRender.LottieSetupInfo lottieSetupInfo = new BMGSessionRender.LottieSetupInfo();
        lottieSetupInfo.mRenderRect = new BMGSessionRender.LottieSetupInfo.RenderRect();
        lottieSetupInfo.mRenderRect.renderWidth = renderWidth;
        lottieSetupInfo.mRenderRect.renderHeight = renderHeight;

        // Each array is ordered minX, maxX, minY, maxY in 0..1 render coordinates.
        Float[] rectClip0 = getPoint(leftVideoParams, renderWidth, renderHeight);
        Float[] rectClip1 = getPoint(rightVideoParams, renderWidth, renderHeight);

        lottieSetupInfo.mRenderRect.contentOutMinX = rectClip0[0];
        lottieSetupInfo.mRenderRect.contentOutMaxX = rectClip0[1];
        lottieSetupInfo.mRenderRect.contentOutMinY = rectClip0[2];
        lottieSetupInfo.mRenderRect.contentOutMaxY = rectClip0[3];

        lottieSetupInfo.mRenderRect.contentInMinX = rectClip1[0];
        lottieSetupInfo.mRenderRect.contentInMaxX = rectClip1[1];
        lottieSetupInfo.mRenderRect.contentInMinY = rectClip1[2];
        lottieSetupInfo.mRenderRect.contentInMaxY = rectClip1[3];

        return lottieSetupInfo;
    }

    /**
     * Computes the normalized region a clip fills inside the render area. It returns the full 0..1
     * square for non-UNPANORAMA files, for an exact aspect-ratio match and for a landscape render
     * (width greater than height), because no branch below adjusts that last case. Only a portrait
     * or a square render gets letterboxed bounds.
     */
    private Float[] getPoint(IVideoParams videoParams, int renderWidth, int renderHeight) {
        Float[] rect = new Float[4];
        rect[0] = 0f;
        rect[1] = 1f;
        rect[2] = 0f;
        rect[3] = 1f;
        FileType fileType = videoParams.getFileType();
        if (!FileType.UNPANORAMA.equals(fileType)) {
            // 非普通视频，不用处理
            return rect;
        }
        int videoWidth = videoParams.getWidth();
        int videoHeight = videoParams.getHeight();
        float videoRatio = videoWidth * 1.0f / videoHeight;
        float renderRatio = renderWidth * 1.0f / renderHeight;
        // Exact float equality, so ratios that differ only by rounding still take the branches
        // below.
        if (videoRatio == renderRatio) {
            return rect;
        }
        // Portrait render: the clip spans the full width and is centered vertically. For example,
        // a 1920x1080 video in a 1080x1920 render gives heightRatio = 0.5625 * 0.5625 ≈ 0.3164, so
        // minY ≈ 0.3418 and maxY ≈ 0.6582.
        if (renderHeight > renderWidth) {
            float heightRatio = videoHeight * 1.0f / videoWidth * renderWidth / renderHeight;
            rect[0] = 0f;
            rect[1] = 1f;
            rect[2] = (1f - heightRatio) / 2f;
            rect[3] = (1f + heightRatio) / 2f;
        } else if (renderWidth == renderHeight) {
            // Square render: a landscape clip (ratio ≤ 1) keeps full width and is centered
            // vertically, and a portrait clip keeps full height and is centered horizontally. For
            // 1920x1080 the ratio is 0.5625, giving Y 0.21875..0.78125; for 1080x1920 the ratio is
            // ≈1.778, giving X 0.21875..0.78125.
            float widthRatio = videoHeight * 1.0f / videoWidth;
            rect[0] = widthRatio > 1f ? (1f - 1f / widthRatio) / 2f : 0f;
            rect[1] = widthRatio > 1f ? (1f + 1f / widthRatio) / 2f : 1f;
            rect[2] = widthRatio > 1f ? 0f : (1f - widthRatio) / 2f;
            rect[3] = widthRatio > 1f ? 1f : (1f + widthRatio) / 2f;
        }
        sLogger.i("minX = " + rect[0] + ", maxX = " + rect[1] + ", minY = " + rect[2] + ", maxY = " + rect[3]);
        return rect;
    }

    /**
     * Positions are in ms. The cut scene's progress is (position − lottieStartOffset) / duration,
     * clamped to 0..1; for example, position 1500, offset 1000 and duration 2000 give 0.25.
     */
    public LottieUpdateInfo getLottieUpdateInfo(double position, double lottieStartOffset) {
        if (mCompositionData == null) {
            return null;
        }
        // Wall-clock start for the cost check at the end; uptimeMillis is monotonic and does not
        // count deep sleep.
        long t = SystemClock.uptimeMillis();

        double cutScenePosition = position - lottieStartOffset;
        sLogger.d("getLottieUpdateInfo, cutScenePosition: " + cutScenePosition);
        // The checks only log: a gap over 50 ms suggests a dropped frame, and a non-increasing
        // position suggests a repeat or a seek back. Neither check changes the result.
        if (mLastCutScenePosition >= 0) {
            if (cutScenePosition - mLastCutScenePosition > 50) {
                sLogger.e("cut scene frame maybe skipped, last position: " + mLastCutScenePosition + "ms, current position: " + cutScenePosition + "ms");
            }
            if (cutScenePosition <= mLastCutScenePosition) {
                sLogger.e("cut scene frame equal or back, last position: " + mLastCutScenePosition + "ms, current position: " + cutScenePosition + "ms");
            }
        }
        mLastCutScenePosition = cutScenePosition;

        // The double division means a zero duration with a positive position yields +Infinity,
        // which the upper clamp turns into 1.
        float progress = (float) (cutScenePosition * 1.0 / mCutScene.getDuration());
        if (progress < 0.0f) {
            sLogger.e("progress(" + progress + ") < 0.0f, format it to 0.0f");
            progress = 0.0f;
        }
        if (progress > 1.0f) {
            sLogger.e("progress(" + progress + ") > 1.0f, format it to 1.0f");
            progress = 1.0f;
        }
        // Any of the three sampled parts is null when the composition has no data of that kind.
        LottieUpdateInfo lottieUpdateInfo = new LottieUpdateInfo(0
                , progress
                , getTransitionTransform(mCompositionData, progress)
                , getTransitionEffect(mCompositionData, progress)
                , getLottieMaskData(mCompositionData, progress)
        );

        long cost = SystemClock.uptimeMillis() - t;
        // Integer ms, so ≥ 3 matches the "more than 2ms" in the log.
        if (cost >= 3) {
            sLogger.e("getLottieUpdateInfo cost: " + cost + "ms (more than 2ms)");
        }
        return lottieUpdateInfo;
    }

    /**
     * Returns null unless the composition holds transform data. Otherwise it samples layers 0 and
     * 1 at the same progress. A curve that is absent at this progress falls back to identity:
     * opacity 1, position 0, scale 1, rotation 0.
     */
    private TransitionTransform getTransitionTransform(CompositionData compositionData, float progress) {
        TransitionTransform transitionTransform = null;
        if (compositionData.containsTransformData()) {
            FloatBezierData transformOpacity0 = compositionData.getTransformOpacityByProgress(0, progress);
            PointBezierData transformPosition0 = compositionData.getTransformPositionByProgress(0, progress);
            ScaleBezierData transformScale0 = compositionData.getTransformScaleByProgress(0, progress);
            FloatBezierData transformRotation0 = compositionData.getTransformRotationByProgress(0, progress);
            FloatBezierData transformOpacity1 = compositionData.getTransformOpacityByProgress(1, progress);
            PointBezierData transformPosition1 = compositionData.getTransformPositionByProgress(1, progress);
            ScaleBezierData transformScale1 = compositionData.getTransformScaleByProgress(1, progress);
            FloatBezierData transformRotation1 = compositionData.getTransformRotationByProgress(1, progress);

            // Opacity is stored as a percentage, divided by 100 and capped below 1: 50 becomes
            // 0.5, and 100 or more becomes 0.9999.
            float opacity0 = transformOpacity0 != null ? (transformOpacity0.getValue() / 100f >= 1f ? 0.9999f : transformOpacity0.getValue() / 100f) : 1f;
            float transformX0 = transformPosition0 != null ? transformPosition0.getPoint()[0] : 0f;
            float transformY0 = transformPosition0 != null ? transformPosition0.getPoint()[1] : 0f;
            float transformScaleX0 = transformScale0 != null ? transformScale0.getXScale() : 1f;
            float transformScaleY0 = transformScale0 != null ? transformScale0.getYScale() : 1f;
            // Rotation is sampled in degrees and passed on in radians; for example, 90 becomes
            // about 1.5708.
            float transformRotation0Radians = (float) Math.toRadians(transformRotation0 != null ? transformRotation0.getValue() : 0f);

            float opacity1 = transformOpacity1 != null ? (transformOpacity1.getValue() / 100f >= 1f ? 0.9999f : transformOpacity1.getValue() / 100f) : 1f;
            float transformX1 = transformPosition1 != null ? transformPosition1.getPoint()[0] : 0f;
            float transformY1 = transformPosition1 != null ? transformPosition1.getPoint()[1] : 0f;
            float transformScaleX1 = transformScale1 != null ? transformScale1.getXScale() : 1f;
            float transformScaleY1 = transformScale1 != null ? transformScale1.getYScale() : 1f;
            float transformRotation1Radians = (float) Math.toRadians(transformRotation1 != null ? transformRotation1.getValue() : 0f);

            transitionTransform = new TransitionTransform(
                    opacity0,
                    transformX0, transformY0, 0f, 0f, transformScaleX0, transformScaleY0, transformRotation0Radians,
                    opacity1,
                    transformX1, transformY1, 0f, 0f, transformScaleX1, transformScaleY1, transformRotation1Radians
            );
        }
        return transitionTransform;
    }

    /**
     * Returns null unless the composition holds effect data. Missing curves default to 0, and the
     * integer dimension and radial-type values are widened to float for the constructor.
     */
    private TransitionEffect getTransitionEffect(CompositionData compositionData, float progress) {
        TransitionEffect transitionEffect = null;
        if (compositionData.containsEffectData()) {
            FloatBezierData effectGaussianBlurriness0 = compositionData.getEffectGaussianBlurriness(0, progress);
            IntBezierData effectGaussianDimensions0 = compositionData.getEffectGaussianDimensions(0, progress);
            FloatBezierData effectRadialAmount0 = compositionData.getEffectRadialAmount(0, progress);
            PointBezierData effectRadialCenter0 = compositionData.getEffectRadialCenter(0, progress);
            IntBezierData effectRadialType0 = compositionData.getEffectRadialType(0, progress);
            FloatBezierData effectGaussianBlurriness1 = compositionData.getEffectGaussianBlurriness(1, progress);
            IntBezierData effectGaussianDimensions1 = compositionData.getEffectGaussianDimensions(1, progress);
            FloatBezierData effectRadialAmount1 = compositionData.getEffectRadialAmount(1, progress);
            PointBezierData effectRadialCenter1 = compositionData.getEffectRadialCenter(1, progress);
            IntBezierData effectRadialType1 = compositionData.getEffectRadialType(1, progress);

            transitionEffect = new TransitionEffect(
                    effectGaussianBlurriness0 != null ? effectGaussianBlurriness0.getValue() : 0f,
                    // 模糊尺寸
                    effectGaussianDimensions0 != null ? effectGaussianDimensions0.getValue() : 0f,
                    effectRadialAmount0 != null ? effectRadialAmount0.getValue() : 0f,
                    // 缩放中心X
                    effectRadialCenter0 != null ? effectRadialCenter0.getPoint()[0] : 0f,
                    // 缩放中心Y
                    effectRadialCenter0 != null ? effectRadialCenter0.getPoint()[1] : 0f,
                    effectRadialType0 != null ? effectRadialType0.getValue() : 0f,
                    effectGaussianBlurriness1 != null ? effectGaussianBlurriness1.getValue() : 0f,
                    effectGaussianDimensions1 != null ? effectGaussianDimensions1.getValue() : 0f,
                    effectRadialAmount1 != null ? effectRadialAmount1.getValue() : 0f,
                    effectRadialCenter1 != null ? effectRadialCenter1.getPoint()[0] : 0f,
                    effectRadialCenter1 != null ? effectRadialCenter1.getPoint()[1] : 0f,
                    effectRadialType1 != null ? effectRadialType1.getValue() : 0f
            );
        }
        return transitionEffect;
    }

    /**
     * Returns null unless the composition holds mask data. The mask is built only from layer 1's
     * shape and opacity, with fixed 500 by 500 arguments that do not depend on the render size.
     * The build time is logged at debug level.
     */
    private LottieUpdateInfo.LottieMaskData getLottieMaskData(CompositionData compositionData, float progress) {
        LottieUpdateInfo.LottieMaskData lottieMaskData = null;
        if (compositionData.containsMaskData()) {
            long t1 = SystemClock.uptimeMillis();
            lottieMaskData = MaskPathUtils.getLottieMaskData(compositionData.getMaskShape(1, progress),
                    compositionData.getMaskOpacity(1, progress), 500, 500);
            long t2 = SystemClock.uptimeMillis();
            sLogger.d("generate lottie mask cost: " + (t2 - t1) + "ms");
        }
        return lottieMaskData;
    }
}
