/*
 * Runs a sequential download queue of IWork items on its own looper thread. Add, remove, stop,
 * pause, resume and immediate-download requests are posted as messages, and
 * IWorkDownloadQueueHandler applies them to the shared work list, current index, config map and
 * success list, in arrival order. tryDownloadNext advances the index, builds one save path per
 * file of the next work and starts a trim or full downloader. That downloader reports through the
 * shared callback, which informs the listener and posts MESSAGE_ON_NEXT; handling it records the
 * result and calls tryDownloadNext again. Works therefore download one after another until the
 * last index, when onComplete fires and the state resets. The queue starts paused, so nothing
 * downloads until resumeDownload is sent.
 */
package com.melsatra.insta360.frameworks.download;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.camera.CameraType;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every change to the queue is posted as a message and runs on this thread's looper, in the order
 * it was sent. start() must have run before any public method is called: it makes mHandler once the
 * looper is prepared.
 */
public class IWorkDownloadQueue extends HandlerThread {

    private final static Logger sLogger = Logger.getLogger(IWorkDownloadQueue.class);

    /**
     * What values handleMessage switches on; each public request posts one of them.
     */
    private static final int MESSAGE_ADD = 101;
    private static final int MESSAGE_REMOVE = 102;
    private static final int MESSAGE_STOP = 103;
    private static final int MESSAGE_PAUSE = 104;
    private static final int MESSAGE_RESUME = 105;
    private static final int MESSAGE_DOWNLOAD_IMM = 106;
    private static final int MESSAGE_TRY_DOWNLOAD_NEXT = 107;
    private static final int MESSAGE_ON_NEXT = 109;

    //可视化列表数据
    private List<IWork> mDownloadWorks;
    /**
     * Per-work options, looked up by tryDownloadNext and getWorkListSize. An entry is dropped when
     * its work finishes or is removed. A work with no entry downloads in full into the default
     * folders.
     */
    private HashMap<IWork, DownloadConfig> mDownloadConfigMap;
    //已下载成功的work
    private List<IWork> mDownloadSuccessWorks;
    //当前下载任务的index
    private int mCurrentIndex = -1;
    /**
     * Starts true, so adding works never starts a download by itself. tryDownloadNext returns
     * early while this is set, after its completion check.
     */
    private boolean isPause = true;
    //文件总大小
    private long mFileSize;
    //当前下载任务
    private IDownloadTask mCurrentDownloadTask;
    //下载工作队列回调接口
    private IWorkDownloadQueueListener mDownloadWorksListener;
    //队列添加数据到哪个位置的策略,true放最后,false放当前位置之后
    private boolean mAddQueueBehind = false;
    /**
     * Created in start(). Every public request except stopDownload dereferences it without a null
     * check.
     */
    private IWorkDownloadQueueHandler mHandler;
    //下载单个文件进度回调
    private IDownloadTask.IDownloadTaskCallback callback = new IDownloadTask.IDownloadTaskCallback() {

        // Shared by every downloader the queue creates. Progress is forwarded with the current
        // index, list size and remaining total bytes.
        @Override
        public void onProgress(IWork work, ArrayList<String> savePaths, int progress) {
            if (mDownloadWorksListener != null) {
                mDownloadWorksListener.onProgress(work, getCurrentIndex(), mDownloadWorks.size(), mFileSize, progress);
            }
        }

        @Override
        public void onComplete(IWork work, ArrayList<String> savePaths, long fileSize) {
            // Both completion callbacks post MESSAGE_ON_NEXT only inside this listener check, so
            // the queue advances only when a listener was given.
            if (mDownloadWorksListener != null) {
                String[] savePathsArr = new String[savePaths.size()];
                // Read here, before MESSAGE_ON_NEXT is handled, because onNextInner removes this
                // entry. Each saved file is passed to mediaCenterScanFile only when the work still
                // has a config.
                DownloadConfig config = mDownloadConfigMap.get(work);
                for (int i = 0; i < savePaths.size(); i++) {
                    savePathsArr[i] = savePaths.get(i);
                    if (null != config) {
                        FrameworksSystemUtils.mediaCenterScanFile(savePathsArr[i]);
                    }
                }
                // The listener hears of the finish before the queue marks the work done, so the
                // index and total size it gets still count this work.
                mDownloadWorksListener.onNext(work, getCurrentIndex(), mDownloadWorks.size(), mFileSize, 0, savePathsArr, fileSize);

                // Posting rather than calling onNextInner here keeps every change to the queue
                // state on the handler thread, ordered with the other requests. arg1 0 marks
                // success.
                Message message = mHandler.obtainMessage();
                message.arg1 = 0;
                message.what = MESSAGE_ON_NEXT;
                message.obj = work;
                mHandler.sendMessage(message);
            }
        }

        @Override
        public void onError(IWork work, ArrayList<String> savePaths, int errorCode) {
            if (mDownloadWorksListener != null) {
                // Failures report null paths and a file size of -1. The error code rides in arg1,
                // and onNextInner treats 0 and -13002 as success.
                mDownloadWorksListener.onNext(work, getCurrentIndex(), mDownloadWorks.size(), mFileSize, errorCode, null, -1);

                Message message = mHandler.obtainMessage();
                message.arg1 = errorCode;
                message.what = MESSAGE_ON_NEXT;
                message.obj = work;
                mHandler.sendMessage(message);
            }
        }
    };

