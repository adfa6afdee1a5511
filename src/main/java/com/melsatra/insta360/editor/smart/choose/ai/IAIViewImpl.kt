/*
 * Connects a fragment's smart-edit buttons and filter panel to an AIEditor that fills the slots of
 * a media template. Filter changes run on the executor: they pick gallery works by day range, skip
 * locked clip names, and pass their identify results to the editor. Full auto-edit and
 * change-batch requests are queued on the same executor, and their MatchInfo comes back through
 * the editor callback. That callback builds one SmartAIEditorItemData per template slot and posts
 * the list to dataCallback on the main thread, or hides the loading indicator and shows an error
 * toast. The lock list, fill count and batching flag hold the state shared between these paths.
 */
package com.melsatra.insta360.editor.smart.choose.ai

import android.os.Handler
import android.os.Looper
import android.util.Range
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.alibaba.fastjson.JSON
import com.melsatra.arvbmg.aieditor.AIEditor
import com.melsatra.arvbmg.aieditor.MatchInfo
import com.melsatra.arvbmg.aieditor.SegmentInfo
import com.melsatra.insta360.editor.Editor
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.editor.smart.choose.ai.filter.FilterView
import com.melsatra.insta360.editor.smart.choose.ai.filter.TimeFilterType
import com.melsatra.insta360.editor.smart.choose.ai.filter.createTimeHoldDay
import com.melsatra.insta360.editor.smart.choose.ai.identify.IdentifyResultRepository
import com.melsatra.insta360.editor.smart.choose.data.MediaTemplate
import com.melsatra.insta360.editor.smart.choose.data.SmartAIEditorItemData
import com.melsatra.insta360.editor.smart.choose.data.getTimeTitle
import com.melsatra.insta360.editor.smart.choose.view.ProjectNodeDataProxy
import com.melsatra.insta360.editor.utils.ModelLoader
import com.melsatra.insta360.editor.utils.dp2px
import com.melsatra.insta360.editor.utils.getResColor
import com.melsatra.insta360.editor.utils.kotlind.function.thread.FixThreadPool
import com.melsatra.insta360.editor.utils.kotlind.function.ui.click
import com.melsatra.insta360.editor.utils.kotlind.function.ui.roundArray
import com.melsatra.insta360.editor.utils.kotlind.utils.TooFastChecker
import com.melsatra.insta360.editor.utils.kotlind.utils.getS
import com.melsatra.insta360.editor.utils.kotlind.utils.isNotReady
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast
import com.melsatra.insta360.frameworks.util.FileUtils
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils
import java.io.File

/**
 * dataCallback gets this instance and a list holding exactly one item per template slot. It runs
 * on the main looper, and only while the fragment is ready.
 */
