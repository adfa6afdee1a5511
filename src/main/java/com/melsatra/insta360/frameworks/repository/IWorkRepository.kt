/*
 * Keeps in-memory lists of works, grouped by source (phone, camera or both merged) and by
 * category, and keeps them in step with the star, recycle-bin, download, local and remote
 * repositories. refreshAlbums rebuilds the lists on a single background thread from a camera
 * search and a local search, queues the time-limited recycle-bin purge, and then reports to
 * listeners on the main thread. Star, recycle-bin, add and delete calls then patch the stored
 * lists in place through addWorkInList, removeWorkInList and replaceWorkInList, and each of those
 * posts a per-list callback to the registered update listeners. setConfiguration must run before
 * any method that reads iConfiguration. Deletions update the lists on a second single-thread
 * executor and then hand the works to the local and camera repositories.
 */
package com.melsatra.insta360.frameworks.repository

import android.os.Handler
import android.os.Looper
import com.melsatra.insta360.frameworks.app.FrameworksApplication
import com.melsatra.insta360.frameworks.camera.CameraManager
import com.melsatra.insta360.frameworks.download.IWorkDownloadDelegate
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.model.work.WorkManager
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils
import java.util.Arrays
import java.util.Collections
import java.util.concurrent.Executors

/**
 * Lists are kept under keys of the form "LOCATION_TYPE", for example "PHONE_STAR". The add, remove
 * and replace helpers cast the stored list to ArrayList and change it in place, so every list
 * given to setWorkList must be a mutable ArrayList. The refresh, the queued deletion and the UI
 * read and change the map and its lists only under this object's lock.
 */
object IWorkRepository {
    private val sLogger = Logger.getLogger(IWorkRepository::class.java)

    // 外层存储了相机，手机以及三者的IWork并维护
    private val workListMap = HashMap<String, List<IWork>>()

    /**
     * ALL is the merged view: updateWorkList adds a local work to it only if no equal camera work
     * is already there, so a work found on both sources appears once.
     */
    enum class Location {
        ALL,
        PHONE,
        CAMERA
    }

    /**
     * LRV is only filled for PHONE, by updateWorkList and addWorkByLrvUrls. The refresh never sets
     * a RECYCLE_BIN list for CAMERA or ALL, so those keep whatever init or later additions left in
     * them.
     */
    enum class Type {
        ALL,
        REMAIN,
        STAR,
        RECYCLE_BIN,
        VIDEO,
        PHOTO,
        LRV
    }

    /**
     * Callbacks are delivered through runOnUiThread, so they always run on the main thread. The
     * list passed is the caller's argument, not the stored list, so it can hold works that were
     * already present or absent, and it can be empty.
     */
    interface IWorkUpdateListener {
        fun onWorksAdd(location: Location, type: Type, list: ArrayList<IWork>)

        fun onWorksRemove(location: Location, type: Type, list: ArrayList<IWork>)

        /**
         * Fired only when replaceWorkInList finds an equal entry to overwrite.
         */
        fun onWorksChanged(location: Location, type: Type, newWork: IWork)
    }

    // 增删回调
    private val updateListenerList = ArrayList<IWorkUpdateListener>()

    /**
     * Reading this lateinit property before setConfiguration has run throws
     * UninitializedPropertyAccessException, and most public methods read it.
     */
    private lateinit var iConfiguration: IConfiguration


    fun setConfiguration(configuration: IConfiguration) {
        iConfiguration = configuration
    }

    /**
     * Referring to the three repository objects makes Kotlin initialize them before any list is
     * seeded.
     */
    init {
        // 触发相关仓库的初始化
        IWorkRecycleBinRepository
        IWorkStarRepository
        IWorkRemoteRepository

        // Seeds all 3 × 7 = 21 keys with their own mutable ArrayList, so the in-place helpers can
        // cast and change any list even before the first refresh.
        for (location in Location.values()) {
            for (type in Type.values()) {
                setWorkList(location, type, ArrayList())
            }
        }
    }

    interface IWorkRefreshListener {

        /**
         * @param errorCode 刷新结果类型：0表示刷新成功
         */
        fun onIWorkRefreshResult(errorCode: Int)
    }

    // 刷新结果回调
    private var refreshListenerEventList: MutableList<IWorkRefreshListener> = ArrayList()
    private var refreshListenerList: MutableList<IWorkRefreshListener> = ArrayList()