    /**
     * Only stores the listener and creates empty state; the thread is not started and mHandler
     * stays null until start() runs.
     */
    public IWorkDownloadQueue(String name, IWorkDownloadQueueListener downloadWorksListener) {
        super(name);
        mDownloadWorksListener = downloadWorksListener;
        mDownloadWorks = new ArrayList<>();
        mDownloadConfigMap = new HashMap<>();
        mDownloadSuccessWorks = new ArrayList<>();
        mFileSize = 0;
    }

    @Override
    public synchronized void start() {
        super.start();
        // getLooper() blocks until the new thread has prepared its looper, so the handler is bound
        // to this thread and not the caller's.
        mHandler = new IWorkDownloadQueueHandler(getLooper());
    }

    /**
     * 队列任务添加的策略
     *
     * @param isAddBehind add in behind of queue or not
     */
    public void setQueuePolicy(boolean isAddBehind) {
        // A plain field write, read when MESSAGE_ADD is handled, so it also affects add requests
        // that are already queued.
        mAddQueueBehind = isAddBehind;
    }

    /**
     * 添加下载任务
     *
     * @param downloadWorks
     */
    public void addDownloadTasks(List<IWork> downloadWorks, List<DownloadConfig> downloadConfigs) {
        // The two lists are positional pairs: the config at index i belongs to the work at index
        // i, so configs must be at least as long as works. The works list is held by reference,
        // and addDownloadTasksBefore removes entries from it on the handler thread; the configs
        // list is copied first.
        Message message = mHandler.obtainMessage();
        message.obj = new DownloadData(downloadWorks, downloadConfigs);
        message.what = MESSAGE_ADD;
        mHandler.sendMessage(message);
    }

    /**
     * 删除后台还在排队的下载任务
     * @param downloadWorks delete in the back queue
     */
    public void removeDownloadTasks(List<IWork> downloadWorks) {
        Message message = mHandler.obtainMessage();
        // Removal needs no configs, so the config list in DownloadData is null here.
        message.obj = new DownloadData(downloadWorks, null);
        message.what = MESSAGE_REMOVE;
        mHandler.sendMessage(message);
    }

    /**
     * 停止下载
     */
    public void stopDownload() {
        // Calling stop before start() is a no-op rather than a NullPointerException.
        if (mHandler == null) {
            return;
        }
        Message message = mHandler.obtainMessage();
        message.what = MESSAGE_STOP;
        mHandler.sendMessage(message);
    }

    /**
     * 暂停下载
     */
    public void pauseDownload() {
        Message message = mHandler.obtainMessage();
        message.what = MESSAGE_PAUSE;
        mHandler.sendMessage(message);
    }

    /**
     * 继续下载
     */
    public void resumeDownload() {
        Message message = mHandler.obtainMessage();
        message.what = MESSAGE_RESUME;
        mHandler.sendMessage(message);
    }

    /**
     * 立刻下载此work
     * @param work immediately download work
     */
    public void downloadWorkImmediately(IWork work) {
        // Only reorders the queue; it neither pauses the running task nor starts a download.
        Message message = mHandler.obtainMessage();
        message.what = MESSAGE_DOWNLOAD_IMM;
        message.obj = work;
        mHandler.sendMessage(message);
    }

