/*
 * Runs a set of steps in dependency order and reports progress and outcome to weakly held
 * listeners. run() builds and links the steps, rejects graphs with no start step or with a cycle,
 * sets a counter to the step count, and then calls executeNextSteps. executeNextSteps sends each
 * ready step as a message to a main-looper handler, which submits it to the step's own executor.
 * Step callbacks post back to DagTaskScheduler.uiHandler, where a completion lowers the counter
 * and releases the finished step's successors. The task ends as succeeded when the counter reaches
 * zero, as errored on a step error, or as cancelled through cancelTask; state, taskCounter and
 * futures are shared across these paths.
 */
package com.melsatra.insta360.editor.dagtask.task

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import com.melsatra.insta360.editor.dagtask.scheduler.DagTaskScheduler
import com.melsatra.insta360.frameworks.log.Logger
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.min

/**
 * 带有依赖关系的前后任务的步骤关系
 * 没有前置依赖的step先执行，step完成后再提交其后续step，全部执行完毕后通知 task 运行结束
 * step 通过主线程的 handler 发送消息来提交，执行状态通过 ITaskLifeCycleListener 回调
 */
abstract class DagTask(var runImmediately: Boolean = false) : Runnable {

    var cancelByImmediateTask = false

    /**
     * Number of steps not yet completed or errored; it is created in run() only after the cycle
     * check passes, so calling decCount or executeNextSteps before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var taskCounter: AtomicInteger

    abstract val logger: Logger?
    val innerLogger: Logger = Logger.getLogger("DagTask")

    /**
     * Written by the posted step callbacks and by cancelTask, which has no thread check; volatile
     * makes each write visible to readers such as Statistics and the progress methods.
     */
    @Volatile
    var state = STATE_RUNNING

    /**
     * Copy-on-write lets the posted listener loops iterate while listeners are added or removed;
     * entries whose referent was collected stay in the list and are skipped by the get()?. calls.
     */
    var listeners = java.util.concurrent.CopyOnWriteArrayList<WeakReference<ITaskLifeCycleListener>>()

    val statistics = Statistics()


    /**
     * Reads the outer task's state and steps directly, so its values change as the task runs.
     */
    inner class Statistics {

        internal var startTime: Long = -1

        internal var endTime: Long = -1

        // Example: start at 1000 and still running at 1500 gives 500; after ending at 1800 it
        // stays 800.
        val totalTime: Long
            get() = if (state == STATE_RUNNING) {
                SystemClock.uptimeMillis() - startTime
            } else endTime - startTime


        // Summed as a Double and truncated when returned.
        val stepRunTime: Long
            get() {
                var count = 0.0
                for (step in steps) {
                    count += step.statistics.getExecuteTime()
                }

                return count.toLong()
            }

        val stateStr: String
            get() {
                // STATE_PREPARE_CANCEL has no label here, so toString shows an empty state during
                // that phase.
                when (state) {
                    STATE_RUNNING -> return "运行中"
                    STATE_SUCCEED -> return "已完成"
                    STATE_CANCEL -> return "已取消"
                    STATE_ERROR -> return "异常中止"
                    STATE_WAITTING -> return "等待资源"
                    else -> return ""
                }
            }

        fun cancel() {
        }


        fun getState(): Int {
            return state
        }

        fun getStepsInfo(): String {
            var total = 0
            var success = 0
            var waitDep = 0
            var running = 0
            var shouldRun = 0
            var cancel = 0
            var error = 0

            // The first check that holds decides the category, so a step for which several hold is
            // counted once; a step matching none still adds to total, so the categories can sum to
            // less than total.
            for (s in steps) {
                if (s.isSucceed()) {
                    success++
                } else if (s.isWaitingDep()) {
                    waitDep++
                } else if (s.isSubmitted()) {
                    shouldRun++
                } else if (s.canceled()) {
                    cancel++
                } else if (s.isRunning()) {
                    running++
                } else if (s.isError()) {
                    error++
                }
                total++
            }
            return "Step总数:$total，  成功:$success，  运行中:$running\n等待依赖:$waitDep，  队列中:$shouldRun，  取消:$cancel，  错误：$error"
        }
    }

    /**
     * Used as the task's name in log lines and toString.
     */
    abstract fun genTaskId(): String