    /**
     * The eventId is read on the caller's thread and used by searchLocal. A call that only queues
     * its listener because a refresh is already running has its own eventId ignored.
     */
    fun refreshAlbums(refreshListener: IWorkRefreshListener?) {
        val eventId = FrameworksApplication.getInstance().eventId

        // The listener is queued and isRefreshing checked under the lock that ends a refresh, so a
        // caller that arrives while a refresh is running is answered when that refresh finishes, and
        // one that arrives after it ended starts a refresh of its own.
        synchronized(this@IWorkRepository) {
            refreshListener?.let { refreshListenerEventList.add(it) }
            if (isRefreshing) return
            isRefreshing = true
        }
        refreshExecutors.execute {

            // The configuration and both searches are read on the refresh thread. The camera
            // search runs outside the lock, so the UI can keep reading the old lists while it
            // runs.
            val originalFolder = iConfiguration.getOriginalFolder()
            val newInCameraWorksList = IWorkRemoteRepository.searchCamera()

            // 删除相机中已不存在的IWork
            synchronized(this@IWorkRepository) {
                // Old camera works are matched against the new search by name, not by equality.
                // Any work whose name is missing from the search is passed to
                // WorkManager.deleteWork with false and true.
                for (work in getWorkListInner(Location.CAMERA, Type.ALL)) {
                    if (!newInCameraWorksList.map { it.name }.contains(work.name)) {
                        WorkManager.getInstance().deleteWork(work, false, true)
                    }
                }
            }

            // 搜索所有来自相机和手机的IWork，并在内层处理比如，若手机和相机的文件完全一致，该处理会进行去重
            val newInLocalWorkList = IWorkLocalRepository.searchLocal(originalFolder, eventId)
            synchronized(this@IWorkRepository) {
                // updateWorkList replaces the four ALL lists and the LRV list with fresh
                // instances, which are read back just below.
                updateWorkList(newInLocalWorkList, newInCameraWorksList, IWorkRemoteRepository.getHttpPrefix())

                val allWorks = getWorkListInner(Location.ALL, Type.ALL)
                val localWorks = getWorkListInner(Location.PHONE, Type.ALL)
                val cameraWorks = getWorkListInner(Location.CAMERA, Type.ALL)

                // 通过高层次的（全部，手机，相机）隐藏IWork不同来源，并汇总 remain star recycleBin类别的IWork：先制定好外层分类与内层类别的关系
                setWorkList(Location.ALL, Type.ALL, allWorks)
                setWorkList(Location.PHONE, Type.ALL, localWorks)
                setWorkList(Location.CAMERA, Type.ALL, cameraWorks)

                // 处理手机手动添加的本地回收站，因为该部分的内容只在本地进行处理，手机中IWork remain star recycleBin的汇总处理，单独为相机的处理则根据是否支持相机star进行
                var recycleBinWorkList = IWorkRecycleBinRepository.filterIWorkWithRecycleBin(localWorks)
                // The recycle-bin list is ordered by sortByRecycleBin rather than by
                // IWork.compareTo, and the add and remove helpers keep that order for every
                // RECYCLE_BIN list.
                IWorkRecycleBinRepository.sortByRecycleBin(recycleBinWorkList)

                // STAR is taken from REMAIN, not from ALL, so a starred work that is in the
                // recycle bin stays out of PHONE STAR.
                var remainWorkList = IWorkRecycleBinRepository.filterOutIWorkWithRecycleBin(localWorks)
                var starWorkList = IWorkStarRepository.filterIWorkWithStar(remainWorkList)
                setWorkList(Location.PHONE, Type.REMAIN, remainWorkList)
                // VIDEO and PHOTO are new filtered lists taken from REMAIN, so recycled works are
                // left out of them as well.
                setWorkList(Location.PHONE, Type.VIDEO, remainWorkList.filter { it.isVideo })
                setWorkList(Location.PHONE, Type.PHOTO, remainWorkList.filter { it.isPhoto })
                setWorkList(Location.PHONE, Type.RECYCLE_BIN, recycleBinWorkList)
                setWorkList(Location.PHONE, Type.STAR, starWorkList)

                // The camera side has no recycle-bin filter, so CAMERA REMAIN is stored as the
                // same list instance as CAMERA ALL. Any add or remove under one key is also seen
                // under the other.
                remainWorkList = cameraWorks
                setWorkList(Location.CAMERA, Type.REMAIN, remainWorkList)
                setWorkList(Location.CAMERA, Type.VIDEO, remainWorkList.filter { it.isVideo })
                setWorkList(Location.CAMERA, Type.PHOTO, remainWorkList.filter { it.isPhoto })

                // When remote star is off, CAMERA STAR keeps whatever list it already had.
                if (iConfiguration.supportRemoteStar()) {
                    starWorkList = IWorkStarRepository.filterIWorkWithStar(remainWorkList)
                    setWorkList(Location.CAMERA, Type.STAR, starWorkList)
                }

                // The merged REMAIN, VIDEO, PHOTO and STAR lists are built from allWorks. ALL
                // RECYCLE_BIN is not rebuilt here.
                remainWorkList = IWorkRecycleBinRepository.filterOutIWorkWithRecycleBin(allWorks)
                starWorkList = IWorkStarRepository.filterIWorkWithStar(remainWorkList)
                setWorkList(Location.ALL, Type.REMAIN, remainWorkList)
                setWorkList(Location.ALL, Type.VIDEO, remainWorkList.filter { it.isVideo })
                setWorkList(Location.ALL, Type.PHOTO, remainWorkList.filter { it.isPhoto })
                setWorkList(Location.ALL, Type.STAR, starWorkList)
            }

            // 回调更新结果
            deleteRecycleBinWithTimeLimit()
            // deleteRecycleBinWithTimeLimit only queues its removals on deleteExecutors, so these
            // callbacks can run before expired works have left the lists.
            onUpdateResult()
            onRefreshResult()
        }
    }

