/*
 * Stores and reads the AI identify results for each work. The set of result keys is kept as a JSON
 * string array in the work's WorkStatus.identifyResultJson and is valid only while its
 * identifyVersion equals AiMgr.curVersion. Each key's result JSON lives in shared preferences
 * under the MD5 of the work name plus the key, and reading a blank entry prunes that key from the
 * stored set. Template adapt caches are also kept in shared preferences, and their preference keys
 * are tracked in a comma-joined list so that changeIWorkRange can wipe them after it rewrites
 * results.
 */
package com.melsatra.insta360.editor.smart.choose.ai.identify

import androidx.collection.ArrayMap
import androidx.collection.ArraySet

import com.alibaba.fastjson.JSON
import com.melsatra.arvbmg.aieditor.MatchInfo
import com.melsatra.insta360.editor.abseditor.Section
import com.melsatra.insta360.editor.single.model.WorkStatusController
import com.melsatra.insta360.editor.single.model.data.WorkStatus
import com.melsatra.insta360.editor.smart.choose.ai.AI_LOG_PATH
import com.melsatra.insta360.editor.smart.choose.ai.AI_LOG_SHOW
import com.melsatra.insta360.editor.smart.choose.ai.AiMgr
import com.melsatra.insta360.editor.utils.kotlind.utils.getReal
import com.melsatra.insta360.editor.utils.kotlind.utils.parseJson
import com.melsatra.insta360.editor.utils.kotlind.utils.toJson
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.util.FileUtils
import com.melsatra.insta360.frameworks.util.MD5Util
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils
import com.google.gson.Gson

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.io.File

class IdentifyResultRepository {

    private val gson by lazy { Gson() }

    /**
     * Concatenates the results of the works in list order. Works with no readable keys add
     * nothing, and equal strings from different works are all kept.
     */
    fun getAllGalleryResult(list: List<IWork>): List<String> {
        val ret = ArrayList<String>()
        list.forEach {
            getAllIdentifyResult(it)?.let {
                ret.addAll(it)
            }
        }
        return ret
    }


    /**
     * Covers every stored key, both IdentifyKey names and the others. A key with no stored JSON
     * yields "" in the list and is also removed from the work's saved key set. Returns null when
     * the key set is unreadable or was written under another version.
     */
    fun getAllIdentifyResult(iWork: IWork): List<String>? {
        return getIdentifyResultKeysList(iWork).second?.map {
            getIWorkIdentifyKeyJson(iWork, it)
        }?.toMutableList()
    }

    /**
     * Same lookup as getAllIdentifyResult, but limited to keys that exactly match an IdentifyKey
     * keyName.
     */
    fun getIdentifyResult(iWork: IWork): List<String>? {
        val keys = getIdentifyResultKeysNormal(iWork) ?: return null
        return keys.map {
            getIWorkIdentifyKeyJson(iWork, it)
        }
    }


    fun getExplodeIdentifyResult(iWork: IWork): List<String>? {
        val keys = getIdentifyResultKeysExplode(iWork) ?: return null
        return keys.map {
            getIWorkIdentifyKeyJson(iWork, it)
        }
    }


    /**
     * The WorkStatus is always returned, even when the map is null, so callers can inspect or save
     * it. Keys whose JSON is missing map to "".
     */
    fun getIdentifyResultMap(iWork: IWork): Pair<WorkStatus, HashMap<String, String>?> {
        val result = getIdentifyResultKeysList(iWork)
        val keys = result.second
        if (keys.isNullOrEmpty()) {
            return Pair(result.first, null)
        }

        val map = HashMap<String, String>()
        keys.forEach {
            map[it] = getIWorkIdentifyKeyJson(iWork, it)
        }

        if (map.isEmpty()) {
            return Pair(result.first, null)
        }

        return Pair(result.first, map)
    }


    /**
     * Reads only the key sets and never the per-key JSON, so unlike the result getters it prunes
     * nothing.
     */
    fun getAllGalleryKeys(list: List<IWork>): List<String> {
        val ret = ArrayList<String>()
        list.forEach {
            getIdentifyResultKeysList(it).second?.let {keys ->
                ret.addAll(keys)
            }
        }
        return ret
    }


    /**
     * 正常识别的内容，并不是爆点
     */
    fun getIdentifyResultKeysNormal(iWork: IWork): List<String>? {
        // Returns an empty list, not null, when keys exist but none match an IdentifyKey name.
        val data = getIdentifyResultKeysList(iWork)
        val keys = data.second ?: return null
        val ret  = ArrayList<String>()
        keys.forEach {
            // The keyName list is rebuilt for every key, and matching is exact and case-sensitive.
            if (IdentifyKey.values().map { item -> item.keyName }.contains(it)) {
                ret.add(it)
            }
        }
        return ret
    }


