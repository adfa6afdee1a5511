/*
 * Builds and caches gallery display data for every work in the repository, keyed by work name, on
 * a four-thread pool. A load first cancels running tasks and clears the pool queue and image
 * targets. It then submits one task that splits the works not yet cached into a plain list and
 * several lists that need segment conversion, and submits each list as an AssembleDataRunnable.
 * Each sub-task writes its results into the shared map and counts itself done. The sub-task that
 * brings the count up to the number of lists fires the finished callback. The cache lives until
 * release, so a later load only assembles works that are new.
 */
package com.melsatra.insta360.editor.gallery.part.item

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.Range
import android.widget.ImageView
import androidx.collection.ArraySet
import com.melsatra.insta360.editor.gallery.part.GalleryInitProperty
import com.melsatra.insta360.editor.single.model.WorkStatusController
import com.melsatra.insta360.editor.single.player.newPlayer.RecordConvertUtils
import com.melsatra.insta360.editor.smart.choose.ai.genValidSegmentData
import com.melsatra.insta360.editor.smart.choose.ai.validFramesItems
import com.melsatra.insta360.editor.smart.choose.ai.isVR360
import com.melsatra.insta360.editor.smart.choose.data.SegmentGalleryInfo
import com.melsatra.insta360.editor.smart.choose.data.SegmentKey
import com.melsatra.insta360.editor.smart.choose.data.SmartGalleryItemData
import com.melsatra.insta360.editor.smart.choose.data.SmartGallerySegmentData
import com.melsatra.insta360.editor.smart.choose.data.getTimeRange
import com.melsatra.insta360.editor.tinyprogram.base.commonstep.AutoDetectResult
import com.melsatra.insta360.editor.utils.kotlind.base.KD
import com.melsatra.insta360.editor.utils.kotlind.utils.partition
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.repository.IWorkRepository
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.ViewTarget
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicInteger

object GalleryCoreRepository {
    // 需要转换的作品按此数量拆分为子任务
    private const val loadSpeedFactor = 4

    /**
     * Written by sub-tasks from pool threads and read by getWorkData; a name already present is
     * skipped on later loads, and only release empties it.
     */
    private val dataMap: ConcurrentHashMap<String, SmartGalleryItemData> by lazy {
        ConcurrentHashMap<String, SmartGalleryItemData>()
    }
    /**
     * Each pair is a start and a finished callback, either of which may be null; load calls every
     * registered pair on each round.
     */
    private val dataLoadObservers: ArraySet<Pair<(() -> Unit)?, (() -> Unit)?>> by lazy {
        ArraySet<Pair<(() -> Unit)?, (() -> Unit)?>>()
    }
    private val logger = Logger.getLogger(this.javaClass)
    /**
     * Holds the outer assembly task and every sub-task of the current round so cancelCurTask can
     * interrupt them.
     */
    private val curTasks: ArraySet<Future<*>> by lazy {
        ArraySet<Future<*>>()
    }

    /**
     * The outer task and its sub-tasks share these four threads, so sub-tasks wait in the queue
     * while the outer task still occupies a thread; threads are named with an index counting up
     * from 0.
     */
    private val ioExecutors: ThreadPoolExecutor by lazy {
        Executors.newFixedThreadPool(
            4,
            object : ThreadFactory {
                private val THREAD_NAME_STEM = "gallery_load_executors_D_io_%d"
                private val threadId = AtomicInteger(0)
                override fun newThread(r: Runnable): Thread {
                    val t =
                        Thread(r)
                    t.name = java.lang.String.format(THREAD_NAME_STEM, threadId.getAndIncrement())
                    return t
                }
            }) as ThreadPoolExecutor
    }