    // 外层是否正在更新
    private var isRefreshing = false

    /**
     * Bound to the main looper, so everything posted here runs on the UI thread.
     */
    private var mainHandler: Handler = Handler(Looper.getMainLooper())

    // 外层更新全部的线程
    private val refreshExecutors = Executors.newSingleThreadExecutor()
    /**
     * A separate single thread, so deletions run one at a time, in call order, and never block the
     * refresh thread.
     */
    private val deleteExecutors = Executors.newSingleThreadExecutor()

    @Synchronized
    fun starWorkList(workList: List<IWork>) {
        if (workList.isEmpty()) return

        // 保存状态
        val removeSameList = ArrayList<String>()
        // Removes repeated names but keeps the first-seen order; for example, [a, b, a] is stored
        // as [a, b].
        removeSameList.addAll(workList.map { it.name }.toMutableList().filterSameNames())
        IWorkStarRepository.addStars(removeSameList)

        // These are the stored instances, so the contains checks see their current contents.
        // addWorkInList also skips duplicates, but filtering first keeps already-starred works out
        // of the onWorksAdd callback. Only works with a local copy reach PHONE STAR. Works reach
        // CAMERA STAR only when remote star is supported and they have a camera copy.
        val phoneStarWorkList = getWorkListInner(Location.PHONE, Type.STAR)
        val cameraStarWorkList = getWorkListInner(Location.CAMERA, Type.STAR)
        val allStarWorkList = getWorkListInner(Location.ALL, Type.STAR)

        // 高层次所有数据进行追加
        addWorkInList(workList.filterNot { allStarWorkList.contains(it) }, Location.ALL, Type.STAR)

        // 手机中star数据的更新是通过本地或相机原始数据的状态的，所以当前IWork的默认状态必然存在相机或本地的一个
        addWorkInList(workList.filterNot { phoneStarWorkList.contains(it) }.filter { it.containLocalWork() }, Location.PHONE, Type.STAR)

        // 相机更新时存在误差处理的可能，所以要先检查是否存在，而同时检查数据的要求
        addWorkInList(workList.filter { iConfiguration.supportRemoteStar() && !cameraStarWorkList.contains(it) && it.containCameraWork() }, Location.CAMERA, Type.STAR)
    }

    // 由LRV路径创建IWork并加入手机LRV列表
    @Synchronized
    fun addWorkByLrvUrls(paths: Array<String>): IWork {
        val newLocalWork = WorkManager.getInstance().createByUrl("", paths, false)
        (getWorkListInner(Location.PHONE, Type.LRV) as ArrayList<IWork>).add(newLocalWork)

        // The append bypasses addWorkInList, so the list is sorted here. No onWorksAdd is sent;
        // only the configuration's onUpdate runs.
        sort(getWorkListInner(Location.PHONE, Type.LRV))
        onUpdateResult()
        return newLocalWork
    }

    /**
     * Paths are split by text: any path containing "LRV" goes to lrvList and any path ending in
     * "dng" goes to rawList. A path that matches both goes to both lists, and neither kind stays
     * in workPaths. The method isn't synchronized itself, but each list helper it calls takes the
     * lock.
     */
    fun addWorkByLocalUrls(paths: Array<String>, oldWork: IWork): IWork? {
        val workPaths = paths.toList().filterNot { it.contains("LRV") || it.endsWith("dng") }.toMutableList()
        val lrvList = paths.filter { it.contains("LRV") }.toMutableList()
        val rawList = paths.filter { it.endsWith("dng") }.toMutableList()

        val newLocalWork = WorkManager.getInstance().createByUrl("", workPaths.toTypedArray(), if (lrvList.isEmpty()) null else lrvList.toTypedArray(), true, null)
        // When there are no raw paths, setRawUrls is not called, so the work keeps whatever
        // createByUrl gave it.
        if (rawList.isNotEmpty()) {
            val retains = ArrayList<String>()
            for (path in workPaths) {
                for (rawPath in rawList) {
                    // A raw path is kept only when getFileUrlName gives the same value for it and
                    // for some work path. A raw path that matches two work paths is added twice.
                    if (FrameworksSystemUtils.getFileUrlName(path) == FrameworksSystemUtils.getFileUrlName(rawPath)) {
                        retains.add(rawPath)
                    }
                }
            }
            if (retains.isNotEmpty()) {
                newLocalWork.setRawUrls(retains.toTypedArray())
            } else {
                newLocalWork.setRawUrls(null)
            }
        }

        // replaceWorkInList swaps in the new work only where an equal entry already exists, so the
        // camera and merged lists change only if IWork equality matches it to one of their works.
        // The phone lists gain it if it is absent.
        replaceWorkInList(newLocalWork, Location.CAMERA, Type.ALL)
        replaceWorkInList(newLocalWork, Location.ALL, Type.ALL)
        addWorkInList(newLocalWork, Location.PHONE, Type.ALL)

        replaceWorkInList(newLocalWork, Location.CAMERA, Type.REMAIN)
        replaceWorkInList(newLocalWork, Location.ALL, Type.REMAIN)
        addWorkInList(newLocalWork, Location.PHONE, Type.REMAIN)

        // The category is taken from oldWork, not from the newly created work.
        if (oldWork.isVideo) {
            replaceWorkInList(newLocalWork, Location.CAMERA, Type.VIDEO)
            replaceWorkInList(newLocalWork, Location.ALL, Type.VIDEO)
            addWorkInList(newLocalWork, Location.PHONE, Type.VIDEO)
        } else {
            replaceWorkInList(newLocalWork, Location.CAMERA, Type.PHOTO)
            replaceWorkInList(newLocalWork, Location.ALL, Type.PHOTO)
            addWorkInList(newLocalWork, Location.PHONE, Type.PHOTO)
        }

        // isWorkStar looks the star up by name, so a camera-only oldWork counts as starred only
        // when remote star is supported.
        if (isWorkStar(oldWork)) {
            replaceWorkInList(newLocalWork, Location.CAMERA, Type.STAR)
            replaceWorkInList(newLocalWork, Location.ALL, Type.STAR)
            addWorkInList(newLocalWork, Location.PHONE, Type.STAR)
        }

        return newLocalWork
    }