    /**
     * 构建step
     *
     * @param steps step列表
     */
    abstract fun buildSteps(steps: MutableList<AbsStep<*, *>>)


    /**
     * buildSteps 之后调用，可以在该函数里面做一些关联操作, 比如给step 设置上或下游 step
     */
    open fun afterBuildSteps(steps: MutableList<AbsStep<*, *>>) {

    }

    /**
     * Running uses the weighted step sum; succeeded, cancelled or errored report 1; waiting for
     * resources or STATE_PREPARE_CANCEL report 0.
     */
    fun calcTaskProgress(): Float {
        return if (isRunning()) {
            calcRunningTaskProgress()
        } else if (isEnd()) {
            1f
        } else {
            0f
        }
    }

    /**
     * Each step weighs equally: four steps at 1, 1, 0.5 and 0 give 0.25 + 0.25 + 0.125 = 0.625.
     * The 0.99 cap means only an ended task reports 1; an empty list gives 0 because the loop
     * never runs.
     */
    open fun calcRunningTaskProgress(): Float {
        var progress = 0.0
        val weight = 1.0 / steps.size
        for (step in steps) {
            progress += step.progress * weight
        }

        return min(0.99, progress).toFloat()
    }

    /**
     * Called from the onComplete and onError callbacks only, so a step that reports onCancel keeps
     * the counter above zero.
     */
    fun decCount() {
        taskCounter.decrementAndGet()
    }

    fun isSucceed(): Boolean {
        return state == STATE_SUCCEED
    }

    fun isCanceled(): Boolean {
        return state == STATE_CANCEL
    }

    fun isError(): Boolean {
        return state == STATE_ERROR
    }

    fun isRunning(): Boolean {
        return state == STATE_RUNNING
    }

    fun isWaitingResource(): Boolean {
        return state == STATE_WAITTING
    }

    /**
     * STATE_WAITTING and STATE_PREPARE_CANCEL are not end states.
     */
    fun isEnd(): Boolean {
        return isSucceed() || isCanceled() || isError()
    }

    /**
     * False makes run() end the task in STATE_ERROR. An empty list passes, and since the counter
     * is then 0 the first executeNextSteps call marks the task succeeded at once.
     */
    private fun checkCircle(): Boolean {

        if (this.steps.isEmpty()) {
            // 空的task直接运行完毕
            return true
        }
        // 获取任务的首位节点
        val sf = this.steps.filter { step -> step.depCount() == 0 }

        // 第一遍过滤找到所有首位step
        if (sf.isEmpty()) {
            innerLogger.fe("${genTaskId()} need at least one start node, $this")
            return false
        }

        // Holds only the current path from a start step, not every visited step.
        val stack = ArrayList<AbsStep<*, *>>()

        try {
            // 遍历每个isFirst step 进行DFS，检测依赖是否有自我循环或间接循环
            for (first in sf) {
                stack.add(first)
                dfs(first, stack)
                stack.remove(first)
            }

        } catch (e: Exception) {
            e.printStackTrace()
            innerLogger.ft(e)
            return false
        }

        return true
    }

    /**
     * A post already on the current path closes a cycle, and the exception is caught by
     * checkCircle. Example: edges A→B, B→C, C→B give the path A, B, C, and C's post B is found on
     * it. A step reachable by several paths is walked once per path.
     */
    private fun dfs(step: AbsStep<*, *>, stack: MutableList<AbsStep<*, *>>) {
        val post = step.posts
        for (p in post) {
            if (stack.contains(p)) {

                innerLogger.fe("path : ${stack.joinToString(separator = "-->")}")

                throw IllegalStateException("$this, Error, step exist cycle dependency, me:$step, post:$p")
            }
            stack.add(p)
            dfs(p, stack)
            stack.remove(p)
        }

    }

    /**
     * Order matters: listeners are told first, steps are built and linked, the graph is checked,
     * and only then does the counter exist for executeNextSteps to read.
     */
    override fun run() {

        state = STATE_RUNNING

        beforeTaskRun()
        buildSteps(steps)

        afterBuildSteps(steps)

        if (!checkCircle()) {
            innerLogger.fe(" buildSteps error,return, $this")
            state = STATE_ERROR
            onTaskError()
            return
        }

        // Each completed or errored step takes one off this through decCount.
        taskCounter = AtomicInteger(steps.size)

        // 首次执行
        executeNextSteps(null)
    }

