/*
 * Runs one step of a DAG task. execute drives a fixed order: reset, beforeRun, run, afterRun, and
 * onInterrupted or onException when something fails. Along the way it records a volatile state
 * that progress, Statistics and the is* queries all read. Steps link into a graph through
 * dependsOn, and onFinished later removes a finished step from each successor's deps. Progress
 * reaches the Callback cb through notifyProgress, so cb must be set before execute runs.
 */
package com.melsatra.insta360.editor.dagtask.task

import android.os.SystemClock

import com.melsatra.insta360.frameworks.log.Logger

import java.util.concurrent.ExecutorService

import kotlin.math.min

/*
 * 单个任务
 * 1.执行完成收集执行状态 progress finish
 * */


public abstract class AbsStep<IN, OUT>(
        val task: DagTask
) {

    companion object {
        public val sLogger: Logger = Logger.getLogger(AbsStep::class.java.simpleName)

        /**
         * State codes: only STATE_WAITTING_DEP is negative, and reset puts a step back there at
         * the start of every execute.
         */
        val STATE_SUBMITED = 0               //提交状态  等待线程
        var STATE_WAITTING_DEP = -1               //等待依赖
            private set
        var STATE_RUNNING = 1               //执行状态
            private set
        var STATE_CANCEL = 2               //取消状态
            private set
        var STATE_SUCCEED = 3               //成功状态
            private set
        var STATE_ERROR = 4               //异常退出
            private set


        var PRIORITY_LOW = 1  //低优先级
            private set
        var PRIORITY_NORMAL = 3  //正常优先级
            private set
        var PRIORITY_HIGH = 5  //高优先级
            private set
    }

    /**
     * The getter uses the stored value only while running, and caps it at 0.99 so that only a
     * terminal state shows 1.0. For example, a running step whose field holds 1.0 reads 0.99,
     * while any succeeded, failed or cancelled step reads 1.0.
     */
    var progress: Float = 0f
        get() = when (state) {
            STATE_CANCEL, STATE_SUCCEED, STATE_ERROR -> 1.0f
            STATE_WAITTING_DEP, STATE_SUBMITED -> 0f
            STATE_RUNNING -> min(0.99f, field)      //最大只有99%,当进入成功的时候爆满100%
            else -> 0f
        }

    var priority = PRIORITY_NORMAL

    @Volatile
    var result: OUT? = null  //单次任务执行后，提供缓存

    /**
     * This is lateinit, so reading it in notifyProgress before assignment throws; it must be set
     * before execute or any notify call.
     */
    lateinit var cb: Callback<OUT>   //回调

    var errorReason: StepException? = null      //异常原因

    /**
     * This is evaluated during AbsStep construction, so the subclass's getStepExecutor runs before
     * the subclass's own properties are initialized and must not rely on them.
     */
    var executor: ExecutorService = getStepExecutor()


    val statistics: Statistics = Statistics()

    /**
     * Keeps every predecessor added by dependsOn; unlike deps, onFinished never shrinks it.
     */
    val preSteps = ArrayList<AbsStep<*, *>>()           //依赖，输入依赖


    /**
     * Holds the predecessors that have not finished yet. Each one removes itself through its
     * onFinished, so depCount counts down to zero.
     */
    val deps = ArrayList<AbsStep<*, *>>()           //依赖，连接 上一次
    val posts = ArrayList<AbsStep<*, *>>()          //发布，连接下一次


    @Volatile
    private var state: Int = STATE_WAITTING_DEP     //AbsStep的状态

    private fun reset() {
        state = STATE_WAITTING_DEP
    }

    /**
     * 执行之前
     */
    open fun beforeRun(inData: IN?) {}

    /**
     * 执行核心逻辑
     */
    @Throws(InterruptedException::class)
    abstract fun run(data: IN?): OUT?

    open fun afterRun(ret: OUT?, isSucceed: Boolean) {
        sLogger.fi("[afterRun] isSucceed=$isSucceed")
    }

    /**
     * 被中断
     */
    abstract fun onInterrupted(e: InterruptedException): OUT?

    /**
     * 发生异常
     */
    abstract fun onException(e: Exception): OUT?

    /**
     * 返回每一步的executor theard size thread name
     * @return ExecutorService
     */
    abstract fun getStepExecutor(): ExecutorService


    /**
     * 执行任务,子类不能覆盖重写,请实现run(param)
     * @return Result
     */
    fun execute(data: IN?): OUT? {
        // Failures are caught here instead of propagating. An InterruptedException gives state
        // CANCEL and the value of onInterrupted; any other Exception gives state ERROR and the
        // value of onException.
        var ret: OUT? = null
        try {
            reset()
            progress = 0f
            notifyProgress()

            state = STATE_RUNNING

            statistics.startTime = SystemClock.uptimeMillis()

            beforeRun(data)

            result = run(data)

            // If stepError was called during beforeRun or run, the state is already ERROR and must
            // not be overwritten with success.
            if (state != STATE_ERROR) {
                state = STATE_SUCCEED
            }

            afterRun(result, state == STATE_SUCCEED)

            // An exception stored by stepError is rethrown only after afterRun, and it lands in
            // the Exception branch so onException supplies the return value. stepError with no
            // argument keeps ERROR but still returns result.
            errorReason?.let { throw it }

            ret = result

        } catch (e: InterruptedException) {
            e.printStackTrace()
            state = STATE_CANCEL

            sLogger.ft(e)
            ret = onInterrupted(e)
        } catch (e: Exception) {
            e.printStackTrace()

            state = STATE_ERROR

            sLogger.ft(e)
            ret = onException(e)
        } finally {
            // Runs on every path, so observers always get a final 1.0 report and endTime is set
            // even after a failure.
            progress = 1.0f
            notifyProgress()

            statistics.endTime = SystemClock.uptimeMillis()
        }
        return ret
    }

    var notifyInterval = 2000
    var lastNotifyProgressTime = SystemClock.uptimeMillis()

    /*
        到达间隔才通知
    */
    fun notifyProgressInterval() {
        val current = SystemClock.uptimeMillis()
        // The test is strictly greater than. With notifyInterval 2000 and the last notify at 1000
        // ms, a call at 3000 ms is skipped, while one at 3001 ms notifies and moves the mark.
        if (current - lastNotifyProgressTime > notifyInterval) {
            lastNotifyProgressTime = current
            notifyProgress()
        }
    }

    fun notifyProgress() {
        cb.onProgress(progress)
    }

    /*
         标记为异常状态，execute 会在 run 结束后抛出该异常原因
    */
    fun stepError(e: StepException? = null) {
        errorReason = e
        state = STATE_ERROR
    }

    fun isSucceed() = state == STATE_SUCCEED

    fun isError() = state == STATE_ERROR

    fun canceled() = state == STATE_CANCEL

    fun isWaitingDep() = state == STATE_WAITTING_DEP

    fun isSubmitted() = state == STATE_SUBMITED

    fun isRunning() = state == STATE_RUNNING

    fun setSubmit() {
        state = STATE_SUBMITED
    }


    /**
     * Finished steps keep their state. A waiting, queued or running step only gets its flag
     * changed; nothing here stops its thread.
     */
    internal fun ensureCancel() {
        if (!isSucceed() && !isError()) {
            state = STATE_CANCEL
        }
    }


    /*
        通知所有post该 step 完成
    */
    fun onFinished() {
        // Each successor drops this step from its deps, which lowers that successor's depCount.
        posts.forEach {
            it.removeDepends(this)
        }
    }

    @Synchronized
    private fun removeDepends(step: AbsStep<*, *>) {
        deps.remove(step)
    }

    fun depCount() = deps.size

    /*
        dependsOn 表示本 step 等待指定 step 完成后执行
    */
    fun dependsOn(step: AbsStep<*, *>) {
        // Records the edge on both ends: this step's deps and preSteps, and the other step's
        // posts.
        deps.add(step)
        preSteps.add(step)
        step.postStep(this)
    }

    private fun postStep(postStep: AbsStep<*, *>) {
        this.posts.add(postStep)
    }

    /**
     * toString 方法
     */
    override fun toString(): String {
        val result = super.toString()
        return getStepInfo() + ", super=" + result
    }

    protected fun getStepInfo(): String {
        val sb = StringBuilder()
        sb.append("(")
        sb.append("state=" + statistics.stateStr)
        sb.append(", priority=$priority")
        sb.append(", deps=" + deps.size)
        sb.append(", posts=" + posts.size)
        sb.append("), ")
        // Shows null when the executor is not a BaseStepExecutor.
        sb.append("executor=${(executor as? BaseStepExecutor)?.name}")
        return sb.toString()
    }


    /*
        执行过程中未输入的结果会通过这个方法获取
    */
    open fun getDataFromPreSteps(preSteps: List<AbsStep<*, *>>): IN? {
        // A single predecessor's result is taken as input; zero or several predecessors give null.
        if (preSteps.size == 1) {
            return preSteps[0].result as? IN
        }
        return null
    }

    open fun getName(): String = toString()

    public interface Callback<Type> {

        fun onStartRun()
        fun onComplete(result: Type?)

        fun onProgress(progress: Float)
        fun onCancel()
        fun onError(reason: StepException?)

    }

    @Throws(exceptionClasses = [InterruptedException::class])
    fun checkAndInterrupt(msg: String) {
        // isInterrupted does not clear the flag. The thrown InterruptedException makes execute end
        // in CANCEL through onInterrupted.
        if (Thread.currentThread().isInterrupted) {
            sLogger.fe("Thread interrupted ,return")
            throw InterruptedException(msg)
        }
    }

    inner class Statistics {
        var startTime = -1L
        var endTime = -1L

        /**
         * Before any run both times are -1, so a waiting step reports 0. A running step measures
         * up to the present moment.
         */
        fun getExecuteTime(): Long = when (state) {
            STATE_SUBMITED -> 0L
            STATE_RUNNING -> SystemClock.uptimeMillis() - startTime
            else -> endTime - startTime
        }

        val stateStr: String
            get() = when (state) {
                STATE_WAITTING_DEP -> "等待依赖"
                STATE_SUBMITED -> "队列中"
                STATE_RUNNING -> "运行中"
                STATE_SUCCEED -> "已完成"
                STATE_CANCEL -> "已取消"
                STATE_ERROR -> "异常中止"
                else -> state.toString()
            }
    }

    /**
     * code holds a numeric kind of failure, such as the constants below.
     */
    class StepException(val code: Int, msg: String?) : Exception(msg) {
        companion object {
            const val ERROR_FILE_NOT_EXIST = 1
            const val ERROR_EXPORT = 2
            const val SKELETON_SMART_TRACK_FAIL = 3
        }
    }


}