    fun removeStarWorkList(removeWorkList: List<IWork>) {
        if (removeWorkList.isEmpty()) return

        // 保存状态
        val removeSameList = ArrayList<String>()
        removeSameList.addAll(removeWorkList.map { it.name }.toMutableList().filterSameNames())
        IWorkStarRepository.removeStars(removeSameList)

        // 去除高层次数据
        removeWorkInList(removeWorkList, Location.ALL, Type.STAR)

        // 去除手机中的star
        removeWorkInList(removeWorkList, Location.PHONE, Type.STAR)

        // 支持相机star时去除相机中的star
        if (iConfiguration.supportRemoteStar()) {
            // removeWorkInList reports the whole removeWorkList to listeners, including works that
            // were not in the list.
            removeWorkInList(removeWorkList, Location.CAMERA, Type.STAR)
        }
    }

    /**
     * Star state is stored by name, so two works with the same name share it. A null work returns
     * false, and so does a camera-only work when remote star is off.
     */
    fun isWorkStar(work: IWork?): Boolean {
        if (work != null && (iConfiguration.supportRemoteStar() || work.containLocalWork())) {
            return IWorkStarRepository.isStar(work.name)
        }
        return false
    }

    @Synchronized
    fun removeRecycleBinWorkList(workList: List<IWork>) {
        if (workList.isEmpty()) return
        IWorkRecycleBinRepository.removeRecycleBin(workList)

        // 针对手机进行更新
        removeWorkInList(workList, Location.PHONE, Type.RECYCLE_BIN)
        IWorkRecycleBinRepository.sortByRecycleBin(getWorkListInner(Location.PHONE, Type.RECYCLE_BIN))

        // 补回remain中缺失的IWork
        val phoneRemains = getWorkListInner(Location.PHONE, Type.REMAIN)
        // Restored works go back into PHONE and ALL REMAIN only if missing, which also keeps
        // already-present works out of the add callbacks.
        addWorkInList(workList.filterNot { phoneRemains.contains(it) }, Location.PHONE, Type.REMAIN)
        val allRemains = getWorkListInner(Location.ALL, Type.REMAIN)
        addWorkInList(workList.filterNot { allRemains.contains(it) }, Location.ALL, Type.REMAIN)

        // 补回手机star中缺失的IWork
        val phoneStars = getWorkListInner(Location.PHONE, Type.STAR)
        // A restored work returns to PHONE STAR only if the star repository still lists its name.
        addWorkInList(workList.filter { isWorkStar(it) && !phoneStars.contains(it) }, Location.PHONE, Type.STAR)
    }

    @Synchronized
    fun recycleBinWorkList(workList: List<IWork>) {
        if (workList.isEmpty()) return
        IWorkRecycleBinRepository.addRecycleBins(workList)

        // 添加进回收站分类，并进行排序
        val phoneRecycles = getWorkListInner(Location.PHONE, Type.RECYCLE_BIN)
        // The pre-filter keeps works already in the bin out of the onWorksAdd callback.
        // addWorkInList then orders the bin with sortByRecycleBin.
        addWorkInList(workList.filterNot { phoneRecycles.contains(it) }, Location.PHONE, Type.RECYCLE_BIN)
        IWorkRecycleBinRepository.sortByRecycleBin(phoneRecycles)
        val allRecycles = getWorkListInner(Location.ALL, Type.RECYCLE_BIN)
        addWorkInList(workList.filterNot { allRecycles.contains(it) }, Location.ALL, Type.RECYCLE_BIN)

        // 从remain和star中去除IWork
        removeWorkInList(workList, Location.PHONE, Type.REMAIN)
        removeWorkInList(workList, Location.PHONE, Type.STAR)
        removeWorkInList(workList, Location.ALL, Type.REMAIN)
        removeWorkInList(workList, Location.ALL, Type.STAR)

        // 当中存在下载任务则进行取消
        if (IWorkDownloadDelegate.getInstance().downloadWorksList.isNotEmpty()) {
            val workLists = IWorkDownloadDelegate.getInstance().downloadWorksList
            val list = ArrayList<IWork>()
            for (work in workList) {
                if (workLists.contains(work)) {
                    list.add(work)
                }
            }
            if (list.size > 0) {
                IWorkDownloadDelegate.getInstance().removeDownloadWorks(list)
            }
        }
    }