    /**
     * Acts only from STATE_RUNNING or STATE_PREPARE_CANCEL. The state becomes STATE_CANCEL before
     * anything is stopped, so completions already posted find the task not running and neither
     * submit new steps nor mark it succeeded.
     */
    fun cancelTask(forceStopSteps: Boolean) {
        innerLogger.fe("[cancelTask] ,forceStopSteps=$forceStopSteps, $this")

        innerLogger.fi("before [cancelTask] task=$this, ${printStepsInfo()}")

        if (state == STATE_RUNNING || state == STATE_PREPARE_CANCEL) {
            state = STATE_CANCEL

            // Futures are never removed, so finished and already cancelled ones are filtered out
            // here.
            val runningFutures = futures.filter { pair ->
                !pair.second.isDone && !pair.second.isCancelled
            }

            val mayRunningSteps = steps.filter { it.isRunning() }

            if (forceStopSteps) {
                cancelFuturesAndSteps(runningFutures, mayRunningSteps)
                onTaskCancel()
            } else {
                // A subclass may refuse the cancel; on false the state goes back to STATE_RUNNING
                // and onTaskCancel is not called.
                val cancelSuccess = innerCancelAllSteps(runningFutures, mayRunningSteps)
                if (cancelSuccess) {
                    onTaskCancel()
                } else {
                    state = STATE_RUNNING
                }
            }

        }

        innerLogger.fi("after [cancelTask] task=$this, ${printStepsInfo()}")

        // Runs 5 seconds later on the main looper in every case, including when the state check
        // above did nothing, and only logs whether any step still reports running.
        handler.postDelayed({
            if (existRunningStep()) {
                innerLogger.fe("!!! not canceled  !!!, $this , runningSteps : ${steps.filter { it.isRunning() }}")
            } else {
                innerLogger.fi("All steps canceled !!!, $this")
            }
        }, 5000)

    }

    private fun cancelFuturesAndSteps(runningFutures: List<Pair<AbsStep<*, *>, Future<*>>>, mayRunningSteps: List<AbsStep<*, *>>) {

        // 停止所有执行中的step task
        for (pair in runningFutures) {
            // cancel(true) interrupts a step already running; a step still queued in its executor
            // never starts.
            pair.second.cancel(true)
        }
        for (step in mayRunningSteps) {
            step.ensureCancel()
        }

    }

    private fun existRunningStep(): Boolean {
        return steps.any { it.isRunning() }
    }

    /**
     * By default behaves like the forced path and always reports success.
     */
    protected open fun innerCancelAllSteps(runningFutures: List<Pair<AbsStep<*, *>, Future<*>>>, steps: List<AbsStep<*, *>>): Boolean {
        cancelFuturesAndSteps(runningFutures, steps)
        return true
    }


    /**
     * The start time is set at once, while listeners are told later through a uiHandler post; an
     * override that skips super loses both.
     */
    open fun beforeTaskRun() {
        statistics.startTime = SystemClock.uptimeMillis()
        innerLogger.fi("[beforeTaskRun] $this")
        DagTaskScheduler.uiHandler.post {
            for (listener in listeners) {
                listener.get()?.beforeRun(this)
            }
        }

    }

    /**
     * Each listener gets the outcome callback followed by onTaskStop; onTaskError and onTaskCancel
     * follow the same pattern.
     */
    open fun onTaskSucceed() {
        statistics.endTime = SystemClock.uptimeMillis()
        innerLogger.fi("[onTaskSucceed] $this")
        DagTaskScheduler.uiHandler.post {
            for (listener in listeners) {
                listener.get()?.onTaskSucceed(this)
                listener.get()?.onTaskStop(this)
            }
        }

    }

    /**
     * Leaves succeeded and errored tasks alone. STATE_PREPARE_CANCEL is not running, so
     * executeNextSteps stops submitting new steps, though a counter reaching zero still marks
     * success; cancelTask accepts this state later.
     */
    fun badgeCanceled() {
        if (!isSucceed() && !isError()) {
            state = STATE_PREPARE_CANCEL
        }
    }

    open fun onTaskError() {
        statistics.endTime = SystemClock.uptimeMillis()

        innerLogger.fe("[onTaskError] , $this")
        DagTaskScheduler.uiHandler.post {
            for (listener in listeners) {
                listener.get()?.onTaskError(this)
                listener.get()?.onTaskStop(this)
            }
        }
    }


