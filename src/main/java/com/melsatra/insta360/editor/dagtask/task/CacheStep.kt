/*
 * Adds a cache check to a step. beforeRun loads a cached value, and run returns it when
 * versionMatched accepts it for the current input; otherwise run falls back to runNoCache. A null
 * cache also goes straight to runNoCache, and whatever run returns becomes the step's result in
 * execute.
 */
package com.melsatra.insta360.editor.dagtask.task

/**
 *
 * 带有缓存功能的任务
 *
 * 输入的数据变化检测，版本号检测
 *
 * */
abstract class CacheStep<IN, OUT>(task: DagTask) : AbsStep<IN, OUT>(task) {


    /*
        数据是否一致,是否是合法缓存
    */
    abstract fun versionMatched(data: IN?,c:OUT): Boolean

    /*
        加载缓存逻辑
    */
    abstract fun loadCache():OUT?

    /*
        运行没有缓存时候的逻辑
    */
    @Throws(InterruptedException::class)
    abstract fun runNoCache(data: IN?):OUT?

    var cache: OUT? = null


    open fun whenNotCache(c: OUT) {
        sLogger.fi(getName()+" cache expired, cache:$c")
    }

    open fun whenIsCache(c: OUT) {
        sLogger.fi(getName()+" cache exist ,return")
    }


    override fun beforeRun(inData: IN?) {
        super.beforeRun(inData)
        cache = loadCache()
    }


    /*
        检查缓存是否合法
    */
    @Throws(InterruptedException::class)
    override fun run(data: IN?): OUT? {
        // The return inside apply exits run itself, so the fallback below runs only when no cache
        // was loaded.
        cache?.apply {
            return if (versionMatched(data,this)) {
                whenIsCache(this)
                this
            } else {
                whenNotCache(this)
                runNoCache(data)
            }
        }
        return runNoCache(data)
    }


}