    fun isWorkRecycleBin(work: IWork): Boolean {
        return IWorkRecycleBinRepository.isWorkRecycleBin(work)
    }

    fun getRecycleBinCreateTime(work: IWork): Long {
        return IWorkRecycleBinRepository.getRecycleBinCreateTime(work)
    }

    /**
     * Download tasks are stored by work name. All three task methods do nothing when the
     * configuration doesn't support a stored list.
     */
    fun addDownloadTasks(workList: List<IWork>) {
        if (iConfiguration.supportStoreAutoDownloadList()) {
            IWorkDownloadRepository.addDownloadTask(workList.map { it.name })
        }
    }

    fun removeDownloadTasks(workList: List<IWork>) {
        if (iConfiguration.supportStoreAutoDownloadList()) {
            IWorkDownloadRepository.removeDownloadTasks(workList.map { it.name })
        }
    }

    fun removeAllDownloadTasks() {
        if (iConfiguration.supportStoreAutoDownloadList()) {
            IWorkDownloadRepository.removeAllDownloadTasks()
        }
    }

    /**
     * 获取自动下载列表
     */
    @Synchronized
    fun getAutoDownloadWorkList(): List<IWork>? {
        // Returns null only when there are no camera works; otherwise it returns a list, which may
        // be empty. With a stored task list, the result is the camera works whose names are tasks.
        // Without one, it is the camera works not equal to any phone work: for example, camera [A,
        // B, C] and phone [B] give [A, C].
        val cameraWorks = getWorkListInner(Location.CAMERA, Type.ALL)
        if (cameraWorks.isEmpty()) return null
        if (iConfiguration.supportStoreAutoDownloadList()) {
            val list = cameraWorks.filter { IWorkDownloadRepository.isDownloadTask(it.name) }
            if (list.isNotEmpty()) IWorkDownloadRepository.sortDownloadTask(list)
            return list
        } else {
            val localWorks = getWorkListInner(Location.PHONE, Type.ALL)
            if (localWorks.isEmpty()) {
                // A copy, so the caller never holds the stored camera list.
                return ArrayList(cameraWorks)
            } else {
                return cameraWorks.filter { !localWorks.contains(it) }
            }
        }
    }

    interface IWorksDeleteListener {
        fun onIWorksDeleteFinish()
    }

    /**
     * A single shared field that the queued delete task reads only when it runs. A second call
     * before then replaces the listener, and because the field is never cleared, the timed
     * recycle-bin purge also reports to the last listener set.
     */
    private var deleteListener: IWorksDeleteListener? = null

    fun deleteWorkList(pairWorkDeleteList: List<IWork>, deleteLocal: Boolean, deleteCamera: Boolean, listener: IWorksDeleteListener?) {
        deleteListener = listener
        deleteWorkList(pairWorkDeleteList, deleteLocal, deleteCamera)
    }

    /**
     * Returns the stored instance without copying or locking, so callers change it in place and
     * must hold the lock themselves.
     */
    internal fun getWorkListInner(location: Location, type: Type): List<IWork> {
        return getWorkList("${location.name}_${type.name}")
    }

    /**
     * For CAMERA, it returns a new empty list when there is no primary active camera, when the
     * camera isn't ready, or when storageCardState is 1. Otherwise it returns a copy made under
     * the lock, which the caller may keep and change freely.
     */
    fun getWorkList(location: Location, type: Type): List<IWork> {
        if (location == Location.CAMERA) {
            val primaryActiveCamera = CameraManager.getInstance().getPrimaryActiveCamera(false) ?: return ArrayList()
            val ready = primaryActiveCamera.isReady
            if (ready) {
                val storageCardState = primaryActiveCamera.storageCardState
                if (storageCardState == 1) {
                    return ArrayList()
                }
            } else {
                return ArrayList()
            }
        }

        val list = mutableListOf<IWork>()
        synchronized(this) { list.addAll(getWorkList("${location.name}_${type.name}")) }
        return list
    }