    open fun onTaskCancel() {
        statistics.endTime = SystemClock.uptimeMillis()

        innerLogger.fe("[onTaskCancel] , $this")
        DagTaskScheduler.uiHandler.post {
            for (listener in listeners) {
                listener.get()?.onTaskCancel(this)
                listener.get()?.onTaskStop(this)
            }
        }
    }


    /**
     * With a null parent, every step with no pending dependencies that is still waiting is sent;
     * with a parent, only its posts are considered. Each chosen step's input from its pre-steps is
     * gathered now, but the submission itself happens later in handleMessage.
     */
    fun executeNextSteps(parent: AbsStep<*, *>?) {
        val main = Looper.getMainLooper()
        if (main.thread != Thread.currentThread()) {
            innerLogger.fe("[executeNextSteps] must do thin in Main Thread,$this")
        }



        innerLogger.fi("[executeNextSteps] data=${parent?.result}, rest step count = ${taskCounter.get()}, currentState=$state, $this")
        // The success check comes before the running check, so a task whose counter has reached
        // zero is marked succeeded in any state except STATE_CANCEL and STATE_ERROR. For example,
        // with 3 steps the counter starts at 3, each finished step takes off 1, and the call after
        // the third step sees 0.
        if (!isCanceled() && !isError() && taskCounter.get() == 0) {
            state = STATE_SUCCEED
            innerLogger.fi("===========================================================$this execute completed===========================================================")

            onTaskSucceed()
            return
        }

        if (!isRunning()) return

        // 当前后step 执行完后，前step 一定执行完毕

        val list = steps.filter { node ->

            if (parent != null) {
                node.depCount() == 0 && parent.posts.contains(node) && !node.isSucceed() && node.isWaitingDep()
            } else {
                node.depCount() == 0 && !node.isSucceed() && node.isWaitingDep()
            }
        }



        innerLogger.fi("[executeNextSteps] submit steps ${list.size}: ${list.joinToString()}, $this")

        for (nextStep in list) {

            val message = Message.obtain()
            message.obj = MsgObj(nextStep, nextStep.getDataFromPreSteps(nextStep.preSteps))
            handler.sendMessage(message)
        }
    }

    fun printStepsInfo(): String {
        // TODO: 增加更多的信息, eg: step的执行状态, 等待状态, 或取消状态

        return "steps : $steps"
    }

    override fun toString(): String {
        return genTaskId() + ", runImmediately=$runImmediately, state=${statistics.stateStr}"
    }


    /**
     * Pairs a step with the input gathered when its message was sent.
     */
    data class MsgObj(val step: AbsStep<*, *>, val data: Any?)

    protected val steps: MutableList<AbsStep<*, *>> = ArrayList()
    /**
     * One entry is appended per submitted step, and none is removed here.
     */
    internal val futures = ArrayList<Pair<AbsStep<*, *>, Future<*>>>()

    /**
     * Bound to the main looper, so handleMessage and the submissions it makes run on the main
     * thread.
     */
    @SuppressLint("HandlerLeak")
    val handler: Handler = object : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            // Only MsgObj is expected here; any other obj throws ClassCastException.
            val obj = msg.obj as MsgObj

            @Suppress("UNCHECKED_CAST")
            val step = obj.step as AbsStep<Any, Any>
            val data = obj.data