class IAIViewImpl(
        private val fragment: Fragment,
        private val template: MediaTemplate,
        private val templateJson: String,
        dataCallback: (IAIViewImpl, ArrayList<SmartAIEditorItemData>) -> Unit
) : IAiView {
    companion object{
        private const val IS_SHOW_ALERT_KEY = "is_show_alert"
        private const val AI_ALERT_CONFIRM = "AlertDialog"
    }
    private val logger = Logger.getLogger(javaClass)
    /**
     * Lazy, and built with 1, so it is only created when the filter view's constructor or a button
     * first submits work.
     */
    private val executors by lazy {
        FixThreadPool(1)
    }
    private val tooFastChecker by lazy { TooFastChecker() }
    /**
     * Built as a property initializer, so the editor exists before filterView is constructed. It
     * is null when the AI editor is disabled, and every caller must check for that. The callback
     * logs its thread and posts UI work to the main looper, so it does not assume the main thread.
     */
    private val aiEditor = getAiTemplateEditor()?.callback {
        testRecordInfo(it)
        // If the activity is finishing, this only hides the loader and stops. It delivers no data
        // and does not clear isChangeBatching.
        if(fragment.activity!=null && fragment.activity!!.isFinishing){
            (fragment.activity as? FrameworksActivity)?.hideLoading()
            return@callback
        }
        val thread = Thread.currentThread()
        logger.d("callback thread ${thread.name}")
        // The result is accepted only if there are at least as many segments as slots and every
        // kept segment survives the length check. For example, with 5 slots and 6 segments, the
        // list is trimmed to 5. If one of them is then too short, 4 remain and the callback falls
        // through to the error path.
        if(it is MatchInfo && it.segmentInfos.size >=template.mediaItemInfoList.size){
            val list = genAutoFillData(it)
            if(list.size==template.mediaItemInfoList.size){
                if(list is ArrayList){
                    // Counts successful fills. The smart button uses zero to mean the first run.
                    modCount++
                    if(historyMatchInfos.contains(it.toString())){
                        showToast(R.string.ai_editor_same_data)
                    }else{
                        historyMatchInfos.add(it.toString())
                    }
                    val arrayList = list
                    // This path neither hides the loading indicator nor calls
                    // onFillContentFinished, and it drops the list when the fragment is not ready.
                    if(!fragment.isNotReady()) {
                        Handler(Looper.getMainLooper()).post {
                            dataCallback.invoke(this, arrayList)
                        }
                    }
                    return@callback
                }
            }
        }
        (fragment.activity as? FrameworksActivity)?.hideLoading()
        Handler(Looper.getMainLooper()).post { onFillContentFinished() }
        showErrorMsg()
    }

    /**
     * Writes logs only when AI_LOG_SHOW is set and the value is a MatchInfo. index is 1-based, so
     * getOrNull(index - 1) pairs each slot with its segment and yields null when there are fewer
     * segments than slots.
     */
    private fun testRecordInfo(it: Any) {
        if(AI_LOG_SHOW) {
            val dir = AI_LOG_PATH + "template/"
            if (it is MatchInfo) {
                testNum++
                FileUtils.createDirectoryIfNeeded(dir)
                val originFile = File(dir, "${AiMgr.aiAdapt.curTemplateName}-智能剪辑第$testNum 次.txt")
                originFile.appendText("Project Rule：${template.mProjectRuleArray?.toString()}\n")
                val list = it.segmentInfos
                originFile.appendText("match info is ${JSON.toJSONString(it)} \n")
                var index = 0
                template.mediaItemInfoList.forEach { data ->
                    index++
                    originFile.appendText("第${index} 个镜头规则： ${data.lenRuleDic?.lenRuleArray}\n")
                    originFile.appendText("第${index} 镜头智能剪辑返回数据信息：${list.getOrNull(index - 1)?.toString()}\n")
                    // Finds the first gallery work that accepts the segment. A null work is
                    // written to the log as the fallback text.
                    val work = AiMgr.curReadableGalleryList.firstOrNull {
                        it.matchSegmentInfo(list.getOrNull(index - 1))
                    }
                    originFile.appendText(
                        "这个片段来自媒体${work?.name ?: "没找到这个文件"}： 视频的时长为：" +
                            "${work?.durationInMs ?: "--1L"} " +
                            "视频创建时间${work?.creationTime ?: "没找到文件"}" +
                            "其余信息：${work?.toString()}" +
                            " \n"
                    )
                    originFile.appendText("-------------------------分割线------------------------------\n")
                }
            }
        }
    }

    // Set before filterView: its constructor already queues filterTimeRange, which reads the locks
    // on the executor thread.
    private val lockList = ArrayList<String?>()

    /**
     * Runs when the filter changes: it updates the title, sets the sort type, and queues a re-read
     * of the time range. When isClear is true, it also queues a full auto-edit after that read.
     */
    private val filterView = FilterView(fragment.view!!, template) { timeRange, localSort, clipCount,isClear->
        fragment.view!!.findViewById<TextView>(R.id.editor_filter_title).text = getS(R.string.ai_filter_info, clipCount, getTimeTitle(timeRange.lower), getTimeTitle(timeRange.upper), getS(localSort.id))
        aiEditor?.setSortType(localSort.type)
        filterTimeRange(timeRange)
        if(isClear){
            executeAiEditor()
        }
    }

    /**
     * Property initializers and init blocks run in declaration order. That means isChangeBatching
     * and lastLockSize are assigned only after this block, so only the click lambdas here, which
     * run later, may read them.
     */
    init {
        fragment.view!!.findViewById<ImageView>(R.id.editor_filter_shrink).click {
            setFilterVisible(false)
        }
        fragment.view!!.findViewById<ImageView>(R.id.editor_filter_time).click {
            filterView.show()
        }
        fragment.view!!.findViewById<TextView>(R.id.editor_tv_smart ).apply {
            text = FrameworksStringUtils.getInstance().getString(R.string.flash_cut)
        }
        // Does nothing when every slot is locked. The first run goes through execute with its
        // alert, and later runs open the filter panel instead.
        fragment.view!!.findViewById<TextView>(R.id.editor_tv_smart ).click {
            if(checkLockStatus()) return@click
            if (modCount == 0) {
                execute()
            } else {
                setFilterVisible(true)
            }
        }
        // Ignored while a batch is in flight, until onFillContentFinished clears the flag. The
        // identify size is recomputed with true only if the lock count changed since the last run.
        fragment.view!!.findViewById<ImageView>(R.id.editor_filter_change_batch).click {
            if(isChangeBatching) return@click
            if(checkLockStatus()) return@click
            if (aiEditor == null) {
                return@click
            }
            filterView.reComputeIdentifySize(lastLockSize != lockList.size)
            lastLockSize = lockList.size
            isChangeBatching = true
            (fragment.activity as? FrameworksActivity)?.showLoading()
            executors.submit {
                logger.d("change batch time ${System.currentTimeMillis()}")
                aiEditor.changeBatch()
            }
        }
        fragment.view!!.findViewById<ConstraintLayout>(R.id.editor_filter).apply {
            // Swallow clicks so they don't pass through the panel
            click {  }
            post {
                // Posted so the measured height is known. Two of the four entries get half the
                // height as their radius.
                roundArray(floatArrayOf(height * 0.5f, 0f, 0f, height * 0.5f), getResColor(R.color.color_1A1A1A))
            }
        }
    }


    private var isChangeBatching = false
    private var lastLockSize = 0

    /**
     * Returns true when the lock count equals the slot count, for example 4 locks on a 4-slot
     * template. It reads lockList without taking its lock.
     */
    private fun checkLockStatus(): Boolean {
        if(lockList.size == template.mediaItemInfoList.size){
            showToast(R.string.all_clips_locked)
            return true
        }
        return false
    }

    /**
     * Throttled by tooFastChecker, which setFilterVisible shares. The editor only starts after the
     * alert's primary button, or at once when the saved preference is true. On dismiss, the
     * checkbox state is saved, so closing it unchecked writes false.
     */
    private fun execute() {
        if (tooFastChecker.isTooFast()) return
        filterView.reloadFilterData()
        if (!isShowAlert()) {
            val confirmDialog=  ConfirmDialog()
                .setDescription(getS(R.string.ai_editor_alert))
                .setDescriptionVisible(true)
                .setCheckBoxVisible(true)
                .setIcon(R.drawable.img_flashcut)
                .setCheckBoxText(R.string.no_more_reminders)
                .setCheckBoxChecked(false)
                .setCancelBtnVisible(false)
                .setBtnPrimaryText(R.string.sure)

            confirmDialog.setConfirmDialogButtonClickListener(object : IConfirmDialog.ConfirmDialogButtonClickListener {

                override fun onBtnPrimaryClicked() {
                    executeAiEditor()
                }

                override fun onBtnSecondaryClicked() {

                }
            }).setConfirmDialogDismissListener(object : IConfirmDialog.IConfirmDialogDismissListener {
                override fun onDismiss() {
                    setIsShowAlert(confirmDialog?.isCheckBoxChecked ?: false)
                }
            })
            .show(fragment.childFragmentManager, AI_ALERT_CONFIRM)
        } else {
            executeAiEditor()
        }
    }


    /**
     * Returns silently when the editor is null. When the lock count has changed, it forces an
     * identify recompute before queuing fullAutoEditor. The result arrives only through the editor
     * callback.
     */
    private fun executeAiEditor(){
        if(aiEditor==null){
            return
        }
        (fragment.activity as? FrameworksActivity)?.showLoading()
        if(lastLockSize != lockList.size){
            lastLockSize = lockList.size
            filterView.reComputeIdentifySize(true)
        }
        executors.submit {
            logger.d("fullAutoEditor time ${System.currentTimeMillis()}")
            aiEditor.fullAutoEditor()
        }
    }


    /**
     * Grows for the life of this instance and is never cleared.
     */
    private var historyMatchInfos = HashSet<String>()

    private var modCount = 0
    private var testNum = 0


    /**
     * The model is loaded before the enable flag is checked, so a disabled editor is released
     * before returning null. The callback is attached by the caller, not here.
     */
    private fun getAiTemplateEditor(): AIEditor? {
        val editor = AIEditor()
        ModelLoader.loadAiEditor(editor)
        if (!Editor.getInstance().dependency.isAiEditorEnable) {
            editor.release()
            return null
        }
        if(AI_LOG_SHOW) {
            val dir = AI_LOG_PATH + "template/"
            FileUtils.createDirectoryIfNeeded(dir)
            val originFile = File(dir, "${AiMgr.aiAdapt.curTemplateName}-智能剪辑读取的模板json.txt")
            // With logging on, the template JSON file is rewritten on every construction.
            if (originFile.exists()) {
                originFile.delete()
            }
            originFile.writeText(templateJson)
        }
        editor.templateStr = templateJson
        return editor
    }

    /**
     * Slides the panel by its width plus dp2px(6f): negative to show it, positive to hide it. For
     * example, with a width of 300 and a dp2px result of 18, showing moves it to -318 and hiding
     * moves it to 318. Because of the shared throttle, a call can be skipped right after execute.
     */
    fun setFilterVisible(isShow: Boolean) {
        if (tooFastChecker.isTooFast()) return
        if (isShow) {
            filterView.reComputeIdentifySize()
        }
        fragment.view!!.findViewById<ConstraintLayout>(R.id.editor_filter).apply {
            post {
                val item = width.toFloat() + dp2px(6f)
                animate().translationX(if (isShow) -item else item).setDuration(400).setInterpolator(LinearInterpolator()).start()
            }
        }
    }

    /**
     * Runs on the executor and takes a copy of the locks under the lock, so changes from
     * lockVideos do not race the filter. A work is kept when its day value lies inside the range,
     * both ends included, and its name is not locked. For example, with the range 10..20, day 20
     * is kept and day 21 is dropped. Kept works are sorted by creation time before their identify
     * results are read.
     */
    private fun filterTimeRange(data: Range<Long>) {
        executors.submit {
            logger.d("filterTimeRange start time:${System.currentTimeMillis()}")
            val locks = synchronized(lockList) { ArrayList(lockList) }
            val list = AiMgr.curReadableGalleryList.filter { work ->
                val createTimeHoldDay = work.createTimeHoldDay()
                val dataSec = (data.lower <= createTimeHoldDay
                        && data.upper >= createTimeHoldDay)
                if (!dataSec || locks.contains(work.name)) {
                    return@filter false
                }else{
                    return@filter true
                }
            }.sortedBy { it.creationTime }
            val results = IdentifyResultRepository().getAllGalleryResult(list)

            if(AI_LOG_SHOW) {
                val originDir = AI_LOG_PATH + "template/"
                FileUtils.createDirectoryIfNeeded(originDir)
                val originFile = File(originDir, "${AiMgr.aiAdapt.curTemplateName}-智能剪辑读取json记录.txt")
                // testNum is zero only before any MatchInfo has been logged, so the record file
                // starts fresh when entering.
                if (testNum == 0 && originFile.exists()) { //每次进入都删除之前的记录
                    originFile.delete()
                }
                originFile.appendText("读取的时间范围为${getTimeTitle(data.lower)}--->${getTimeTitle(data.upper)} \n")
                originFile.appendText("这段时间的素材数量为${list.size} \n")
                originFile.appendText("总共读取的json数量为${results.size} \n")
                results.forEachIndexed { _, jsonStr ->
                    val listJson = jsonStr.split(",")
                    originFile.appendText("读取的json是 ${listJson.getOrNull(listJson.size - 2)}; " +
                        "capture type 是${listJson.firstOrNull()} \n")
                    listJson.firstOrNull {
                        it.contains("trim_start_time")
                    }?.also {
                        originFile.appendText("读取json的trim Start是${it.trim()}\n")
                    }
                    listJson.firstOrNull {
                        it.contains("trim_end_time")
                    }?.also {
                        originFile.appendText("读取json的trim end是${it.trim()}\n")
                    }
                    originFile.appendText("---------------------分割线---------------------\n")
                }
            }
            // Has to reach the editor before fullAutoEditor or changeBatch so that those calls see
            // the filtered material.
            aiEditor?.readJsonStrList(results)
            logger.d("readJsonStrList time${System.currentTimeMillis()}")
        }
    }

    /**
     * Ignored when the proxy or its iWork is null. Adding appends, so a name added twice is stored
     * twice, and remove drops one copy. The new lock count is noticed by executeAiEditor and
     * change-batch, which compare it with lastLockSize.
     */
    override fun lockVideos(nodeData: ProjectNodeData, proxy: ProjectNodeDataProxy?, b: Boolean) {
        val iWork = proxy?.projectNodeData?.iWork
        if(iWork!=null){
            synchronized(lockList) {
                if(b){
                    lockList.add(iWork.name)
                }else{
                    lockList.remove(iWork.name)
                }
            }
            if(AI_LOG_SHOW) {
                val dir = AI_LOG_PATH + "template/"
                FileUtils.createDirectoryIfNeeded(dir)
                val originFile = File(dir, "${AiMgr.aiAdapt.curTemplateName} 相关的镜头锁操作记录.txt")
                if (lockList.size == 0 && originFile.exists()) { //操作锁定资源归零时需要删除已有记录
                    originFile.delete()
                }
                originFile.appendText("${if(b) "锁住资源" else "移除锁资源"} : ${iWork.name} \n")
                originFile.appendText("当前的所有锁住的资源为：${lockList} \n")
            }
        }
    }

    /**
     * Passes straight through to AiMgr.aiAdapt.
     */
    fun getContentData(index: Int): MatchInfo?{
        return AiMgr.aiAdapt.getContentData(index)
    }

    fun getQualityData(index: Int): MatchInfo?{
        return AiMgr.aiAdapt.getQualityData(index)
    }

    /**
     * Segments beyond the slot count are dropped. Each remaining segment is matched to the first
     * gallery work that accepts it, and the !! throws when none does. A segment is kept only if
     * the time left after its start, in milliseconds, exceeds the slot length. For example, with a
     * 3000 ms slot and a 10000 ms work, a start of 8.5 s leaves 1500 and is dropped, while a start
     * of 5 s leaves 5000 and is kept.
     */
    private fun genAutoFillData(matchInfo: MatchInfo): List<SmartAIEditorItemData> {
        var segmentInfos: List<SegmentInfo> = matchInfo.segmentInfos
        if(segmentInfos.size> template.mediaItemInfoList.size){
            segmentInfos = segmentInfos.subList(0, template.mediaItemInfoList.size)
        }
        val itemDatas = segmentInfos.map {
            return@map SmartAIEditorItemData(
                    AiMgr.curReadableGalleryList.firstOrNull { work ->
                        work.matchSegmentInfo(it)
                    }!!, it)
        }
        val result = ArrayList<SmartAIEditorItemData>()
        itemDatas.forEachIndexed { index, itemData ->
            val mediaItemInfo = template.mediaItemInfoList[index]
            val length = mediaItemInfo.endTimeInMS  - mediaItemInfo.startTimeInMS
            val claimLength = itemData.iWork.durationInMs - (itemData.segmentInfo.startTime * 1000).toLong()
            if (claimLength > length) {
                result.add(itemData)
            }
        }
        return result
    }



    private fun isShowAlert(): Boolean{
        return SharedPreferenceUtils.getBoolean(IS_SHOW_ALERT_KEY,false)
    }

    private fun setIsShowAlert(isShow: Boolean){
        SharedPreferenceUtils.setBoolean(IS_SHOW_ALERT_KEY,isShow)
    }

    /**
     * Picks the message by whether the filter covers all time.
     */
    private fun showErrorMsg() {
        showToast(if(filterView.curTimeType == TimeFilterType.ALL)
            R.string.all_identify_not_meet
        else
            R.string.material_insufficient_range
        )
    }


    private fun showToast(@StringRes resId: Int){
        // Does nothing if the fragment is detached or its activity is not a FrameworksActivity.
        val toast = InstaToast().setInfoText(resId)
        (fragment.activity as? FrameworksActivity)?.showToast(toast)
    }


    /**
     * Re-enables the change-batch button. It must run after each delivered batch, or later batch
     * clicks are ignored.
     */
    fun onFillContentFinished() {
        isChangeBatching = false
    }

    fun onDestroy() {
        // Queued filter and edit tasks are dropped, a running one interrupted, before the editor is released
        executors.release()
        aiEditor?.release()
    }

    /**
     * Recomputes the identify size with the default argument.
     */
    fun onCameraStateChanged(){
        filterView.reComputeIdentifySize()
    }

}