    /**
     * Number of sub-tasks of the current round that finished without being interrupted.
     */
    private val loadMount = AtomicInteger(0)
    private var curProperty: GalleryInitProperty? = null
    private val controllerLoadTarget: ArraySet<ViewTarget<ImageView, Drawable>> by lazy {
        ArraySet<ViewTarget<ImageView, Drawable>>()
    }
    /**
     * Stays -1 until the outer task has split the lists, so isDataReady is false in that window;
     * it is written on a pool thread and read from others.
     */
    @Volatile
    private var subListNum: Int = -1
    /**
     * Replaced on every round before the sub-tasks are submitted, so they see this round's starred
     * works.
     */
    private var curStarList: List<IWork> = emptyList()

    fun load() {
        cancelCurTask()
        cancelAllLoadTarget()
        // Drops tasks that were queued but not yet started.
        ioExecutors.queue.clear()
        resumeLoad(
            {
                //数据加载开始回调
                Handler(Looper.getMainLooper()).post {
                    dataLoadObservers.forEach {
                        it.first?.invoke()
                    }
                }
            },
            {
                //数据加载完毕回调
                synchronized(dataLoadObservers) { dataLoadObservers.toList() }.forEach {
                    it.second?.invoke()
                }
            })
    }

    /**
     * Every registered image request is cleared through the application context, then the set is
     * emptied so the next round starts with no targets.
     */
    private fun cancelAllLoadTarget() {
        controllerLoadTarget.forEach {
            Glide.with(KD.applicationWrapper() as Context).clear(it)
        }
        controllerLoadTarget.clear()
    }

    /**
     * Resets the counters and then queues the outer task, which does the slow repository queries
     * off the calling thread. It does not cancel earlier tasks; load does that first.
     */
    fun resumeLoad(start: (() -> Unit)? = null, finished: (() -> Unit)? = null) {
        resetLoadStatus()
        val task = ioExecutors.submit(object : Runnable {
            override fun run() {
                //负责组装数据
                val remainList =
                    IWorkRepository.getWorkList(
                        IWorkRepository.Location.ALL,
                        IWorkRepository.Type.REMAIN
                    )
                curStarList =
                    IWorkRepository.getWorkList(IWorkRepository.Location.ALL, IWorkRepository.Type.STAR)
                // The name checks skip works cached by an earlier round, so a repeat load only
                // does work for new entries.
                val normalList: List<IWork> = remainList.filter {
                    !it.getNeedTransform() && !dataMap.containsKey(it.getName())
                }
                val transformList = remainList.filter {
                    it.getNeedTransform() && !dataMap.containsKey(it.getName())
                }
                val transformSubList = transformList.partition(loadSpeedFactor)
                // The plain list is always the first entry, even when it is empty, so subListNum
                // is at least 1. For example, if the convert list splits into two chunks,
                // subListNum is 3, and the third completing sub-task fires finished.
                val subList = arrayListOf(normalList).apply {
                    addAll(transformSubList)
                }
                subListNum = subList.size
                logger.d("load sublist num $subListNum")
                // A cancel that arrived during the queries stops the round before any observer is
                // told it started.
                if (Thread.currentThread().isInterrupted) {
                    return
                }
                start?.invoke()
                // Cancel runs under the same lock, so it either sets the interrupt flag before
                // this block, which the check below catches, or runs after every future is
                // registered and can cancel each of them.
                synchronized(curTasks) {
                if (Thread.currentThread().isInterrupted) {
                    return
                }
                subList.forEach {
                    val future = ioExecutors.submit(AssembleDataRunnable(
                        it,
                        { iWork: IWork, itemData: SmartGalleryItemData ->
                            dataMap[iWork.getName()] = itemData
                        },
                        {
                            //每个子任务完成后叠加 loadMount
                            var isLast = false
                            // Interrupted sub-tasks do not count, so a cancelled round never
                            // reaches subListNum and never reports finished.
                            if (!Thread.currentThread().isInterrupted) {
                                //在非中断的情况下才进行 loadMount 的叠加和回调触发
                                isLast = loadMount.incrementAndGet() == subListNum
                            }
                            if (isLast) {
                                //保证 finished 的回调的唯一性
                                if (!Thread.currentThread().isInterrupted) {
                                    finished?.invoke()
                                }
                            }
                        }))
                    curTasks.add(future)
                }
                }
            }
        })
        // The outer task is registered so that a cancel arriving before it runs or during its
        // queries can still stop it.
        synchronized(curTasks) { curTasks.add(task) }
    }