    /**
     * 添加下载任务，放在最后
     *
     * @param downloadWorks
     */
    private void addDownloadTasksAfter(List<IWork> downloadWorks, List<DownloadConfig> downloadConfigs) {
        // An empty request returns without any listener callback.
        if (downloadWorks.size() == 0) {
            return;
        }
        // On an empty queue every given work is appended as is. Otherwise only works not already
        // listed are appended, and a duplicate's new config is ignored. No download is started;
        // the listener gets onDataUpdate and a progress refresh with index -1 reported as 0.
        if (mDownloadWorks.size() == 0) {
            mDownloadWorks.addAll(downloadWorks);
            for (int i = 0; i < downloadWorks.size(); i++) {
                IWork workAfter = downloadWorks.get(i);
                mDownloadConfigMap.put(workAfter, downloadConfigs.get(i));
            }
        } else {
            for (int i = 0; i < downloadWorks.size(); i++) {
                IWork workAfter = downloadWorks.get(i);
                if (!mDownloadWorks.contains(workAfter)) {
                    mDownloadWorks.add(workAfter);
                    mDownloadConfigMap.put(workAfter, downloadConfigs.get(i));
                }
            }
        }
        mFileSize = getWorkListSize(mDownloadWorks);
        mDownloadWorksListener.onDataUpdate();
        mDownloadWorksListener.onProgress(getDownloadingWork(), getCurrentIndex() == -1 ? 0 : getCurrentIndex(), getDownloadWorksList().size(),
                mFileSize, mCurrentDownloadTask == null ? 0 : mCurrentDownloadTask.getProgress());
    }

    /**
     * 添加下载任务，放在当前正在下载或者下载过的任务之后，当前播放页面的下一个位置
     *
     * @param downloadWorks
     */
    private void addDownloadTasksBefore(List<IWork> downloadWorks, List<DownloadConfig> downloadConfigs) {
        // Inserts the new works right after the current index instead of at the end. Example:
        // queue [A,B,C,D] with index 1 and request [B,D,E]. B is dropped from the request because
        // it is at or before the index. The pending D is taken out of the queue, giving [A,B,C].
        // The result is [A,B] + [D,E] + [C] = [A,B,D,E,C].
        if (downloadWorks.size() == 0) {
            return;
        }
        if (mDownloadWorks.size() != 0) {
            // 调整位置
            if (getCurrentIndex() != -1) {
                // 去除已经下载过的
                downloadConfigs = new ArrayList<>(downloadConfigs);
                // Walks positions 0..index, i.e. works already downloaded or downloading. Any of
                // them found in the request is dropped from both lists, so they are not queued
                // again.
                for (int i = getCurrentIndex(); i >= 0; i--) {
                    int pos = downloadWorks.indexOf(mDownloadWorks.get(i));
                    if (pos != -1) {
                        downloadWorks.remove(pos);
                        downloadConfigs.remove(pos);
                    }
                }
            }
            // 去除未下载的重复的
            for (int i = mDownloadWorks.size() - 1; i > getCurrentIndex(); i--) {
                if (downloadWorks.contains(mDownloadWorks.get(i))) {
                    mDownloadWorks.remove(i);
                }
            }
            for (int i = 0; i < downloadWorks.size(); i++) {
                // Overwrites any config a re-queued pending work already had.
                mDownloadConfigMap.put(downloadWorks.get(i), downloadConfigs.get(i));
            }
            List<IWork> tmpWorks = new ArrayList<>();
            // 已经下载过的放入tmpWorks
            if (getCurrentIndex() != -1) {
                for (int index = 0; index <= getCurrentIndex(); index++) {
                    tmpWorks.add(mDownloadWorks.get(index));
                }
            }
            // 将下载任务放入tmpWorks
            tmpWorks.addAll(downloadWorks);
            for (int index = getCurrentIndex() + 1; index < mDownloadWorks.size(); index++) {
                tmpWorks.add(mDownloadWorks.get(index));
            }
            mDownloadWorks.clear();
            mDownloadWorks.addAll(tmpWorks);
        } else {
            // With an empty queue there is nothing to reorder, so the request is appended
            // unchanged, duplicates included.
            mDownloadWorks.addAll(downloadWorks);
            for (int i = 0; i < downloadWorks.size(); i++) {
                IWork workBefore = downloadWorks.get(i);
                mDownloadConfigMap.put(workBefore, downloadConfigs.get(i));
            }
        }

        mFileSize = getWorkListSize(mDownloadWorks);
        mDownloadWorksListener.onDataUpdate();
        mDownloadWorksListener.onProgress(getDownloadingWork(), getCurrentIndex() == -1 ? 0 : getCurrentIndex(), getDownloadWorksList().size(),
                mFileSize, mCurrentDownloadTask == null ? 0 : mCurrentDownloadTask.getProgress());
    }