    /* 内部方法组 */
    internal fun updateWorkList(newInLocalWorkList: ArrayList<IWork>, newInCameraWorksList: ArrayList<IWork>, httpPrefix: String) {
        // Builds fresh lists. For example, with camera [A, B] and local [B2, C, L], where B2
        // equals B and L's url contains "LRV", the result is ALL [A, B, C] (keeping the camera
        // instance of B), PHONE [B2, C] and LRV [L]. Equality, not name, decides duplicates here.
        val allWorks = mutableListOf<IWork>()
        val localWorks = mutableListOf<IWork>()
        val cameraWorks = newInCameraWorksList.toMutableList()
        val lvrWorks = mutableListOf<IWork>()

        allWorks.addAll(cameraWorks)

        for (iWork in newInLocalWorkList) {
            val url = iWork.urlForParse
            if (url.contains("LRV")) {
                lvrWorks.add(iWork)
                continue
            }

            if (!allWorks.contains(iWork)) {
                allWorks.add(iWork)
            }

            localWorks.add(iWork)
        }

        // Each list is sorted by IWork.compareTo before it is stored.
        sort(allWorks)
        sort(cameraWorks)
        sort(localWorks)
        sort(lvrWorks)

        // These new instances replace the stored ones, so any list fetched earlier through
        // getWorkListInner no longer sees later changes.
        setWorkList(Location.PHONE, Type.ALL, localWorks)
        setWorkList(Location.CAMERA, Type.ALL, cameraWorks)
        setWorkList(Location.ALL, Type.ALL, allWorks)
        setWorkList(Location.PHONE, Type.LRV, lvrWorks)
    }

    /**
     * Sorts in place through the Java Collections API, so the argument must be a mutable list even
     * though it is typed as List; a read-only list would throw UnsupportedOperationException.
     */
    private fun sort(workList: List<IWork>) {
        Collections.sort(workList) { o1, o2 ->
            o1.compareTo(o2)
        }
    }

    /**
     * Stores the reference without copying, so later changes to the caller's list change the
     * stored one. The log line calls toString on every work.
     */
    internal fun setWorkList(location: Location, type: Type, workList: List<IWork>) {
        sLogger.d("setWorkList, location: $location, type: $type, works: ${Arrays.toString(workList.toTypedArray())}")
        workListMap["${location.name}_${type.name}"] = workList
    }

    /**
     * A missing key gives a new empty list that is not stored, so changes made to it are lost.
     * After init, all 21 keys exist.
     */
    private fun getWorkList(key: String): List<IWork> {
        sLogger.i("getWorkList, key: $key")
        return workListMap[key] ?: ArrayList()
    }

    // 删除回收站中超过时限的IWork
    @Synchronized
    internal fun deleteRecycleBinWithTimeLimit() {
        val localRecycleBinList = getWorkListInner(Location.PHONE, Type.RECYCLE_BIN)
        // The limit 30 × 24 × 60 × 60 × 1000 is 2,592,000,000, which is thirty days in
        // milliseconds. Expired works are deleted from the phone only (true, false), so camera
        // copies and their camera lists are left alone.
        deleteWorkList(IWorkRecycleBinRepository.filterIWorkWithRecycleBinAndTimeLimit(localRecycleBinList, 30 * 24 * 60 * 60 * 1000L), true, false)
    }

    /**
     * Checks PHONE REMAIN only, so a recycled work or a camera-only work gives false.
     */
    @Synchronized
    fun isContainWork(work: IWork): Boolean {
        return getWorkListInner(Location.PHONE, Type.REMAIN).contains(work)
    }