    /**
     * True only once every sub-task of the latest round has counted itself done; after a reset it
     * compares 0 with -1.
     */
    fun isDataReady() = loadMount.get() == subListNum

    fun getWorkData(work: IWork): SmartGalleryItemData? = dataMap[work.getName()]

    /**
     * The works kept here are shared by every gallery screen until release, and each screen numbers them by its own
     * picks: a new screen clears the numbers an earlier one, not yet destroyed, left on them.
     */
    fun clearSortIndex() = dataMap.values.forEach { data ->
        data.sortNodeIndex = 0
        (data as? SmartGallerySegmentData)?.list?.forEach { it.sortNodeIndex = 0 }
    }

    /**
     * Calls cancel(true) on each unfinished future, which interrupts a running one, then forgets
     * all of them; the run methods watch the interrupt flag to stop early.
     */
    private fun cancelCurTask() = synchronized(curTasks) {
        curTasks.forEach {
            logger.d("isDone ${it.isDone} isCancel ${it.isCancelled}")
            if (!it.isDone && !it.isCancelled) {
                logger.d("cancel task")
                it.cancel(true)
            }
        }
        curTasks.clear()
    }

    private fun resetLoadStatus() {
        loadMount.set(0)
        subListNum = -1
    }

    /**
     * Unlike load, this also removes the observers and the cached data, so the next load assembles
     * every work again.
     */
    fun release() {
        cancelCurTask()
        cancelAllLoadTarget()
        clearDataLoadObservers()
        resetLoadStatus()
        ioExecutors.queue.clear()
        dataMap.clear()
    }

    fun addDataLoadObserver(
        start: (() -> Unit)? = null,
        finished: (() -> Unit)? = null
    ) {
        synchronized(dataLoadObservers) { dataLoadObservers.add(Pair(start, finished)) }
    }

    fun clearDataLoadObservers() {
        synchronized(dataLoadObservers) { dataLoadObservers.clear() }
    }

    fun bindProperty(property: GalleryInitProperty) {
        curProperty = property
    }

    /**
     * Registered targets are cleared at the next load or release.
     */
    fun controlItemLoadTarget(viewTarget: ViewTarget<ImageView, Drawable>) {
        controllerLoadTarget.add(viewTarget)
    }

    /**
     * Only videos that pass isVR360 and are not bullet time go through segment conversion.
     */
    private fun IWork.getNeedTransform() = isVideo && isVR360() && !isBulletTime