    /**
     * 爆点
     */
    fun getIdentifyResultKeysExplode(iWork: IWork): List<String>? {
        // Exact complement of getIdentifyResultKeysNormal over the same key set.
        val data = getIdentifyResultKeysList(iWork)
        val keys = data.second ?: return null
        val ret  = ArrayList<String>()
        keys.forEach {
            if (!IdentifyKey.values().map { item -> item.keyName }.contains(it)) {
                ret.add(it)
            }
        }
        return ret
    }



    /**
     * Parse exceptions are swallowed, so malformed JSON reads the same as having no result: null
     * keys with the status still returned.
     */
    fun getIdentifyResultKeysList(iWork: IWork): Pair<WorkStatus, ArraySet<String>?> {
        val data = getIdentifyResultJson(iWork)
        var json: ArraySet<String>? = null
        try {
            json = JSON.parseArray(data.second, String::class.java)?.let { ArraySet(it) } // fastjson 2 reads ArraySet as a bean
        } catch (e: Exception) {
        }

        return Pair(data.first, json)
    }


    /**
     * On a version mismatch the JSON is cleared only on this in-memory status. The clearing is
     * persisted when a caller saves the same status object, as saveIdentifyResult does.
     */
    private fun getIdentifyResultJson(iWork: IWork): Pair<WorkStatus, String?> {
        val status = WorkStatusController.instance.queryWorkStatus(iWork)
        var identifyJSon: String? = status.identifyResultJson

        if (status.identifyVersion != AiMgr.curVersion) {
            status.identifyResultJson = ""
            identifyJSon = null
        }

        return Pair(status, identifyJSon)
    }


    /**
     * Always returns the preference value, blank included. A blank value removes the key from a
     * freshly parsed set and saves the status immediately.
     */
    private fun getIWorkIdentifyKeyJson(iWork: IWork, key: String): String {
        val json = SharedPreferenceUtils.getString(genWorkKey(iWork, key), "")

        if (json.isBlank()) {
            val data = getIdentifyResultKeysList(iWork)
            val keys = data.second ?: ArraySet<String>()
            keys.remove(key)

            data.first.identifyResultJson = JSON.toJSONString(keys)
            WorkStatusController.instance.saveWorkStatus(iWork, data.first)


            if (AI_LOG_SHOW) {
                val filePath =
                    AI_LOG_PATH + "saveIdentifyLog/"
                FileUtils.createDirectoryIfNeeded(filePath);

                val file = File(filePath, "${iWork.name}.txt")
                file.appendText(" 当前key为:$key ${System.currentTimeMillis()} 读取不到key对应的json，删除掉key\n")
                file.appendText("------>>>>>>>><<<<<<<<--------\n")
            }
        }

        return json
    }

    /**
     * The key depends only on the work name and the result key, so works with the same name read
     * and write the same entries.
     */
    private fun genWorkKey(iWork: IWork, key: String): String {
        return MD5Util.getMD5String("${iWork.name}${key}")
    }


    /**
     * Because the stored key set is null after a version change, the first save under a new
     * version starts an empty set and drops keys from older versions. Adding an existing key
     * leaves the set unchanged. The status is saved before the data is written, and any exception
     * is swallowed and is only logged when AI_LOG_SHOW is set.
     */
    fun saveIdentifyResult(iWork: IWork, key: String, data: String) {
        try {
            val keysListData = getIdentifyResultKeysList(iWork)
            val keys = keysListData.second ?: ArraySet<String>()
            keys.add(key)

            keysListData.first.identifyVersion = AiMgr.curVersion.getReal(SharedPreferenceUtils.getString("identify_result_version", ""))
            keysListData.first.identifyResultJson = JSON.toJSONString(keys)

            WorkStatusController.instance.saveWorkStatus(iWork, keysListData.first)
            SharedPreferenceUtils.setString(genWorkKey(iWork, key), data)

            if (AI_LOG_SHOW) {
                val filePath =
                    AI_LOG_PATH + "saveIdentifyLog/"
                FileUtils.createDirectoryIfNeeded(filePath);
                val file = File(filePath, "${iWork.name}.txt")
                file.appendText("version 版本：${keysListData.first.identifyVersion} 要存储的key为:$key ${System.currentTimeMillis()}\n")
                keys.forEach {
                    file.appendText("key is : $it<---->")
                }
                file.appendText("\n------>>>>>>>><<<<<<<<--------\n")
            }

        } catch (e: Exception) {
            if (AI_LOG_SHOW) {
                val filePath =
                    AI_LOG_PATH + "saveIdentifyLog/"
                FileUtils.createDirectoryIfNeeded(filePath);
                val file = File(filePath, "${iWork.name}.txt")
                file.appendText(" 要存储的key为:$key ${System.currentTimeMillis()} 存储失败：${e.message}\n")
                file.appendText("------>>>>>>>><<<<<<<<--------\n")
            }
        }
    }


