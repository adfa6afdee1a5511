/*
 * Builds a tree of `ConfigRetrieveNode`s under a node named "Root" from the items the serializer's
 * reader yields. Each key is split on "##" into a path of node names, and the value is stored on
 * the last node. Keys listed in `exceptNames` are not split and are handed to the root as notes
 * instead. `retrieve` looks values up in the tree that `parse` filled.
 */
package com.melsatra.insta360.frameworks.util.config

class TableParser(val lexer: LexSerializer, val exceptNames: List<String>) {
    private val root: ConfigRetrieveNode = ConfigRetrieveNode("Root", null, lexer)

    fun getRoot() = root

    /**
     * Reading stops at the first null item. An exception during reading is printed, and whatever
     * was built so far is still returned.
     */
    fun parse(): ConfigRetrieveNode {
        try {
            var item = lexer.reader.nextItem()
            while (item != null) {
                if (!exceptNames.contains(item.key)) {
                    val list = arrayListOf<String>()
                    list.addAll(item.key.split("##"))
                    parseLine(list, item.value)
                } else {
                    root.putNote(item)
                }
                item = lexer.reader.nextItem()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return root
    }

    fun retrieve(str: String): String? {
        val list = arrayListOf<String>()
        // "Root" is joined directly onto `str`, so `str` must start with "##" for "Root" to stand
        // as its own segment. For example, "##net##port" becomes `[Root, net, port]`.
        list.addAll("Root$str".split("##"))
        return root.retrieve(list, 0)?.first
    }

    private fun parseLine(matches: ArrayList<String>, dataStr: String) {
        constructConfigRetrieveNode(root, matches, dataStr)
    }

    /**
     * Consumes `matches` from the front, one level per call. Once the list is empty, the value
     * lands on the deepest node, so a repeated key overwrites the earlier value. For example,
     * "a##b"="1" yields Root→a→b with data "1".
     */
    private fun constructConfigRetrieveNode(parent: ConfigRetrieveNode, matches: ArrayList<String>, dataStr: String) {
        if (matches.isNotEmpty()) {
            val s = matches.removeAt(0)
            constructConfigRetrieveNode(
                insertTo(
                    parent, ConfigRetrieveNode(
                        s,
                        parent,
                        lexer
                    )
                ), matches, dataStr
            )
        } else {
            parent.data = dataStr
        }
    }

    /**
     * Paths sharing a prefix reuse the first child with the same `nodeName`. In that case the
     * freshly built `cur` is dropped.
     */
    private fun insertTo(parent: ConfigRetrieveNode, cur: ConfigRetrieveNode): ConfigRetrieveNode {
        val exist = parent.children.firstOrNull {
            it.nodeName == cur.nodeName
        }
        if (exist != null) {
            return exist
        }
        parent.children.add(cur)
        return cur
    }
}