            // The callback is set on each submission, before the step is handed to its executor.
            step.cb = (object : AbsStep.Callback<Any> {
                override fun onStartRun() {
                    innerLogger.fi("[onStepStartRun] step=$step, $this@DagTask")
                    DagTaskScheduler.uiHandler.post {
                        for (listener in listeners) {
                            listener.get()?.onStepStartRun(step, this@DagTask)
                        }
                    }
                }

                // onFinished and decCount run before executeNextSteps, so after the last step that
                // call sees a counter of zero and marks the task succeeded.
                override fun onComplete(result: Any?) {
                    innerLogger.fi("[onStepComplete] step=$step, $this@DagTask")
                    DagTaskScheduler.uiHandler.post {
                        step.onFinished()
                        decCount()

                        for (listener in listeners) {
                            listener.get()?.onStepComplete(step, this@DagTask)
                        }

                        executeNextSteps(step)
                    }
                }

                // Any step error ends the task in STATE_ERROR, which blocks later submissions and
                // success; each failing step calls onTaskError, so two failures give two
                // notifications.
                override fun onError(reason: AbsStep.StepException?) {
                    innerLogger.fe("[onStepError] step=$step, $this@DagTask")
                    DagTaskScheduler.uiHandler.post {
                        decCount()

                        state = STATE_ERROR

                        for (listener in listeners) {
                            listener.get()?.onStepError(step, this@DagTask, reason)
                        }

                        onTaskError();
                    }
                }

                // Only tells listeners; the counter and the task state are left unchanged.
                override fun onCancel() {
                    innerLogger.fe("[onStepCancel] step=$step, $this@DagTask")
                    DagTaskScheduler.uiHandler.post {

                        for (listener in listeners) {
                            listener.get()?.onStepCancel(step, this@DagTask)
                        }

                    }

                }

                // Each listener gets the step's progress and a freshly computed task progress.
                override fun onProgress(progress: Float) {
                    DagTaskScheduler.uiHandler.post {

                        for (listener in listeners) {
                            val lifeCycleListener = listener.get()
                            lifeCycleListener?.onStepProgress(progress, step, this@DagTask)

                            lifeCycleListener?.onTaskProgress(calcTaskProgress())
                        }

                    }

                }
            })
            val future = submit(step, data, step.executor)
            futures.add(Pair(step, future))
        }


        /**
         * setSubmit runs before the executor call, so getStepsInfo counts the step as queued from
         * that point.
         */
        private fun <IN, OUT> submit(step: AbsStep<IN, OUT>, data: IN?, service: ExecutorService): Future<*> {
            step.setSubmit()
            return service.submit(StepRunnable(step, data, step.cb))
        }
    }


    /**
     * Every method has an empty default body, so an implementation overrides only the events it
     * needs.
     */
    interface ITaskLifeCycleListener {
        fun beforeRun(task: DagTask) {

        }

        fun onStepStartRun(step: AbsStep<Any, Any>, task: DagTask) {

        }

        fun onStepComplete(step: AbsStep<Any, Any>, task: DagTask) {

        }

        fun onStepProgress(progress: Float, step: AbsStep<Any, Any>, task: DagTask) {

        }

        fun onStepError(step: AbsStep<Any, Any>, task: DagTask, reason: AbsStep.StepException?) {

        }

        fun onStepCancel(step: AbsStep<Any, Any>, task: DagTask) {

        }

        fun onTaskSucceed(task: DagTask) {

        }

        fun onTaskError(task: DagTask) {

        }

        fun onTaskCancel(task: DagTask) {

        }

        fun onTaskProgress(progress: Float) {

        }

        fun onTaskStop(task: DagTask) {

        }
    }


    /**
     * Throws off the main thread. A listener whose referent is already present is ignored, and
     * only a weak reference is kept, so the caller must keep a strong reference or the listener
     * silently stops receiving events.
     */
    fun addLifeCycleListener(l: ITaskLifeCycleListener) {
        val main = Looper.getMainLooper()
        if (main.thread != Thread.currentThread()) {
            throw IllegalStateException("add LifeCycle must in Main Thread")
        }

        val wait = WeakReference<ITaskLifeCycleListener>(l)

        // WeakReference 不重写 equals，需按引用的对象判断
        if (listeners.none { it.get() == l }) {
            listeners.add(wait)
        }
    }

    fun removeLifeCycleListener(l: ITaskLifeCycleListener) {
        val main = Looper.getMainLooper()
        if (main.thread != Thread.currentThread()) {
            throw IllegalStateException("removeLifeCycle LifeCycle must in Main Thread")
        }

        // Matches by referent, as addLifeCycleListener does; entries whose referent was already
        // collected are not removed.
        listeners.removeAll { it.get() == l }
    }

    /**
     * Plain vals rather than const, so each read goes through the companion object.
     */
    companion object {

        val STATE_RUNNING = 1
        val STATE_CANCEL = 2
        val STATE_SUCCEED = 3
        val STATE_ERROR = 4
        val STATE_WAITTING = 5; //等待资源

        val STATE_PREPARE_CANCEL = 6 // 准备放弃的状态
    }
}