    /**
     * Works already downloaded successfully are ignored, so they stay in the list and the success
     * list.
     */
    private void removeDownloadTasksInner(List<IWork> downloadWorks) {

        List<IWork> deletedWorks = new ArrayList<>();
        for (IWork work : downloadWorks) {
            if (!mDownloadSuccessWorks.contains(work)) {
                deletedWorks.add(work);
            }
        }
        for (IWork work : deletedWorks) {
            mDownloadConfigMap.remove(work);
        }

        boolean needResume = false;
        // Deleting the running work pauses first. That stops the task and moves the index back
        // one, and the queue resumes after the list is trimmed.
        if (null != mCurrentDownloadTask && deletedWorks.contains(getDownloadingWork())) {
            pauseDownloadInner();
            needResume = true;
        }
        // Counts deleted works at positions 0..index so the index can shift down by that many and
        // still point at the same last-started work. Example: [A,B,C,D] with C running at index 2
        // and delete [B,C]. The pause gives index 1, B counts once, so the index becomes 0, the
        // list becomes [A,D], and the resume starts D at index 1.
        int removedBefore = 0;
        for (int i = 0; i <= getCurrentIndex(); i++) {
            if (deletedWorks.contains(mDownloadWorks.get(i))) {
                removedBefore++;
            }
        }
        setCurrentIndex(getCurrentIndex() - removedBefore);
        // removeAll drops every occurrence of each deleted work, not only the first.
        mDownloadWorks.removeAll(deletedWorks);

        mFileSize = getWorkListSize(mDownloadWorks);
        mDownloadWorksListener.onDataUpdate();
        mDownloadWorksListener.onProgress(getDownloadingWork(), getCurrentIndex() == -1 ? 0 : getCurrentIndex(), getDownloadWorksList().size(),
                mFileSize, mCurrentDownloadTask == null ? 0 : mCurrentDownloadTask.getProgress());

        // Resuming goes through tryDownloadNext, which fires onComplete if the trimmed list has
        // nothing left after the index.
        if (needResume) {
            resumeDownloadInner();
        }
    }

    /**
     * Stops the running task and clears the list, success list and index before onCancel. The
     * config map and isPause are left as they were.
     */
    private void stopDownloadInner() {
        //任务全部暂停
        if (mCurrentDownloadTask != null) {
            mCurrentDownloadTask.stop();
            mCurrentDownloadTask = null;
        }
        //重置一些数据
        resetData();
        //触发回调上层做一些操作
        mDownloadWorksListener.onCancel();
    }

    /**
     * Moving the index back one leaves the interrupted work at index+1, so the next
     * tryDownloadNext, which increments first, restarts that same work. With no task running the
     * index is left unchanged.
     */
    private void pauseDownloadInner() {
        sLogger.i("ldh pauseDownloadInner thread" + Thread.currentThread().getName());
        isPause = true;
        if (mCurrentDownloadTask != null) {
            mCurrentDownloadTask.stop();
            mCurrentDownloadTask = null;
            setCurrentIndex(getCurrentIndex() - 1);
        }
    }

    private void resumeDownloadInner() {
        // A new task is started only if none is running, so resuming during a download does not
        // start a second one.
        isPause = false;
        if (mCurrentDownloadTask == null) {
            tryDownloadNext();
        }
    }

    /**
     * Moves the work to just after the current index by shifting the entries in between one slot
     * to the right. Example: [A,B,C,D] with index 0 and work D. Slot 3 takes C and slot 2 takes B,
     * giving [A,B,B,C]; slot 1 then takes D, giving [A,D,B,C].
     */
    private void downloadWorkImmediatelyInner(IWork work) {
        int immPosition = getCurrentIndex() + 1;
        int originPosition = mDownloadWorks.indexOf(work);
        for (int i = originPosition; i > immPosition; i--) {
            mDownloadWorks.set(i, mDownloadWorks.get(i - 1));
        }
        mDownloadWorks.set(immPosition, work);
    }