    // 删除IWork的逻辑模块
    private fun deleteWorkList(workList: List<IWork>, deleteLocal: Boolean, deleteCamera: Boolean) {
        // An empty list returns here, before the task is queued, so a listener passed to the
        // public deleteWorkList is never called for it.
        if (workList.isEmpty()) return

        // The copy keeps the queued task independent of later changes to the caller's list.
        val deleteList = ArrayList<IWork>()
        deleteList.addAll(workList)

        // 从下载任务中删除IWork
        if (IWorkDownloadDelegate.getInstance().downloadWorksList.isNotEmpty()) {
            // Download cancellation runs at once on the caller's thread; the list removals wait
            // for the delete thread.
            val workLists = IWorkDownloadDelegate.getInstance().downloadWorksList
            val list = ArrayList<IWork>()
            for (work in deleteList) {
                if (workLists.contains(work)) {
                    list.add(work)
                }
            }
            if (list.size > 0) {
                IWorkDownloadDelegate.getInstance().removeDownloadWorks(list)
            }
        }

        // Each list helper called on this thread takes the object's lock on its own, so a refresh
        // or UI call can run between the steps.
        deleteExecutors.execute {
            // 针对手机或相机进行外层删除更新
            if (deleteLocal) {
                removeWorkInList(deleteList, Location.PHONE, Type.ALL)
                removeWorkInList(deleteList, Location.PHONE, Type.REMAIN)
                removeWorkInList(deleteList, Location.PHONE, Type.PHOTO)
                removeWorkInList(deleteList, Location.PHONE, Type.VIDEO)
                removeWorkInList(deleteList.filter { isWorkStar(it) }, Location.PHONE, Type.STAR)
                // Both the star and the recycle-bin checks run before the recycle-bin records are
                // cleared below. If the records were cleared first, isWorkRecycleBin would be
                // false and the works would stay in PHONE RECYCLE_BIN.
                removeWorkInList(deleteList.filter { isWorkRecycleBin(it) }, Location.PHONE, Type.RECYCLE_BIN)
            }

            if (deleteCamera) {
                removeWorkInList(deleteList, Location.CAMERA, Type.ALL)
                removeWorkInList(deleteList, Location.CAMERA, Type.REMAIN)
                removeWorkInList(deleteList, Location.CAMERA, Type.PHOTO)
                removeWorkInList(deleteList, Location.CAMERA, Type.VIDEO)
                if (iConfiguration.supportRemoteStar()) {
                    removeWorkInList(deleteList.filter { isWorkStar(it) }, Location.CAMERA, Type.STAR)
                }
            }

            if (deleteLocal && deleteCamera) {
                // 针对所有进行外层删除更新
                removeWorkInList(deleteList, Location.ALL, Type.ALL)
                removeWorkInList(deleteList, Location.ALL, Type.REMAIN)
                removeWorkInList(deleteList, Location.ALL, Type.PHOTO)
                removeWorkInList(deleteList, Location.ALL, Type.VIDEO)
                removeWorkInList(deleteList.filter { isWorkStar(it) }, Location.ALL, Type.STAR)
            } else {
                // 针对所有进行外层删除更新，因为多来源IWork的存在，只删除另一来源中不存在的IWork
                val unDeleteWorkList = deleteList.filterNot {
                    (!deleteCamera || it.containLocalWork()) && (!deleteLocal || it.containCameraWork())
                }
                // A work leaves the merged lists only if it has no copy on the source that is
                // kept. Deleting only locally makes the test containCameraWork, so phone-only
                // works are removed. Deleting only on the camera makes it containLocalWork, so
                // camera-only works are removed. With both flags false, nothing is removed.
                if (unDeleteWorkList.isNotEmpty()) {
                    removeWorkInList(unDeleteWorkList, Location.ALL, Type.ALL)
                    removeWorkInList(unDeleteWorkList, Location.ALL, Type.REMAIN)
                    removeWorkInList(unDeleteWorkList, Location.ALL, Type.PHOTO)
                    removeWorkInList(unDeleteWorkList, Location.ALL, Type.VIDEO)
                    removeWorkInList(unDeleteWorkList.filter { isWorkStar(it) }, Location.ALL, Type.STAR)
                }
            }

            // 同时从回收站记录中删除
            IWorkRecycleBinRepository.removeRecycleBin(deleteList)

            // 回调更新
            onUpdateResult()

            // 真实删除的数据
            val localDeleteList = ArrayList<IWork>()
            // This second copy is what both the local and the camera deletions receive.
            localDeleteList.addAll(deleteList)
            if (deleteLocal) {
                IWorkLocalRepository.deleteLocal(localDeleteList, object : IWorkLocalRepository.IDeleteCallback {

                    override fun deleteRecords(work: IWork) {
                        iConfiguration.deleteRecords(work)
                    }

                    override fun onDelete(work: IWork) {
                        // replaceWorkInList changes the merged lists only where an equal entry
                        // still exists; works already removed above are skipped.
                        replaceWorkInList(work, Location.ALL, Type.REMAIN)
                        replaceWorkInList(work, Location.ALL, Type.VIDEO)
                        replaceWorkInList(work, Location.ALL, Type.PHOTO)
                        replaceWorkInList(work, Location.ALL, Type.STAR)
                    }
                })
            }

            if (deleteCamera) {
                // The camera path gets deleteListener and mainHandler and reports completion
                // itself. In the local-only branch, onIWorksDeleteFinish is called directly on the
                // delete thread, not on the main thread.
                IWorkRemoteRepository.deleteCamera(localDeleteList, deleteListener, mainHandler, object : IWorkRemoteRepository.IDeleteCallback {

                    override fun onDelete(work: IWork) {
                        replaceWorkInList(work, Location.ALL, Type.REMAIN)
                        replaceWorkInList(work, Location.ALL, Type.VIDEO)
                        replaceWorkInList(work, Location.ALL, Type.PHOTO)
                        replaceWorkInList(work, Location.ALL, Type.STAR)
                    }
                })
            } else deleteListener?.onIWorksDeleteFinish()
        }
    }

    @Synchronized
    private fun addWorkInList(workList: List<IWork>, location: Location, type: Type) {
        // The cast needs the stored list to be an ArrayList. Works are appended only if no equal
        // entry exists, and then the whole list is re-sorted: RECYCLE_BIN lists with
        // sortByRecycleBin and the rest with compareTo. The callback gets the full argument, even
        // when it is empty.
        val currentList = getWorkListInner(location, type) as ArrayList
        for (work in workList) {
            if (!currentList.contains(work)) {
                currentList.add(work)
            }
        }
        if (type == Type.RECYCLE_BIN) {
            IWorkRecycleBinRepository.sortByRecycleBin(currentList)
        } else {
            sort(currentList)
        }
        onAddResult(location, type, workList)
    }

    private fun addWorkInList(newWork: IWork, location: Location, type: Type) {
        addWorkInList(arrayListOf(newWork), location, type)
    }