    public fun changeIWorkRange(work: IWork, section: Section) {
        // Only normal (IdentifyKey) results are rewritten; the other keys keep their trim values.
        val keys = getIdentifyResultKeysNormal(work)
        if (keys.isNullOrEmpty()) {
            return
        }


        val freshList = ArrayMap<String, String>()
        // These reads run on the calling thread, and any key with blank JSON is pruned from the
        // work's stored set here.
        keys.forEach {
            val data = getIWorkIdentifyKeyJson(work, it)
            if (!data.isBlank()) {
                freshList[it] = data
            }
        }

        if (freshList.isEmpty()) {
            return
        }


        //移动素材，重新决策一下 -- 更新识别结果
        Observable.fromCallable {
            freshList.entries.forEach {
                val value = it.value

                // Values are edited as text split on commas. Within the fragment holding
                // "trim_start_time" or "trim_end_time", the field and its value are replaced and any
                // surrounding braces are kept. For example `"trim_start_time"
                // : 1200` becomes `"trim_start_time" : 3000` when section.start is 3000.
                val dataList = value.split(",")

                // An entry is rewritten only if both trim fields are found; otherwise it is
                // skipped without saving.
                val startTriml = (dataList.firstOrNull() {
                    it.contains("trim_start_time")
                })
                val endTrim = (dataList.firstOrNull() {
                    it.contains("trim_end_time")
                })

                if (startTriml != null && endTrim != null) {
                    // String.replace swaps every occurrence of each fragment's text in the value,
                    // not only the first. Each regex replaces the value up to the next comma,
                    // closing brace or bracket, or whitespace.
                    val newData = value.replace(
                        startTriml,
                        startTriml.replace(
                            Regex("\"trim_start_time\"\\s*:\\s*[^,}\\]\\s]*"),
                            "\"trim_start_time\" : ${section.start}"
                        )
                    ).replace(
                        endTrim,
                        endTrim.replace(
                            Regex("\"trim_end_time\"\\s*:\\s*[^,}\\]\\s]*"),
                            "\"trim_end_time\" : ${section.end}"
                        )
                    )


                    saveIdentifyResult(
                        work,
                        it.key,
                        newData
                    )

                    // Runs once for each rewritten entry, because cached template matches may
                    // depend on the old trim range.
                    clearAllTemplateAdaptCache()
                }
            }
        }
            .subscribeOn(Schedulers.io())
            .subscribe({}, { it.printStackTrace() })
    }


    /**
     * The cache key includes AiMgr.curVersion, so caches saved under another version are never
     * found.
     */
    fun getAdaptCache(templateJson: String): AdaptCacheData? {
        val json = SharedPreferenceUtils.getString(
            MD5Util.getMD5String(templateJson + TEMPLATE_CACHE_KEY + AiMgr.curVersion),
            ""
        )

        return parseJson(gson, json, AdaptCacheData::class.java)
    }

    /**
     * Uses the same key derivation as getAdaptCache. The key is recorded in the template key list
     * before the data is written, so clearAllTemplateAdaptCache can find it.
     */
    fun saveAdaptCache(
        templateJson: String,
        curIdentifySize: Int,
        galleryWorkKeys: List<String>,
        data: android.util.Pair<ArrayList<MatchInfo>, ArrayList<MatchInfo>>
    ) {
        val key = MD5Util.getMD5String(templateJson + TEMPLATE_CACHE_KEY + AiMgr.curVersion)
        val dataStr = gson.toJson(
            AdaptCacheData(
                curIdentifySize,
                data.first, data.second, galleryWorkKeys
            )
        )

        // No key is recorded when the serialized data is blank.
        if (dataStr.isBlank()) {
            return
        }

        addAdaptTemplateKey(key)
        SharedPreferenceUtils.setString(
            key,
            dataStr
        )
    }


    fun getAdaptTemplateKeySet(): Set<String> {
        // Blank pieces are dropped, which absorbs the leading comma from addAdaptTemplateKey. For
        // example, "" followed by adding "a" gives ",a", which reads back as {"a"}.
        val keys = SharedPreferenceUtils.getString(TEMPLAT_KEY, "")
        return keys.split(",").filter { !it.isBlank() }.toMutableSet()
    }


    fun addAdaptTemplateKey(keyName: String) {
        // Appends without checking for duplicates, so repeated saves of one template grow the
        // stored string; getAdaptTemplateKeySet removes the duplicates on read.
        val keys = SharedPreferenceUtils.getString(TEMPLAT_KEY, "")
        SharedPreferenceUtils.setString(TEMPLAT_KEY, "${keys},${keyName}")
    }

    /**
     * 清理缓存识别过程中的identify数据
     */
    fun clearAllTemplateAdaptCache() {
        // Removes each cached entry but leaves the TEMPLAT_KEY list in place, so the cleared keys
        // are removed again on later calls.
        getAdaptTemplateKeySet().forEach {
            SharedPreferenceUtils.remove(it)
        }
    }


    /**
     * Preference key names: the suffix mixed into adapt cache keys and the key holding the
     * comma-joined cache key list.
     */
    private val TEMPLATE_CACHE_KEY = "adaptCache"
    private val TEMPLAT_KEY = "template_key"
}