    /**
     * Converts one list of works in order, handing each result to dataCallback, and always calls
     * onComplete at the end, even after an interrupt.
     */
    class AssembleDataRunnable(
        private val list: List<IWork>,
        private val dataCallback: (IWork, SmartGalleryItemData) -> Unit,
        private val onComplete: (() -> Unit)
    ) : Runnable {

        override fun run() {
            // The tag depends only on the first work, since every list holds either only plain
            // works or only works that need conversion; an empty plain list logs as normal.
            val tag = if (list.firstOrNull()?.getNeedTransform() == true) "" else "normal"
            val logPreFix =
                "部分数据转换" + "start " + Thread.currentThread().name + " " + tag + " assemble gallery time " + System.currentTimeMillis()
            logger.d(logPreFix)
            list.forEach {
                // return@forEach skips only the current item, but the flag stays set, so every
                // item after it is skipped too.
                if (Thread.currentThread().isInterrupted) {
                    return@forEach
                }
                val dataItem = transformToGalleryData(it)
                // Drops an item whose conversion was interrupted partway, so no partial result
                // reaches the map.
                if (Thread.currentThread().isInterrupted) {
                    return@forEach
                }
                dataCallback.invoke(it, dataItem)
            }
            val logSufFix =
                "部分数据转换" + "end " + Thread.currentThread().name + " " + tag + " assemble gallery time " + System.currentTimeMillis()
            logger.d(logSufFix)
            onComplete.invoke()
        }

        //此方法会根据当前Work做转换操作,所以耗时
        private fun transformToGalleryData(iWork: IWork): SmartGalleryItemData {
            // Plain works yield only this wrapper, while works that need conversion yield segment
            // data instead.
            val galleryItemData = SmartGalleryItemData(iWork)
            //普通数据处理
            if (!iWork.getNeedTransform()) {
                // Reading defUsefulPlayerSaveData is done only for its side effect, and only when
                // a property is bound, choose mode is off and the video is starred.
                if (curProperty != null && !curProperty!!.isChooseModel && iWork.isVideo) {
                    if (curStarList.contains(iWork)) {
                        //非选择模式下,预先触发该数据的加载
                        galleryItemData.defUsefulPlayerSaveData
                    }
                }
                return galleryItemData
            }

            //视频、拼接模式数据处理
            //transform类时耗费性能
            val rawList = arrayListOf<SegmentGalleryInfo>()
            // The plain wrapper returned here is thrown away by the interrupt check in run.
            if (Thread.currentThread().isInterrupted) {
                return galleryItemData
            }
            val segmentItemData = SmartGallerySegmentData(iWork, rawList)
            // The edit data in this status supplies the time range that every segment below
            // shares.
            val status = WorkStatusController.getInstance().queryWorkStatus(iWork)
            //剪辑信息
            val playerSaveDataString = status.playerSaveDataString
            //获取有效的时间范围
            val timeRange = RecordConvertUtils.string2PlayerSaveData(
                    playerSaveDataString,
                    false
                ).getTimeRange(iWork)
            //添加左右镜头的片段
            val segmentInfo =
                SegmentGalleryInfo(
                    iWork,
                    SegmentKey.CAMERA_RIGHT,
                    timeRange,
                    -1L,
                    Unit
                )
            val segmentInfoLeft =
                SegmentGalleryInfo(
                    iWork,
                    SegmentKey.CAMERA_LEFT,
                    timeRange,
                    -1L,
                    Unit
                )
            // Every converted work gets the right and left camera segments, even when there is no
            // offset data.
            rawList.add(segmentInfo)
            rawList.add(segmentInfoLeft)

            // Without offset data the work keeps just its two camera segments.
            if (!iWork.hasOffset()) {
                //没有偏移数据时,下方不再做数据转化
                return segmentItemData
            }

            logger.d("transformToGalleryData gallery time start:" + System.currentTimeMillis())

            //获取视觉检测
            handleDirSegmentList(status.directDetectObj, timeRange, iWork, rawList)

            //获取AI精彩时刻
            genValidSegmentData(iWork, status)?.let {
                // AI segments are appended after the camera and detection segments.
                if (it.isNotEmpty()) {
                    rawList.addAll(it)
                }
            }

            logger.d("transformToGalleryData gallery time end:" + System.currentTimeMillis())
            return segmentItemData
        }

        /**
         * Adds the direction and camera face segments only when a detection result exists and has
         * at least one valid frame item.
         */
        private fun handleDirSegmentList(
            autoDetectResult: AutoDetectResult?,
            timeRange: Range<Long>,
            iWork: IWork,
            rawList: ArrayList<SegmentGalleryInfo>
        ) {
            if (autoDetectResult == null) {
                return
            }

            // Both segments carry the whole detection result as their payload, in place of the
            // Unit used by the camera segments.
            autoDetectResult.validFramesItems.firstOrNull()?.let {
                rawList.add(
                    SegmentGalleryInfo(iWork, SegmentKey.DIRECTION, timeRange, -1L, autoDetectResult)
                )
                rawList.add(
                    SegmentGalleryInfo(iWork, SegmentKey.CAMERAFACE, timeRange, -1L, autoDetectResult)
                )
            }
        }
    }
}
