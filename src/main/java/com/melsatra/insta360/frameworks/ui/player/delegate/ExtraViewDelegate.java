/*
 * Coordinates the dashboard, floating-text and pivot-point delegates for both on-screen playback
 * and export. For preview, it derives a design size from the player's aspect ratio and forwards
 * resize and per-frame time updates to each delegate. For export, getExtraViewData builds an
 * offscreen FrameLayout at export size holding its own DashBoardView and FloatTextView and
 * attaches them to the delegates. It then lays the container out by hand, draws it into an
 * ARGB_8888 bitmap and returns the raw pixels as a DashBoardImage. The export size, design size
 * and offscreen views are created on the first export call and reused afterwards.
 */
package com.melsatra.insta360.frameworks.ui.player.delegate;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.melsatra.arvbmg.exporter.DashBoardImage;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.FileType;
import com.melsatra.insta360.frameworks.ui.player.delegate.params.IExtraViewParams;
import com.melsatra.insta360.frameworks.ui.player.utils.GeneralParamsUtils;
import com.melsatra.insta360.frameworks.ui.player.widget.dashboard.DashBoardView;
import com.melsatra.insta360.frameworks.ui.player.widget.text.FloatTextView;

import java.nio.ByteBuffer;

/**
 * 集中处理 DashBoardView、FloatTextView 和 PivotPoint 相关代码逻辑
 */
public class ExtraViewDelegate {

    private final static Logger sLogger = Logger.getLogger(ExtraViewDelegate.class);

    /**
     * Supplies the file type, fit mode, screen ratio and rotation used to pick the aspect ratio.
     * It must be set before updateExtraViewSize, or before an export whose design size is not yet
     * cached.
     */
    private IExtraViewParams mExtraViewParams;
    private DashBoardDelegate mDashBoardDelegate;
    private FloatTextDelegate mFloatTextDelegate;
    private PivotPointDelegate mPivotPointDelegate;

    /**
     * These offscreen views exist only for export. They are created on the first getExtraViewData
     * call that needs them and then kept.
     */
    private FrameLayout mViewContainer;
    private DashBoardView mDashBoardView;
    private FloatTextView mFloatTextView;

    /**
     * The cached design size, in which the extra views are laid out before they are scaled to the
     * export size. {0, 0} means not yet computed.
     */
    private int mExtraViewWidth;
    private int mExtraViewHeight;

    /**
     * The cached export pixel size, which is also the size of the rendered bitmap.
     */
    private int mExportWidth;
    private int mExportHeight;

    public void setExtraViewParams(IExtraViewParams extraViewParams) {
        mExtraViewParams = extraViewParams;
    }

    public void setDashboardDelegate(DashBoardDelegate dashBoardDelegate) {
        mDashBoardDelegate = dashBoardDelegate;
    }

    public void setFloatTextDelegate(FloatTextDelegate floatTextDelegate) {
        mFloatTextDelegate = floatTextDelegate;
    }

    public void setPivotPointDelegate(PivotPointDelegate thousandPivotPointDelegate) {
        mPivotPointDelegate = thousandPivotPointDelegate;
    }

    /**
     * Each delegate gets its own LayoutParams copy because updateDashBoardViewSize overwrites
     * width and height with the design size. Sharing one instance would hand the later delegates
     * the wrong player size. Any delegate whose flag is true must already be set.
     */
    public void updateExtraViewSize(FrameLayout.LayoutParams layoutParams, boolean updateDashBoard, boolean updateFloatText, boolean updatePivotPoint) {
        int[] extraViewSize = getExtraViewSize(getExtraViewRatio(layoutParams.width, layoutParams.height));
        if (updateDashBoard) {
            mDashBoardDelegate.updateDashBoardViewSize(
                    new FrameLayout.LayoutParams(layoutParams.width, layoutParams.height, layoutParams.gravity),
                    extraViewSize);
        }

        if (updateFloatText) {
            mFloatTextDelegate.updateFloatTextViewSize(
                    new FrameLayout.LayoutParams(layoutParams.width, layoutParams.height, layoutParams.gravity),
                    extraViewSize);
        }

        if (updatePivotPoint) {
            mPivotPointDelegate.updatePivotPointViewSize(
                    new FrameLayout.LayoutParams(layoutParams.width, layoutParams.height, layoutParams.gravity));
        }
    }

