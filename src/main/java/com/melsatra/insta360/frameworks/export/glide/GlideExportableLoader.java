/*
 * Glide loader that produces an IGlideExportable's image by exporting it to a file with
 * ThumbnailGenerator and then streaming that file. Each request gets a fetcher whose loadData
 * decides whether the source is remote, returns at once when the output file already exists, and
 * otherwise creates the output directory and starts an export. The generator's callback then opens
 * the file on Glide's IO thread or reports failure. The fetcher's event id ties callbacks to the
 * export it started and lets cancel stop it, and GlideRemoteCounter is raised when a remote load
 * starts and lowered when it ends.
 */
package com.melsatra.insta360.frameworks.export.glide;

import com.melsatra.insta360.frameworks.export.ThumbnailGenerator;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.thread.ThreadManager;
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GlideExportableLoader implements ModelLoader<IGlideExportable, InputStream> {

    private static final Logger sLogger = Logger.getLogger(GlideExportableLoader.class);

    private ThumbnailGenerator mThumbnailGenerator;

    public GlideExportableLoader() {
        mThumbnailGenerator = new ThumbnailGenerator();
    }

    @Override
    public LoadData<InputStream> buildLoadData(IGlideExportable model, int width, int height, Options options) {
        // The model itself is the cache key, since IGlideExportable is a Glide Key.
        return new LoadData<>(model, new DataFetcher<InputStream>() {

            // Opened only after a successful export and closed in cleanup.
            private FileInputStream mFileInputStream;
            // Id of the export this fetcher is waiting on; -1 means none, so cancel does nothing
            // and only callbacks carrying -1 are accepted.
            private int mEventId = -1;
            private boolean isRemote;
            
            @Override
            public void loadData(Priority priority, final DataCallback<? super InputStream> callback) {
                // A source counts as remote when its first play URL starts with "http"; for a
                // video this reads element 0 of the URL array, and params of any other type, or
                // null, count as local.
                if (model.getMediaParams() instanceof IVideoParams) {
                    isRemote = ((IVideoParams) model.getMediaParams()).getUrlsForPlay()[0].startsWith("http");
                } else if (model.getMediaParams() instanceof IImageParams) {
                    isRemote = ((IImageParams) model.getMediaParams()).getUrlsForPlay().startsWith("http");
                } else {
                    isRemote = false;
                }
                ThumbnailGenerator.IGenerateThumbnailCallback iGenerateThumbnailCallback = new ThumbnailGenerator.IGenerateThumbnailCallback() {
                    @Override
                    public void onComplete(int identity) {
                        // Ignores events for exports other than the one started; resetting to -1
                        // below means a later event with the same id no longer matches.
                        if (mEventId == identity) {
                            if (isRemote) {
                                // Balances the increase done when the remote load started.
                                GlideRemoteCounter.INSTANCE.decrease();
                            }
                            mEventId = -1;
                            if (null != callback) {
                                // The file is opened and handed to Glide on the Glide IO thread
                                // rather than on the generator's callback thread.
                                ThreadManager.INSTANCE.getGlideIOThread().execute(() -> {
                                    try {
                                        mFileInputStream = new FileInputStream(model.getExportImageParams().getPath());
                                        callback.onDataReady(mFileInputStream);
                                    } catch (IOException e) {
                                        callback.onLoadFailed(e);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onError(int identity, int errorCode) {
                        if (mEventId == identity) {
                            if (isRemote) {
                                GlideRemoteCounter.INSTANCE.decrease();
                            }
                            mEventId = -1;
                            if (null != callback) {
                                // Surfaces the generator's error code in the failure message.
                                callback.onLoadFailed(new Exception("errorCode: " + errorCode));
                            }
                        }
                    }

                    @Override
                    public void onProgress(int identity, float progress) {
                    }

                    @Override
                    public void onCancel(int identity) {
                        if (mEventId == identity) {
                            if (isRemote) {
                                GlideRemoteCounter.INSTANCE.decrease();
                            }
                            mEventId = -1;
                            if (null != callback) {
                                callback.onLoadFailed(new Exception("canceled!"));
                            }
                        }
                    }
                };

                // An existing output file counts as a finished export: the counter is raised, and
                // onComplete(-1) matches the initial id of -1, so the counter is lowered again and
                // the file is streamed without starting an export.
                File outFile = new File(model.getExportImageParams().getPath());
                if (outFile.exists()) {
                    sLogger.d("file to export already exists, treat as export complete");
                    if (isRemote) {
                        GlideRemoteCounter.INSTANCE.increase();
                    }
                    iGenerateThumbnailCallback.onComplete(-1);
                    return;
                }
                // The parent directory is made before the export so the generator has somewhere to
                // write the output path.
                File directory = new File(model.getExportImageParams().getPath()).getParentFile();
                FileUtils.createDirectoryIfNeeded(directory.getAbsolutePath());

                // Single media params take precedence over a video list; a model with neither
                // fails with "invalid args" and never touches the counter.
                if (null != model.getMediaParams()) {
                    // The returned id becomes the one callbacks must match and the one cancel can
                    // stop.
                    mEventId = mThumbnailGenerator.startExport(model.getMediaParams(), model.getExportImageParams(), model.isUseWorkThumbnail(), iGenerateThumbnailCallback);
                    if (isRemote) {
                        GlideRemoteCounter.INSTANCE.increase();
                    }
                } else if (null != model.getVideoParamsList()) {
                    mEventId = mThumbnailGenerator.startExport(model.getVideoParamsList(), model.getExportImageParams(), iGenerateThumbnailCallback);
                    if (isRemote) {
                        GlideRemoteCounter.INSTANCE.increase();
                    }
                } else if (null != callback) {
                    callback.onLoadFailed(new Exception("invalid args"));

                }
            }

            @Override
            public void cleanup() {
                // 已经加载完数据了，关闭输入流
                try {
                    // Null when no export completed, as on failure or cancel.
                    if (mFileInputStream != null) {
                        mFileInputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void cancel() {
                // Only a stored id of 0 or more is sent to stopExport; every finishing callback
                // and the existing-file path leave -1, so nothing is stopped then.
                if (mEventId >= 0) {
                    mThumbnailGenerator.stopExport(mEventId);
                }
            }

            @Override
            public Class<InputStream> getDataClass() {
                return InputStream.class;
            }

            @Override
            public DataSource getDataSource() {
                // Reports the data as read from the on-device data cache, which is how Glide
                // treats the exported file.
                return DataSource.DATA_DISK_CACHE;
            }
        });
    }

    @Override
    public boolean handles(IGlideExportable glideExportable) {
        return true;
    }
}