    @Synchronized
    private fun removeWorkInList(workList: List<IWork>, location: Location, type: Type) {
        // removeAll drops every entry equal to any work in the argument, not just the first.
        val currentList = getWorkListInner(location, type) as ArrayList
        currentList.removeAll(workList)
        if (type == Type.RECYCLE_BIN) {
            IWorkRecycleBinRepository.sortByRecycleBin(currentList)
        } else {
            sort(currentList)
        }
        onRemoveResult(location, type, workList)
    }

    private fun removeWorkInList(work: IWork, location: Location, type: Type) {
        removeWorkInList(arrayListOf(work), location, type)
    }

    @Synchronized
    internal fun replaceWorkInList(newWork: IWork, location: Location, type: Type) {
        // Only the first equal entry is overwritten, and no re-sort follows, so the new work takes
        // the old entry's place. Nothing is reported when no equal entry exists.
        val currentList = getWorkListInner(location, type) as ArrayList
        currentList.indexOf(newWork).let {
            if (it != -1) {
                currentList[it] = newWork
                onChangeResult(location, type, newWork)
            }
        }
    }

    /**
     * Ends the refresh. Per-call listeners queued until now are answered once and then cleared (not
     * one queued after, whose own refresh answers it), while registered listeners stay. The error
     * code sent here is always 0.
     */
    internal fun onRefreshResult() {
        // collect receives a copy taken under the lock. It runs before isRefreshing is cleared, so
        // a refreshAlbums call arriving meanwhile is queued and answered by this refresh.
        IWorkCollectRepository.collect(getWorkList(Location.ALL, Type.ALL))
        val refreshListeners = synchronized(this) {
            isRefreshing = false
            ArrayList(refreshListenerEventList).also { refreshListenerEventList.clear() }
        }
        // Both lists are walked on the main thread: the per-call listeners first, then the
        // registered ones.
        mainHandler.post {
            refreshListeners.forEach {
                it.onIWorkRefreshResult(0)
            }
            refreshListenerList.forEach {
                it.onIWorkRefreshResult(0)
            }
        }
    }

    private fun onRemoveResult(location: Location, type: Type, list: List<IWork>) {
        // Lists reaching this point must be ArrayList instances, or the cast throws when the
        // posted runnable runs; caller lists from the public star and recycle methods arrive here
        // unchanged.
        runOnUiThread(Runnable { updateListenerList.forEach { it.onWorksRemove(location, type, list as ArrayList<IWork>) } })
    }

    private fun onAddResult(location: Location, type: Type, list: List<IWork>) {
        runOnUiThread(Runnable { updateListenerList.forEach { it.onWorksAdd(location, type, list as ArrayList<IWork>) } })
    }

    private fun onChangeResult(location: Location, type: Type, work: IWork) {
        runOnUiThread(Runnable { updateListenerList.forEach { it.onWorksChanged(location, type, work) } })
    }

    fun onUpdateResult() {
        // The configuration's onUpdate always runs on the main thread.
        runOnUiThread(Runnable { iConfiguration.onUpdate() })
    }

    private fun runOnUiThread(runnable: Runnable) {
        // On the main thread the runnable runs at once, inside whatever lock the caller holds;
        // from any other thread it is posted and runs later.
        if (Thread.currentThread() != Looper.getMainLooper().thread) {
            mainHandler.post(runnable)
        } else {
            runnable.run()
        }
    }

    /**
     * Keeps the first occurrence of each name in order; for example, [x, y, x, z] gives [x, y, z].
     */
    private fun MutableList<String>.filterSameNames(): List<String> {
        val names = HashSet<String>()
        val result = ArrayList<String>()
        for (name in this) {
            if (names.add(name)) {
                result.add(name)
            }
        }
        return result
    }

    /**
     * Nothing checks for duplicates, so a listener registered twice gets every callback twice.
     */
    fun registerUpdateListener(workUpdateListener: IWorkUpdateListener) {
        updateListenerList.add(workUpdateListener)
    }

    fun unregisterUpdateListener(workUpdateListener: IWorkUpdateListener) {
        updateListenerList.remove(workUpdateListener)
    }

    fun registerRefreshListener(refreshListener: IWorkRefreshListener) {
        refreshListenerList.add(refreshListener)
    }

    fun unregisterRefreshListener(refreshListener: IWorkRefreshListener) {
        refreshListenerList.remove(refreshListener)
    }

    // 应用决定初始化回调
    interface IConfiguration {
        /**
         * Decides whether the download-task methods do anything and which mode
         * getAutoDownloadWorkList uses.
         */
        fun supportStoreAutoDownloadList(): Boolean

        /**
         * Gates the CAMERA STAR list everywhere and the star status of camera-only works in
         * isWorkStar.
         */
        fun supportRemoteStar(): Boolean

        /**
         * Read again on the refresh thread at every refresh and passed to searchLocal.
         */
        fun getOriginalFolder(): String

        fun deleteRecords(work: IWork)

        /**
         * Always invoked through runOnUiThread, so it runs on the main thread.
         */
        fun onUpdate()
    }
}