    /**
     * Called with the smoothed media time, and any delegate that is not set is skipped.
     * supportDashBoard is only forwarded to the pivot-point delegate.
     */
    public void updateExtraView(long smoothMediaTime, boolean supportDashBoard, boolean isDashBoardUpdated, boolean isFloatTextUpdated,
                                boolean isSmoothChanged, boolean isPivotPointVisibleChanged) {
        if (mDashBoardDelegate != null) {
            mDashBoardDelegate.updateDashBoardView(isDashBoardUpdated, smoothMediaTime);
        }

        if (mFloatTextDelegate != null) {
            mFloatTextDelegate.updateFloatTextView(isFloatTextUpdated, smoothMediaTime);
        }

        if (mPivotPointDelegate != null) {
            mPivotPointDelegate.updatePivotPointView(isSmoothChanged, isPivotPointVisibleChanged, smoothMediaTime, supportDashBoard);
        }
    }

    /**
     * Returns null when neither the dashboard nor the floating text applies, or when the container
     * ends up with no children. Otherwise it returns one rendered frame at export size.
     */
    public DashBoardImage getExtraViewData(long targetMediaTime, int exportWidth, int exportHeight) {
        if ((mDashBoardDelegate == null || !mDashBoardDelegate.supportDashBoard())
                && (mFloatTextDelegate == null || !mFloatTextDelegate.supportFloatText())) {
            return null;
        }

        // On the first call the export size comes from the arguments, and later calls keep the
        // cached values.
        if (mExportWidth <= 0 || mExtraViewHeight <= 0) {
            mExportWidth = exportWidth;
            mExportHeight = exportHeight;
        }

        if (mExtraViewWidth <= 0 || mExtraViewHeight <= 0) {
            // The design size follows the chosen aspect ratio. For example, a ratio of 16:9 gives
            // 1920x1080.
            int[] extraViewSize = getExtraViewSize(getExtraViewRatio(mExportWidth, mExportHeight));
            mExtraViewWidth = extraViewSize[0];
            mExtraViewHeight = extraViewSize[1];
        }

        if (mViewContainer == null) {
            // The application context is used because this container is built without any activity
            // or window here.
            mViewContainer = new FrameLayout(FrameworksApplication.getInstance());
            mViewContainer.setLayoutParams(new FrameLayout.LayoutParams(mExportWidth, mExportHeight));
        }

        // DashBoard
        if (mDashBoardDelegate != null && mDashBoardDelegate.supportDashBoard()) {
            if (mDashBoardView == null) {
                mDashBoardView = new DashBoardView(FrameworksApplication.getInstance());
                mViewContainer.addView(mDashBoardView);
                mDashBoardDelegate.setDashBoardView(mDashBoardView);
                // The no-GPS tip is turned off so it does not appear in exported frames.
                mDashBoardDelegate.setDashBoardNoGpsDataTipsEnabled(false);
                // The dashboard is laid out at the design size and scaled up to the export size.
                // For example, a 1920x1080 design size in a 3840x2160 export gives a scale of 2.
                mDashBoardDelegate.updateDashBoardViewSize(
                        new FrameLayout.LayoutParams(mExportWidth, mExportHeight, Gravity.CENTER),
                        new int[]{mExtraViewWidth, mExtraViewHeight});
            }
            // true marks the frame as updated, so every exported frame is refreshed at
            // targetMediaTime.
            mDashBoardDelegate.updateDashBoardView(true, targetMediaTime);
        }

        // FloatText
        if (mFloatTextDelegate != null && mFloatTextDelegate.supportFloatText()) {
            if (mFloatTextView == null) {
                mFloatTextView = new FloatTextView(FrameworksApplication.getInstance());
                mViewContainer.addView(mFloatTextView);
                mFloatTextDelegate.setFloatTextView(mFloatTextView);
                mFloatTextDelegate.updateFloatTextViewSize(
                        new FrameLayout.LayoutParams(mExportWidth, mExportHeight, Gravity.CENTER),
                        new int[]{mExtraViewWidth, mExtraViewHeight});
            }
            mFloatTextDelegate.updateFloatTextView(true, targetMediaTime);
        }

        // Measure and layout are run by hand because the container has no parent to do it, and
        // without them the children would have no size and draw nothing.
        mViewContainer.measure(
                View.MeasureSpec.makeMeasureSpec(mExportWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(mExportHeight, View.MeasureSpec.EXACTLY));

        mViewContainer.layout(0, 0, mExportWidth, mExportHeight);

        // Guards against encoding a frame from an empty container.
        if (mViewContainer.getChildCount() == 0) {
            sLogger.w("ExtraViewContainer has no child!");
            return null;
        }

        // ARGB_8888 uses 4 bytes per pixel, so a 3840x2160 frame needs 33,177,600 bytes. The
        // bitmap is recycled right after its pixels are copied into the heap buffer, whose backing
        // array becomes the image data.
        Bitmap bitmap = Bitmap.createBitmap(mExportWidth, mExportHeight, Bitmap.Config.ARGB_8888);
        mViewContainer.draw(new Canvas(bitmap));

        ByteBuffer extraViewBuffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(extraViewBuffer);
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }

        DashBoardImage dashBoardImage = new DashBoardImage();
        dashBoardImage.setWidth(mExportWidth);
        dashBoardImage.setHeight(mExportHeight);
        dashBoardImage.setData(extraViewBuffer.array());

        return dashBoardImage;
    }