    /**
     * Runs on the handler thread after a downloader finishes. Clearing mCurrentDownloadTask is
     * what lets the following tryDownloadNext start another task.
     */
    private void onNextInner(int code, IWork work) {
        mDownloadConfigMap.remove(work);
        if (code == 0 || code == -13002) {
            mDownloadSuccessWorks.add(work);
        }
        mCurrentDownloadTask = null;
    }

    /**
     * The completion check comes before the pause check, so it fires even while paused. On an
     * empty queue the index -1 equals size-1, so resuming an empty queue reports onComplete with
     * two empty lists.
     */
    private void tryDownloadNext() {
        if (getCurrentIndex() == mDownloadWorks.size() - 1) {
            mDownloadWorksListener.onComplete(new ArrayList<>(mDownloadSuccessWorks), new ArrayList<>(mDownloadWorks));
            resetData();
            return;
        }

        if (isPause) {
            return;
        }

        // One task at a time: a running task blocks starting another.
        if (mCurrentDownloadTask != null) {
            return;
        }

        setCurrentIndex(getCurrentIndex() + 1);

        // The index was just advanced, so this guards against running past the end of the list.
        if (getCurrentIndex() != -1 && getCurrentIndex() < mDownloadWorks.size()) {
            IWork work = mDownloadWorks.get(getCurrentIndex());
            long trimStart = -1;
            long trimEnd = -1;
            boolean useDefaultTargetFolder = true;
            DownloadConfig downloadConfig = mDownloadConfigMap.get(work);
            if (null != downloadConfig) {
                // A null trim bound becomes -1, meaning unset. Without a config the work downloads
                // in full into the default folders.
                trimStart = null != downloadConfig.trimStart ? downloadConfig.trimStart : -1;
                trimEnd = null != downloadConfig.trimEnd ? downloadConfig.trimEnd : -1;
                useDefaultTargetFolder = downloadConfig.useDefaultTargetFolder;
            }

            // Trim download needs a config, its useTrimDownload flag and a positive answer from
            // useTrimDownload for this work and range.
            boolean trimDownload = null != downloadConfig && downloadConfig.useTrimDownload && useTrimDownload(work, trimStart, trimEnd);
            //组装
            ArrayList<String> savePaths = new ArrayList<>();
            // One timestamp per work, so all trimmed files of the same work get the same name
            // suffix.
            long worksTime = System.currentTimeMillis();
            IWork workTmp = work.getWrappedCameraWork();

            // The file index i walks the main urls, then the LRV urls, then the raw urls. Example:
            // with 2 urls, 1 LRV and 1 raw, i=0,1 take urls, i=2 takes LRV[0] and i=3 takes
            // raw[0].
            for (int i = 0; i < getDownloadMaxIndex(workTmp); i++) {
                int srtUrlSize = workTmp.getUrls().length;
                int lrvUrlSize = workTmp.getLrvUrlsForPlay() != null ? workTmp.getLrvUrlsForPlay().length : 0;

                String url;
                if (i < srtUrlSize) {
                    url = workTmp.getUrls()[i];
                } else if (i >= srtUrlSize && lrvUrlSize != 0 && i < srtUrlSize + lrvUrlSize) {
                    url = workTmp.getLrvUrlsForPlay()[i - srtUrlSize];
                } else {
                    // Reached only when i is past both the main and LRV urls.
                    url = workTmp.getRawUrlsForPlay()[i - srtUrlSize - lrvUrlSize];
                }

                String savePath;
                // Custom folders are read by the same index i, so targetFolders needs one entry
                // per file of the work.
                if (!useDefaultTargetFolder) {
                    //custom save path,use it
                    savePath = downloadConfig.targetFolders.get(i);
                } else {
                    // LRV files go to an LRV/ folder under the gallery directory. Other files go
                    // under the url's parent folder name, taken by getCameraWorkSubFolder.
                    if (url.contains("LRV")) {
                        savePath = FrameworksApplication.getInstance().getFrameworksConfig().getAppGalleryDirectory(workTmp) + "LRV/";
                    } else {
                        //url ends with /BurstShot/050/IMG_010011_03.jpg
                        savePath = FrameworksApplication.getInstance().getFrameworksConfig().getAppGalleryDirectory(workTmp) + getCameraWorkSubFolder(url);
                    }
                }
                //create directory if not exist
                FileUtils.createDirectoryIfNeeded(savePath);

                // The timestamp goes before the last dot, so repeated trims of the same source do
                // not collide. A name without a dot falls back to getIncreasingFileName.
                if (trimDownload) {
                    //111.jpg --> 111(xxxx).jpg
                    String originName = url.substring(url.lastIndexOf("/") + 1);
                    int position = originName.lastIndexOf(".");
                    if (position != -1) {
                        String newName = originName.substring(0, position) + "(" + worksTime + ")" + originName.substring(position);
                        savePaths.add(savePath + newName);
                    } else {
                        savePaths.add(savePath + FrameworksSystemUtils.getIncreasingFileName(url, savePath, "." + FileUtils.getFileExtension(url)));
                    }
                    // savePaths.get(i) assumes exactly one path was added for each earlier index.
                    sLogger.i("ldh trimDownload Path:" + savePaths.get(i));
                } else {
                    //url ends with /FILE060029.insv
                    savePaths.add(savePath + url.substring(url.lastIndexOf("/") + 1));
                }

            }

            //start download
            if (trimDownload) {
                // The trim downloader also gets the range, possibly -1 at either end, and the
                // caller's afterTrimCallback.
                mCurrentDownloadTask = new IWorkTrimDownloader(work, savePaths, trimStart,
                        trimEnd, downloadConfig.afterTrimCallback, callback);
            } else {
                mCurrentDownloadTask = new IWorkFullDownloader(work, savePaths, callback);
            }
            mCurrentDownloadTask.start();
            // Recomputed after the task starts so onStart carries the current remaining total.
            mFileSize = getWorkListSize(mDownloadWorks);
            mDownloadWorksListener.onStart(work, getCurrentIndex(), mDownloadWorks.size(), mFileSize);
        }
    }

