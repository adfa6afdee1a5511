/*
 * Produces thumbnail image files by handing export tasks to ExportManager from a four-thread pool.
 * Before handing off, it switches off dynamic stitching and image fusion on a clone of the media
 * params and reshapes the requested size to the source's aspect ratio. Each startExport call takes
 * an event id from the application, records it in mTaskEventIdList and returns it at once, so the
 * caller can later pass it to stopExport; destroy stops every recorded id. A thumb-to-thumb task,
 * when requested, falls back to an export from the original media if it reports an error. The list
 * variant exports up to four video thumbnails one after another into a sub directory, center-crops
 * them, tiles them two by two with a white cross between them, and saves the result as a JPEG at
 * the main path.
 */
package com.melsatra.insta360.frameworks.export;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.melsatra.graphicpath.render.engine.Transform;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.export.task.single.ISingleExportListener;
import com.melsatra.insta360.frameworks.export.task.single.ImageToImageTask;
import com.melsatra.insta360.frameworks.export.task.single.ThumbToThumbTask;
import com.melsatra.insta360.frameworks.export.task.single.VideoToImageTask;
import com.melsatra.insta360.frameworks.export.task.single.params.image.IExportImageParams;
import com.melsatra.insta360.frameworks.export.task.single.params.image.SimpleExportImageParams;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.FileType;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams;
import com.melsatra.insta360.frameworks.ui.player.image.SimpleImageParams;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.ui.player.video.SimpleVideoParams;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.ImageUtils;
import com.melsatra.insta360.frameworks.util.MD5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThumbnailGenerator {

    /**
     * A stitched thumbnail holds this value squared tiles, 4 for 2; ThumbnailNameUtils hashes at
     * most that many video keys, so a stitched file's name depends only on the videos that become
     * tiles.
     */
    public static final int STITCHED_THUMBNAIL_NUM = 2;    // 拼接图的行数和列数

    static Logger sLogger = Logger.getLogger(ThumbnailGenerator.class);
    /**
     * Four worker threads run the preparation lambdas, so up to four jobs prepare at once; a
     * stitched job keeps one thread blocked while it waits for each tile.
     */
    private ExecutorService mLoadThumbnailExecutor = Executors.newFixedThreadPool(4);
    /**
     * Holds the event ids handed out by startExport and also serves as the lock shared by id
     * allocation, stopExport and destroy; ids leave it only through stopExport or destroy.
     */
    private final List<Integer> mTaskEventIdList = new LinkedList<>();

    /**
     * Tries to build the thumbnail from an existing thumbnail; the listener built for it restarts
     * the job through startOriginToThumbTask with the same params if this task reports an error.
     */
    private void startThumbToThumbTask(int eventId, IMediaParams mediaParams, IExportImageParams exportImageParams, IGenerateThumbnailCallback callback) {
        ThumbToThumbTask thumbToThumbTask = new ThumbToThumbTask(eventId, mediaParams, exportImageParams, getThumbToThumbExportListener(eventId, mediaParams, exportImageParams, callback));

        // The task gets the Glide thread's handler as its callback handler, as every task started
        // in this class does.
        thumbToThumbTask.setCallbackHandler(FrameworksApplication.getInstance().getGlideThread().getHandler());
        ExportManager.getInstance().startExport(thumbToThumbTask);
    }

    /**
     * Exports from the original media: images go to ImageToImageTask with their single play URL,
     * videos go to VideoToImageTask with all their play URLs, and any other params type reports
     * onError with -1.
     */
    private void startOriginToThumbTask(int eventId, IMediaParams mediaParams, IExportImageParams exportImageParams, IGenerateThumbnailCallback callback) {
        if (mediaParams instanceof IImageParams) {
            IImageParams imageParams = (IImageParams) mediaParams;
            // An image with a null or empty play URL starts no task and returns without calling
            // the callback, unlike the video case below.
            if (imageParams.getUrlsForPlay() == null || imageParams.getUrlsForPlay().length() == 0) {
                return;
            }
            // The URL array given to the listener is used only in its log lines.
            ImageToImageTask task = new ImageToImageTask(eventId, imageParams, exportImageParams, getOriginToThumbExportListener(eventId, new String[]{imageParams.getUrlsForPlay()}, exportImageParams.getPath(), callback));
            task.setCallbackHandler(FrameworksApplication.getInstance().getGlideThread().getHandler());
            ExportManager.getInstance().startExport(task);
        } else if (mediaParams instanceof IVideoParams) {
            IVideoParams videoParams = (IVideoParams) mediaParams;
            // A video with no play URLs reports error -1 at once instead of starting a task.
            if (videoParams.getUrlsForPlay() == null || videoParams.getUrlsForPlay().length == 0) {
                if (callback != null) {
                    callback.onError(eventId, -1);
                }
                return;
            }
            VideoToImageTask task = new VideoToImageTask(eventId, videoParams, exportImageParams, getOriginToThumbExportListener(eventId, videoParams.getUrlsForPlay(), exportImageParams.getPath(), callback));
            task.setCallbackHandler(FrameworksApplication.getInstance().getGlideThread().getHandler());
            ExportManager.getInstance().startExport(task);
        } else {
            if (callback != null) {
                callback.onError(eventId, -1);
            }
        }
    }

    /**
     * Thumbnail of a work's original media, width x height, at the given view (yaw 0) into path.
     */
    public int startExport(IWork work, String path, int width, int height, float pitch, float fov, float distance, IGenerateThumbnailCallback callback) {
        // The export params are built fresh here, so this overload's caller has no object of its
        // own that getExportImageParams could change.
        SimpleExportImageParams exportImageParams = new SimpleExportImageParams();
        exportImageParams.setPath(path);
        exportImageParams.setWidth(width);
        exportImageParams.setHeight(height);
        exportImageParams.setUseTransform(true);
        exportImageParams.setTransform(new Transform(0f, pitch, distance, fov));
        // Any work that is not a video is treated as an image.
        IMediaParams mediaParams = work.isVideo() ? new SimpleVideoParams(work) : new SimpleImageParams(work);
        return startExport(mediaParams, exportImageParams, false, callback);
    }

    /**
     * Thumbnail straight from the media (no thumb-to-thumb attempt).
     */
    public int startExport(IMediaParams mediaParams, IExportImageParams exportImageParams, IGenerateThumbnailCallback callback) {
        return startExport(mediaParams, exportImageParams, false, callback);
    }

    /**
     * Main entry: it returns the event id at once and does the rest on the pool. The
     * exportImageParams passed in is changed in place by getExportImageParams (transform,
     * useTransform, stabilizer flag and possibly width and height). Params that are neither video
     * nor image start no task and never reach the callback.
     */
    public int startExport(final IMediaParams mediaParams, final IExportImageParams exportImageParams, final boolean enableThumbToThumb, final IGenerateThumbnailCallback callback) {
        // Taking the id and adding it under the same lock means destroy sees every id this method
        // has returned.
        synchronized (mTaskEventIdList) {
            final int eventId = FrameworksApplication.getInstance().getEventId();
            mTaskEventIdList.add(eventId);

            // The id below is returned before this lambda runs.
            mLoadThumbnailExecutor.execute(() -> {
                if (mediaParams instanceof IVideoParams) {
                    // Dashboard overlays, dynamic stitch and image fusion are switched off on the
                    // clone that goes to the export task.
                    IVideoParams videoParams = ((IVideoParams) mediaParams).clone();
                    videoParams.setDashBoardDirectionOn(false);
                    videoParams.setDashBoardTrackOn(false);
                    videoParams.setDashBoardGradeOn(false);
                    videoParams.setDashBoardDistanceOn(false);
                    videoParams.setDashBoardElevationOn(false);
                    videoParams.setDashBoardSpeedOn(false);
                    videoParams.setDynamicStitch(false);
                    videoParams.setImageFusion(false);
                    // With a transform, fitMode 3 is forced. For an UNPANORAMA video,
                    // getExportImageParams then drops the transform, and formatExportSize follows
                    // the screen ratio (when valid) instead of the source size; e.g. export
                    // 400x400 with a 1:1 screen ratio stays 400x400 even for a 1920x1080 source.
                    if (exportImageParams.getTransform() != null) {
                        videoParams.setFitMode(3);
                    }
                    if (enableThumbToThumb) {
                        // The negation of isWideAngle() becomes the stabilizer flag. Width, height
                        // and screen ratio are used only for the size reshaping, which is done
                        // only when no transform remains.
                        startThumbToThumbTask(eventId, videoParams, getExportImageParams(videoParams.getFileType(), !videoParams.isWideAngle(), videoParams.getFitMode(), videoParams.getWidth(), videoParams.getHeight(), videoParams.getScreenRatio()[0], videoParams.getScreenRatio()[1], exportImageParams), callback);
                    } else {
                        startOriginToThumbTask(eventId, videoParams, getExportImageParams(videoParams.getFileType(), !videoParams.isWideAngle(), videoParams.getFitMode(), videoParams.getWidth(), videoParams.getHeight(), videoParams.getScreenRatio()[0], videoParams.getScreenRatio()[1], exportImageParams), callback);
                    }
                } else if (mediaParams instanceof IImageParams) {
                    IImageParams imageParams = ((IImageParams) mediaParams).clone();
                    imageParams.setDynamicStitch(false);
                    imageParams.setImageFusion(false);
                    if (enableThumbToThumb) {
                        // Images always pass fitMode 1, so an UNPANORAMA image keeps the source
                        // aspect ratio and never the screen ratio.
                        startThumbToThumbTask(eventId, imageParams, getExportImageParams(imageParams.getFileType(), !imageParams.isWideAngle(), 1, imageParams.getWidth(), imageParams.getHeight(), imageParams.getScreenRatio()[0], imageParams.getScreenRatio()[1], exportImageParams), callback);
                    } else {
                        startOriginToThumbTask(eventId, imageParams, getExportImageParams(imageParams.getFileType(), !imageParams.isWideAngle(), 1, imageParams.getWidth(), imageParams.getHeight(), imageParams.getScreenRatio()[0], imageParams.getScreenRatio()[1], exportImageParams), callback);
                    }
                }
            });

            return eventId;
        }
    }

    /**
     * Stitched thumbnail of up to four videos. The list must not be empty, because the job reads
     * element 0 to log it; entries past the fourth are ignored. The main exportImageParams is not
     * reshaped here: only the per-tile clones go through getExportImageParams.
     */
    public int startExport(final List<IVideoParams> videoParamsList, final IExportImageParams exportImageParams, final IGenerateThumbnailCallback callback) {
        synchronized (mTaskEventIdList) {
            final int eventId = FrameworksApplication.getInstance().getEventId();
            mTaskEventIdList.add(eventId);

            mLoadThumbnailExecutor.execute(() -> {
                sLogger.d("startExport stitched thumb: " + Arrays.toString(videoParamsList.get(0).getUrlsForPlay()));
                IExportImageParams[] exportImageParamsList = new IExportImageParams[STITCHED_THUMBNAIL_NUM * STITCHED_THUMBNAIL_NUM];
                // Tile size for the two-by-two grid, truncated: export 401x300 gives 200x150
                // tiles.
                int subWidth = exportImageParams.getWidth() / STITCHED_THUMBNAIL_NUM;
                int subHeight = exportImageParams.getHeight() / STITCHED_THUMBNAIL_NUM;
                // With fewer than four videos, the remaining slots stay null and are filled with
                // gray tiles below.
                for (int index = 0; index < exportImageParamsList.length && index < videoParamsList.size(); index++) {
                    // 1. 逐个输出子缩略图
                    final int subIndex = index;
                    // The one-element array lets the anonymous callback report a failure back to
                    // this loop.
                    final boolean[] isSuccess = new boolean[]{true};
                    // Each tile's latch makes the loop wait until that tile's task has ended
                    // before starting the next, so tiles export one at a time on this pool thread.
                    final CountDownLatch countDownLatch = new CountDownLatch(1);

                    IVideoParams subVideoParams = videoParamsList.get(index).clone();
                    subVideoParams.setDynamicStitch(false);
                    subVideoParams.setImageFusion(false);

                    // 设置 subVideoParam 的导出目录，放到主缩略图的 sub 目录下
                    exportImageParamsList[index] = exportImageParams.clone();
                    IExportImageParams subExportImageParam = exportImageParamsList[index];
                    // The tile's file name hashes the tile video's key with the key of the main
                    // export params, which is read before width, height and path are changed
                    // below.
                    String subThumbName =
                            MD5Util.getMD5String(subVideoParams.getIdenticalKey() + subExportImageParam.getIdenticalKey());
                    String subThumbPath = subExportImageParam.getPath();
                    // Replaces the file name with sub/<hash>, with no extension; e.g.
                    // .../thumbs/abc.jpg becomes .../thumbs/sub/<hash>.
                    subThumbPath = subThumbPath.replace(new File(subThumbPath).getName(), "sub" + File.separator + subThumbName);

                    // The sub directory has to exist before the task writes the tile into it.
                    FileUtils.createDirectoryIfNeeded(new File(subThumbPath).getParent());
                    // The tile gets its grid size and sub path here; getExportImageParams may
                    // still enlarge one side to match a source or screen ratio.
                    subExportImageParam.setWidth(subWidth);
                    subExportImageParam.setHeight(subHeight);
                    subExportImageParam.setPath(subThumbPath);
                    // Tiles always come from the original media, never thumb-to-thumb. Because the
                    // size may have been enlarged, each tile is center-cropped back to subWidth x
                    // subHeight when it is read.
                    startOriginToThumbTask(eventId, subVideoParams, getExportImageParams(subVideoParams.getFileType(), !subVideoParams.isWideAngle(), subVideoParams.getFitMode(), subVideoParams.getWidth(), subVideoParams.getHeight(), subVideoParams.getScreenRatio()[0], subVideoParams.getScreenRatio()[1], subExportImageParam), new IGenerateThumbnailCallback() {
                        @Override
                        public void onComplete(int eventId) {
                            sLogger.d("sub thumb (" + subIndex + ") export complete");
                            countDownLatch.countDown();
                        }

                        @Override
                        public void onCancel(int eventId) {
                            sLogger.d("sub thumb (" + subIndex + ") export cancel");
                            isSuccess[0] = false;
                            // A tile's cancel or error reaches the caller as soon as it happens,
                            // and no onComplete follows for this job.
                            if (callback != null) {
                                callback.onCancel(eventId);
                            }
                            countDownLatch.countDown();
                        }

                        @Override
                        public void onError(int eventId, int errorCode) {
                            sLogger.e("sub thumb (" + subIndex + ") export error, errorCode is: " + errorCode);
                            isSuccess[0] = false;
                            if (callback != null) {
                                callback.onError(eventId, errorCode);
                            }
                            countDownLatch.countDown();
                        }

                        @Override
                        public void onProgress(int eventId, float progress) {

                        }
                    });

                    try {
                        // If the wait is interrupted, the loop carries on and isSuccess alone
                        // decides whether the next tile starts.
                        countDownLatch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // The first failed tile ends the job before any stitching; tiles already
                    // written stay in the sub directory.
                    if (!isSuccess[0]) {
                        // 拼接中有子缩略图生成失败
                        return;
                    }
                }

                // 2. 拼接上述所有子缩略图，输出到主缩略图
                // 读取子缩略图
                Bitmap[] bitmaps = new Bitmap[exportImageParamsList.length];
                // Reads each tile written above, in slot order.
                for (int index = 0; index < exportImageParamsList.length; index++) {
                    IExportImageParams item = exportImageParamsList[index];
                    if (item != null) {
                        try {
                            // 将图片居中裁切为 subWidth * subHeight
                            try (FileInputStream fileInputStream = new FileInputStream(new File(item.getPath()))) {
                                Bitmap temp = BitmapFactory.decodeStream(fileInputStream);
                                // Center crop: with a 16:9 ratio, a 200x150 tile is written as
                                // 266x150 and cropped from x = (266 - 200) / 2 = 33, y = 0.
                                bitmaps[index] = Bitmap.createBitmap(temp, (temp.getWidth() - subWidth) / 2, (temp.getHeight() - subHeight) / 2, subWidth, subHeight);
                                // createBitmap can return the source itself when the crop covers
                                // all of it; recycling it in that case would free the tile that
                                // was just stored.
                                if (bitmaps[index] != temp) {
                                    temp.recycle();
                                }
                                sLogger.d("read sub bitmap (" + index + ") : from image");
                            }
                        } catch (IOException e) {
                            sLogger.e("crop sub thumbnail center bitmap failed!");
                            e.printStackTrace();
                            if (callback != null) {
                                // -31013 marks a failure to read a tile file; the job ends without
                                // stitching.
                                callback.onError(eventId, -31013);
                            }
                            return;
                        }
                    }
                    if (bitmaps[index] == null) {
                        // Each empty slot gets a solid gray tile of the tile size, so the grid
                        // never has a gap.
                        bitmaps[index] = Bitmap.createBitmap(subWidth, subHeight, Bitmap.Config.ARGB_8888);
                        bitmaps[index].eraseColor(Color.parseColor("#CCCCCC"));
                        sLogger.d("read sub bitmap (" + index + ") : from default background");
                    }
                }

                // 拼接
                Bitmap resultBitmap = null;
                {
                    // Slot row * 2 + column puts slots 0 and 1 in the top row and slots 2 and 3 in
                    // the bottom row; each row is built left to right, then the rows are joined
                    // top to bottom.
                    for (int row = 0; row < STITCHED_THUMBNAIL_NUM; row++) {
                        Bitmap rowBitmap = null;
                        for (int column = 0; column < STITCHED_THUMBNAIL_NUM; column++) {
                            if (rowBitmap == null) {
                                rowBitmap = Bitmap.createBitmap(bitmaps[row * STITCHED_THUMBNAIL_NUM + column]);
                            } else {
                                rowBitmap = ImageUtils.stitchBitmapLeftRight(rowBitmap, bitmaps[row * STITCHED_THUMBNAIL_NUM + column]);
                            }
                        }
                        if (resultBitmap == null) {
                            resultBitmap = Bitmap.createBitmap(rowBitmap);
                        } else {
                            resultBitmap = ImageUtils.stitchBitmapTopBottom(resultBitmap, rowBitmap);
                        }
                        // The row bitmap is freed once it has been used for resultBitmap.
                        rowBitmap.recycle();
                    }
                }
                // 回收子缩略图的 Bitmap
                for (int i = 0; i < bitmaps.length; i++) {
                    // Tiles are freed after stitching, the gray placeholders included.
                    if (bitmaps[i] != null) {
                        bitmaps[i].recycle();
                    }
                }

                // 将十字框绘制到结果图上
                {
                    // 绘制十字分割线
                    Canvas drawCanvas = new Canvas(resultBitmap);
                    Paint paint = new Paint();
                    // A 2 dp white stroke, converted to pixels for the screen density.
                    paint.setStrokeWidth(FrameworksSystemUtils.dp2px(2));
                    paint.setAntiAlias(true);
                    paint.setColor(Color.WHITE);
                    Matrix matrix = new Matrix();
                    drawCanvas.drawBitmap(resultBitmap, matrix, paint);
                    // The integer division happens before the float conversion, so a
                    // 401-pixel-wide result puts the vertical line at x = 200.
                    float cx = resultBitmap.getWidth() / 2;
                    float cy = resultBitmap.getHeight() / 2;
                    // The two lines through the center fall on the borders between tiles.
                    drawCanvas.drawLine(cx, 0, cx, resultBitmap.getHeight(), paint);
                    drawCanvas.drawLine(0, cy, resultBitmap.getWidth(), cy, paint);
                }

                // 存储
                try (FileOutputStream fileOutputStream = new FileOutputStream(new File(exportImageParams.getPath()))) {
                    // Writes the stitched image as a JPEG at quality 80 to the main path.
                    resultBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
                } catch (IOException e) {
                    sLogger.e("stitched thumb save failed!");
                    e.printStackTrace();
                    resultBitmap.recycle();
                    // -31014 marks a failure to write the stitched file.
                    if (callback != null) callback.onError(eventId, -31014);
                    return;
                }
                sLogger.d("stitched thumb save succeed!");
                resultBitmap.recycle();
                // onComplete is called on the pool thread here, not through a task's callback
                // handler.
                if (callback != null) callback.onComplete(eventId);
            });

            return eventId;
        }
    }

    public void stopExport(int eventId) {
        synchronized (mTaskEventIdList) {
            ExportManager.getInstance().stopExport(eventId);
            // The Integer cast selects List.remove(Object); passing a plain int would remove by
            // index instead.
            mTaskEventIdList.remove((Integer) eventId);
        }
    }

    /**
     * Stops every id still in the list, then empties it.
     */
    public void destroy() {
        synchronized (mTaskEventIdList) {
            for (Integer eventId : mTaskEventIdList) {
                ExportManager.getInstance().stopExport(eventId);
            }
            mTaskEventIdList.clear();
        }
    }

    /**
     * Prepares export params for one source and returns the same object it received, changed in
     * place. For UNPANORAMA sources the transform is dropped and useTransform is turned off; the
     * size is reshaped only when no transform remains, so a panorama with a transform keeps the
     * requested width and height.
     */
    private IExportImageParams getExportImageParams(FileType fileType, boolean isApplyStabilizer, int fitMode, int sourceWidth, int sourceHeight, int screenRatioW, int screenRatioH, IExportImageParams exportImageParams) {
        Transform transform = formatTransform(fileType, exportImageParams.getTransform());
        if (transform == null) {
            exportImageParams.setUseTransform(false);
        } else {
            exportImageParams.setUseTransform(true);
        }
        exportImageParams.setTransform(transform);

        exportImageParams.setApplyStabilizer(isApplyStabilizer);

        if (transform == null) {
            int[] wh = formatExportSize(fileType, fitMode, sourceWidth, sourceHeight, screenRatioW, screenRatioH, exportImageParams.getWidth(), exportImageParams.getHeight());
            exportImageParams.setWidth(wh[0]);
            exportImageParams.setHeight(wh[1]);
        }
        return exportImageParams;
    }

    /**
     * Chooses the aspect ratio the export size must match; e.g. an UNPANORAMA 1920x1080 source
     * with fitMode 1 and export 400x400 gives 711x400.
     */
    private int[] formatExportSize(FileType fileType, int fitMode, int sourceWidth, int sourceHeight, int screenRatioW, int screenRatioH, int exportWidth, int exportHeight) {
        // 源图尺寸无效时保持导出尺寸不变
        if (sourceWidth == 0 || sourceHeight == 0) {
            return new int[]{exportWidth, exportHeight};
        }

        int[] wh = new int[]{exportWidth, exportHeight};
        if (fileType == FileType.UNPANORAMA) {
            if (screenRatioW <= 0 || screenRatioH <= 0 || fitMode != 3) {
                // 1. 源文件是 UNPANORAMA 类型
                // 2. screenRatio 参数无效 或是
                // 3. fitMode 不为 3
                // 保持原视频宽高比
                wh = formatExportSize(exportWidth, exportHeight, sourceWidth, sourceHeight);
            } else {
                // 保持裁剪后的大小
                wh = formatExportSize(exportWidth, exportHeight, screenRatioW, screenRatioH);
            }
        } else {
            // Reached only for panoramas without a transform. A screen ratio that is not positive
            // leaves the size unchanged and logs an error.
            if (screenRatioW > 0 && screenRatioH > 0) {
                wh = formatExportSize(exportWidth, exportHeight, screenRatioW, screenRatioH);
            } else {
                sLogger.e("generate PANORAMA source thumbnail, but screenRatio is invalid");
            }
        }

        // A change in size is logged at error level.
        if (wh[0] != exportWidth || wh[1] != exportHeight) {
            sLogger.e("thumbnail size is formatted! from [" + exportWidth + ", " + exportHeight + "] to [" + wh[0] + ", " + wh[1] + "]");
        }

        return wh;
    }

    /**
     * Grows one side so the result has the include aspect ratio and covers the export box; the
     * stitched thumbnail crops each tile back to the box. E.g. export 400x400 with 16:9 gives
     * 711x400; export 400x100 with 16:9 gives 400x225.
     * Multiplying before dividing keeps integer truncation to the last step.
     */
    private int[] formatExportSize(int exportWidth, int exportHeight, int includeWidth, int includeHeight) {
        int[] wh = new int[2];
        // The ratios are compared as floats, and equal ratios take the second branch; e.g. 160x90
        // with 16:9 stays 160x90.
        if ((exportWidth * 1f / exportHeight) > (includeWidth * 1f / includeHeight)) {
            // 导出宽高比更宽，保持导出宽度，根据它确定导出高度
            wh[0] = exportWidth;
            wh[1] = (includeHeight * exportWidth) / includeWidth;
        } else {
            // 导出宽高比更高，保持导出高度，根据它确定导出宽度
            wh[0] = (includeWidth * exportHeight) / includeHeight;
            wh[1] = exportHeight;
        }
        return wh;
    }

    /**
     * Flat sources get no view transform; every other file type keeps the given one, null
     * included.
     */
    private Transform formatTransform(FileType fileType, Transform transform) {
        if (fileType == FileType.UNPANORAMA) {
            return null;
        } else {
            return transform;
        }
    }

    /**
     * Per-job callback; a job normally ends with onComplete, onCancel or onError. The stitched job
     * reports no progress, because its tile callbacks ignore onProgress, and an image with no play
     * URL calls nothing at all.
     */
    public interface IGenerateThumbnailCallback {
        void onComplete(int eventId);

        void onCancel(int eventId);

        void onError(int eventId, int errorCode);

        void onProgress(int eventId, float progress);
    }

    /**
     * Builds the listener for a thumb-to-thumb task. On error it does not tell the caller; instead
     * it starts an export from the original media with the same params and the task's id, and that
     * export's listener reports the outcome.
     */
    private ISingleExportListener getThumbToThumbExportListener(final int eventId, final IMediaParams mediaParams, final IExportImageParams exportImageParams, final IGenerateThumbnailCallback callback) {
        // Input paths appear only in log lines; they are null when the params are neither video
        // nor image.
        String[] launchInputPath = null;
        if (mediaParams instanceof IVideoParams) {
            launchInputPath = ((IVideoParams) mediaParams).getUrlsForPlay();
        } else if (mediaParams instanceof IImageParams) {
            launchInputPath = new String[]{((IImageParams) mediaParams).getUrlsForPlay()};
        }
        String launchOutputPath = exportImageParams.getPath();
        final String[] inputPathFinal = launchInputPath;
        final String outputPathFinal = launchOutputPath;

        return new ISingleExportListener() {
            @Override
            public void onComplete(int taskEventId) {
                sLogger.i("ThumbToThumbTask onComplete \neventId: " + eventId + "\ninputPath:" + Arrays.toString(inputPathFinal) + "\noutputPath: " + outputPathFinal);
                if (callback != null) callback.onComplete(taskEventId);
            }

            @Override
            public void onCancel(int taskEventId) {
                sLogger.i("ThumbToThumbTask onCancel \neventId: " + eventId + "\ninputPath:" + Arrays.toString(inputPathFinal) + "\noutputPath: " + outputPathFinal);
                if (callback != null) callback.onCancel(taskEventId);
            }

            @Override
            public void onError(int taskEventId, int errorCode, String errorMsg) {
                sLogger.e("ThumbToThumbTask onError \neventId: " + eventId + "\ninputPath:" + Arrays.toString(inputPathFinal) + "\noutputPath: " + outputPathFinal + "\nerrorCode: " + errorCode + ", errorMsg: " + errorMsg + ", generate thumbnail by origin instead!");
                startOriginToThumbTask(taskEventId, mediaParams, exportImageParams, callback);
            }

            @Override
            public void onProgress(int taskEventId, float progress) {
                if (callback != null) callback.onProgress(taskEventId, progress);
            }

            @Override
            public void onFileSizeChanged(int taskEventId, String file, long size) {

            }
        };
    }

    /**
     * Listener for exports from the original media: it passes completion, cancel, error and
     * progress to the caller, drops the error message, and ignores file size changes.
     */
    private ISingleExportListener getOriginToThumbExportListener(final int eventId, final String[] inputPath, final String outputPath, final IGenerateThumbnailCallback callback) {
        return new ISingleExportListener() {
            @Override
            public void onComplete(int taskEventId) {
                sLogger.i("OriginToThumbTask onComplete \neventId: " + eventId + "\ninputPath:" + Arrays.toString(inputPath) + "\noutputPath: " + outputPath);
                if (callback != null) callback.onComplete(taskEventId);
            }

            @Override
            public void onCancel(int taskEventId) {
                sLogger.i("OriginToThumbTask onCancel \neventId: " + eventId + "\ninputPath:" + Arrays.toString(inputPath) + "\noutputPath: " + outputPath);
                if (callback != null) callback.onCancel(taskEventId);
            }

            @Override
            public void onError(int taskEventId, int errorCode, String errorMsg) {
                sLogger.i("OriginToThumbTask onError \neventId: " + eventId + "\ninputPath:" + Arrays.toString(inputPath) + "\noutputPath: " + outputPath + "\nerrorCode: " + errorCode + "\nerrorMsg:" + errorMsg);
                if (callback != null) callback.onError(taskEventId, errorCode);
            }

            @Override
            public void onProgress(int taskEventId, float progress) {
                // Progress carries the eventId given when the listener was built, while the other
                // events carry the task's id.
                if (callback != null) callback.onProgress(eventId, progress);
            }

            @Override
            public void onFileSizeChanged(int taskEventId, String file, long size) {

            }
        };
    }
}
