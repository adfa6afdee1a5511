/*
 * Migration row function for project nodes that clears remoteUrl and joins the JSON string array
 * stored in workUrl into a single comma-separated localUrl string.
 */
package com.melsatra.insta360.editor.model

import com.melsatra.insta360.frameworks.log.Logger
import com.google.gson.Gson
import io.realm.DynamicRealmObject
import io.realm.RealmObjectSchema

object ProjectNodeUrlsTransform : RealmObjectSchema.Function {
    override fun apply(obj: DynamicRealmObject) {
        obj.setString("remoteUrl", "")
        // If parsing yields null, the function returns with remoteUrl already cleared and localUrl
        // left as it was.
        val urls: Array<String> = Gson().fromJson(
            obj.getString("workUrl"),
            Array<String>::class.java
        ) ?: return
        var workUrls = ""
        // For example, ["a","b"] builds "a,b," and becomes "a,b" below; an empty array leaves
        // localUrl empty.
        for (s in urls) {
            workUrls = "$workUrls$s"
            workUrls = "$workUrls,"
        }
        // Drop the trailing separator
        if (workUrls.isNotEmpty()) {
            workUrls = workUrls.substring(0, workUrls.length - 1)
        }
        Logger.getLogger("jdoe").i("jdoe workUrls:$workUrls")
        obj.setString("localUrl", workUrls)
    }
}