    /**
     * For panoramic types the screen ratio is used, with its two values swapped when rotation of
     * the screen ratio is enabled and GeneralParamsUtils says the rotation swaps sides. For
     * UNPANORAMA, fit modes other than 3 and 10 use the params' width and height. Modes 3 and 10
     * use the screen ratio when both values are positive, and the export size otherwise.
     */
    private int[] getExtraViewRatio(int exportWidth, int exportHeight) {
        int[] extraViewRatio;
        if (mExtraViewParams.getFileType() != FileType.UNPANORAMA) {
            boolean needSwitch = mExtraViewParams.isRotateScreenRatioEnabled() &&
                    GeneralParamsUtils.switchWidthAndHeight(
                            mExtraViewParams.isRotateEnabled(), mExtraViewParams.getRotateDegree());
            extraViewRatio = GeneralParamsUtils.switchValueIfNeeded(mExtraViewParams.getScreenRatio(), needSwitch);
        } else {
            int fitMode = mExtraViewParams.getFitMode();
            if (fitMode != 3 && fitMode != 10) {
                extraViewRatio = new int[]{mExtraViewParams.getWidth(), mExtraViewParams.getHeight()};
            } else {
                int[] screenRatio = mExtraViewParams.getScreenRatio();
                // 判断宽高是否有效
                extraViewRatio = (screenRatio[0] > 0 && screenRatio[1] > 0) ?
                        screenRatio : new int[]{exportWidth, exportHeight};
            }
        }
        return extraViewRatio;
    }

    /**
     * 根据宽高比选择 ExtraView 的尺寸，不支持的比例按高 1080 计算，宽度对齐到 8 的倍数。
     */
    private int[] getExtraViewSize(int[] ratio) {
        int[] extraViewSize = new int[2];
        // A null or short ratio yields {0, 0}, which getExtraViewData treats as not cached and
        // computes again on the next call.
        if (ratio == null || ratio.length < 2) {
            return extraViewSize;
        }
        // The 2.35 ratios are matched by float division within 0.001 because they are not
        // whole-number ratios. The others are matched exactly by cross-multiplying. For example,
        // 1080x1920 gives 1080*16 = 17280 and 1920*9 = 17280, so it matches 16:9 portrait.
        if (Math.abs(ratio[1] * 1f / ratio[0] - 2.35f) < 0.001f) {
            // 2.35:1 竖版
            extraViewSize[0] = 544;
            extraViewSize[1] = 1280;
        } else if (ratio[0] * 16 == ratio[1] * 9) {
            // 16:9 竖版
            extraViewSize[0] = 1080;
            extraViewSize[1] = 1920;
        } else if (ratio[0] * 4 == ratio[1] * 3) {
            // 4:3 竖版
            extraViewSize[0] = 1080;
            extraViewSize[1] = 1440;
        } else if (ratio[0] == ratio[1]) {
            // 1:1
            extraViewSize[0] = 1080;
            extraViewSize[1] = 1080;
        } else if (ratio[0] * 3 == ratio[1] * 4) {
            // 4:3 横版
            extraViewSize[0] = 1440;
            extraViewSize[1] = 1080;
        } else if (ratio[0] * 9 == ratio[1] * 16) {
            // 16:9 横版
            extraViewSize[0] = 1920;
            extraViewSize[1] = 1080;
        } else if (Math.abs(ratio[0] * 1f / ratio[1] - 2.35f) < 0.001f) {
            // 2.35:1 横版
            extraViewSize[0] = 1280;
            extraViewSize[1] = 544;
        } else {
            sLogger.e("don't support this screen ratio!!! ratio = " + ratio[0] + " : " + ratio[1]);
            // 默认按高 1080 来计算
            extraViewSize[1] = 1080;
            // Integer division truncates twice. For example, 5:4 gives 1080*5/4 = 1350, then
            // 1350/8*8 = 1344.
            extraViewSize[0] = (extraViewSize[1] * ratio[0] / ratio[1]) / 8 * 8;
        }
        return extraViewSize;
    }
}