    /**
     * 重置数据
     */
    private void resetData() {
        // Clears the list, success list, index and size but neither the running task nor the
        // config map.
        mDownloadSuccessWorks.clear();
        mDownloadWorks.clear();
        setCurrentIndex(-1);
        mFileSize = 0;
        mDownloadWorksListener.onDataUpdate();
    }

    public List<IWork> getDownloadWorksList() {
        // Returns a copy so callers cannot change the queue's own list.
        return new ArrayList<IWork>(mDownloadWorks);
    }

    public List<IWork> getDownloadSuccessWorksList() {
        return new ArrayList<>(mDownloadSuccessWorks);
    }

    public boolean isDownloading() {
        return null != mCurrentDownloadTask;
    }

    /**
     * With a task running, returns that task's work. When paused, returns the entry at index+1,
     * because pausing moves the index back before the interrupted work. Otherwise it returns the
     * work at the index, or null. Any exception also yields null.
     */
    public IWork getDownloadingWork() {
        try {
            if (mCurrentDownloadTask != null) {
                return mCurrentDownloadTask.getWork();
            } else if (isPause) {
                if (mDownloadWorks.size() > getCurrentIndex() + 1) {
                    return mDownloadWorks.get(getCurrentIndex() + 1);
                } else {
                    return null;
                }
            } else if (getCurrentIndex() == -1) {
                return null;
            } else if (mDownloadWorks.size() > getCurrentIndex()) {
                return mDownloadWorks.get(getCurrentIndex());
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * onex拍摄的时候加上了LRV也会生成多个文件，这里作为特例进行处理
     */
    private int getDownloadMaxIndex(IWork work) {
        // An ONEX interval shot downloads only its first url. Other works download every main, LRV
        // and raw url, with a missing LRV or raw array counting as 0.
        return (work.isIntervalShooting() && work.getCameraType().equals(CameraType.ONEX.name())) ? 1 : (work.getUrls().length
                + (work.getLrvUrlsForPlay() != null ? work.getLrvUrlsForPlay().length : 0)
                + (work.getRawUrlsForPlay() != null ? work.getRawUrlsForPlay().length : 0));
    }

    private boolean useTrimDownload(IWork work, long start, long end) {
        // Photos never use trim download.
        if (work.isPhoto()) {
            return false;
        }
        // A positive start, or an end inside the duration, means a real cut. With both unset or
        // out of range the config's useTrimDownloadForFullVideo decides, and it defaults to true;
        // without a config the answer is false.
        if (start > 0 || (end > 0 && end < work.getDurationInMs())) {
            return true;
        }
        DownloadConfig downloadConfig = mDownloadConfigMap.get(work);
        if (null != downloadConfig) {
            return downloadConfig.useTrimDownloadForFullVideo;
        }
        return false;
    }

    /**
     * Sums the bytes still to download. Works in the success list count 0. A work that failed
     * stays in the list and, with its config removed, counts at full size.
     */
    private long getWorkListSize(List<IWork> works) {
        long size = 0;
        // Iterates over a copy of the list.
        for (IWork work : new ArrayList<>(works)) {
            if (mDownloadSuccessWorks != null && mDownloadSuccessWorks.contains(work)) {
                //已经下载完成的work，不需要用来计算size
                size += 0;
            } else {
                long start = -1;
                long end = -1;
                DownloadConfig downloadConfig = mDownloadConfigMap.get(work);
                if (null != downloadConfig) {
                    start = null != downloadConfig.trimStart ? downloadConfig.trimStart : -1;
                    end = null != downloadConfig.trimEnd ? downloadConfig.trimEnd : -1;
                }
                boolean trimDownload = null != downloadConfig && downloadConfig.useTrimDownload && useTrimDownload(work, start, end);
                long workSize = work.getTotalSize();
                if (trimDownload) {
                    long duration = work.getDurationInMs();
                    if (start < 0) {
                        start = 0;
                    }
                    if (end <= 0) {
                        end = duration;
                    }
                    // A trimmed work counts for the share of its size covered by the range.
                    // Example: 1000 bytes, duration 60000, range 15000..45000 gives 1000 * 30000 /
                    // 60000 = 500. An unset start becomes 0 and an unset end becomes the duration.
                    workSize = workSize * (end - start) / duration;
                }
                size += workSize;
            }
        }
        return size;
    }

    private String getCameraWorkSubFolder(String url) {
        // Returns the second-to-last path segment plus "/", e.g. "a/b/c.jpg" gives "b/". A url
        // without "/" gives an empty sub-folder.
        String[] split = url.split("/");
        if (split.length >= 2) {
            return split[split.length - 2] + "/";
        }
        return "";
    }

    private void setCurrentIndex(int currentIndex) {
        // -1 means no work started yet; anything lower throws IndexOutOfBoundsException. Pausing
        // at index 0 lands exactly on -1.
        if (currentIndex >= -1) {
            mCurrentIndex = currentIndex;
        } else {
            throw new IndexOutOfBoundsException("index < -1");
        }
    }

    private int getCurrentIndex() {
        if (mCurrentIndex >= -1) {
            return mCurrentIndex;
        } else {
            throw new IndexOutOfBoundsException("index < -1");
        }
    }

    /**
     * Every message is handled here on the queue's looper thread, one at a time, so the inner
     * methods never run concurrently with each other.
     */
    class IWorkDownloadQueueHandler extends Handler {

        IWorkDownloadQueueHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MESSAGE_ADD: {
                    DownloadData downloadData = (DownloadData) msg.obj;
                    // The policy is read when the message is handled, not when it was sent.
                    if (mAddQueueBehind) {
                        addDownloadTasksAfter(downloadData.mDownloadWorks, downloadData.mDownloadConfigs);
                    } else {
                        addDownloadTasksBefore(downloadData.mDownloadWorks, downloadData.mDownloadConfigs);
                    }
                    break;
                }
                case MESSAGE_DOWNLOAD_IMM: {
                    IWork work = (IWork) msg.obj;
                    downloadWorkImmediatelyInner(work);
                    break;
                }
                case MESSAGE_REMOVE: {
                    DownloadData downloadData = (DownloadData) msg.obj;
                    removeDownloadTasksInner(downloadData.mDownloadWorks);
                    break;
                }
                case MESSAGE_STOP: {
                    stopDownloadInner();
                    break;
                }
                case MESSAGE_PAUSE: {
                    pauseDownloadInner();
                    break;
                }
                case MESSAGE_RESUME: {
                    resumeDownloadInner();
                    break;
                }
                case MESSAGE_TRY_DOWNLOAD_NEXT: {
                    tryDownloadNext();
                    break;
                }
                // Finishing a work immediately tries the next one. That either starts it, stops
                // because of a pause, or fires onComplete at the last index.
                case MESSAGE_ON_NEXT: {
                    IWork work = (IWork) msg.obj;
                    int code = msg.arg1;
                    onNextInner(code, work);
                    tryDownloadNext();
                    break;
                }
            }
        }
    }

    /**
     * Carries a works list and its positional configs through a Message; configs is null for
     * removals.
     */
    static class DownloadData {
        public List<IWork> mDownloadWorks;
        public List<DownloadConfig> mDownloadConfigs;

        public DownloadData(List<IWork> downloadWorks, List<DownloadConfig> downloadConfigs) {
            mDownloadWorks = downloadWorks;
            mDownloadConfigs = downloadConfigs;
        }
    }

    /**
     * Per-work download options, created only through Builder and read directly by the queue.
     */
    public static class DownloadConfig {

        //全景视频是否需要本地加工
        boolean setLocalWorkAfterDownload = true;
        //是否使用全局目录,false使用targetFolders
        boolean useDefaultTargetFolder = true;
        //全景视频默认走裁切下载，而不是全量下载
        boolean useTrimDownloadForFullVideo = true;
        //是否裁切下载
        boolean useTrimDownload = true;
        //自定义下载目录
        List<String> targetFolders = null;
        //暂时优先级
        int priority = 0;
        /**
         * Null means no bound. The queue turns null into -1, and both values are compared with the
         * work's getDurationInMs().
         */
        Long trimStart = null;
        Long trimEnd = null;
        /**
         * Passed unchanged to IWorkTrimDownloader when the work is trim-downloaded.
         */
        IWorkTrimDownloader.ITrimCallback afterTrimCallback = null;

        private DownloadConfig() {

        }

        public static class Builder {

            /**
             * One instance per builder: build() returns this same object each time, so setter
             * calls made after build() change configs already handed out.
             */
            private DownloadConfig downloadConfig = new DownloadConfig();

            public Builder setLocalWorkAfterDownload(boolean setWorkAfterDownload) {
                downloadConfig.setLocalWorkAfterDownload = setWorkAfterDownload;
                return this;
            }

            public Builder useTrimDownloadForFullVideo(boolean useTrimDownloadForFullVideo) {
                downloadConfig.useTrimDownloadForFullVideo = useTrimDownloadForFullVideo;
                return this;
            }

            public Builder useDefaultTargetFolder(boolean useDefaultTargetFolder) {
                downloadConfig.useDefaultTargetFolder = useDefaultTargetFolder;
                return this;
            }

            public Builder setTrimStart(Long trimStart) {
                downloadConfig.trimStart = trimStart;
                return this;
            }

            public Builder setTrimEnd(Long trimEnd) {
                downloadConfig.trimEnd = trimEnd;
                return this;
            }

            public Builder setPriority(int priority) {
                downloadConfig.priority = priority;
                return this;
            }

            public Builder setUseTrimDownload(boolean useTrimDownload) {
                downloadConfig.useTrimDownload = useTrimDownload;
                return this;
            }

            public Builder setTrimCallback(IWorkTrimDownloader.ITrimCallback callback) {
                downloadConfig.afterTrimCallback = callback;
                return this;
            }

            public DownloadConfig build() {
                return downloadConfig;
            }

        }
    }

    /**
     * Listener for queue events. onDataUpdate, onStart, onComplete and onCancel are called from
     * the handler thread. onProgress and onNext are also called from the download task's callback.
     */
    public interface IWorkDownloadQueueListener {

        /**
         * 更新可视化列表数据
         */
        void onDataUpdate();

        /**
         * 开始下载当前work
         *
         * @param work      : 当前下载work
         * @param index     : 当前下载work index
         * @param size      : 列表数量
         * @param totalSize : 整个列表文件大小总和
         */
        void onStart(IWork work, int index, int size, long totalSize);

        /**
         * 当前work下载进度回调
         *
         * @param work         : 当前下载work
         * @param index        : 当前下载work index
         * @param size         : 列表数量
         * @param totalSize    : 整个列表文件大小总和
         * @param percentValue : 当前work下载进度
         */
        void onProgress(IWork work, int index, int size, long totalSize, int percentValue);

        /**
         * 下载完work
         *
         * @param work      : 当前下载work
         * @param index     : 当前下载work index
         * @param size      : 列表数量
         * @param totalSize : 整个列表文件大小总和
         * @param errorCode : 错误码
         * @param savePaths : 保存路径
         * @param fileSize  : 文件大小
         */
        void onNext(IWork work, int index, int size, long totalSize, int errorCode, String[] savePaths, long fileSize);

        /**
         * 整体下载完成
         *
         * @param successWorks
         * @param allWorks
         */
        void onComplete(List<IWork> successWorks, List<IWork> allWorks);

        /**
         * 取消下载任务
         */
        void onCancel();
    }
}
