/*
 * Holds configuration as a tree whose node paths join names with "##" under a "Root" node. Nodes
 * are added with addNode and found with travelTo or retrieve. Both lookups pop a segment off a
 * shared list, recurse, then put it back. serialize flattens the tree into items through the
 * LexSerializer's writer.
 */
package com.melsatra.insta360.frameworks.util.config

class ConfigRetrieveNode(var nodeName: String, val parent: ConfigRetrieveNode?, val lexSerializer: LexSerializer) {

    /**
     * Null makes retrieve fall through to an ancestor, and serialization writes it as an empty
     * string.
     */
    var data: String? = null
    val children: ArrayList<ConfigRetrieveNode> = arrayListOf()
    val notes: ArrayList<Item> = arrayListOf()

    companion object {
        const val KEY_SEP = "##"
        const val ROOT_NODE_NAME = "Root"
    }

    fun path(): String = if (parent != null) {
        parent.path() + "$KEY_SEP$nodeName"
    } else {
        nodeName
    }

    fun putNote(item: Item) {
        notes.add(item)
    }

    fun isInitNode() = nodeName == ROOT_NODE_NAME

    /**
     * A matching node with no children returns itself, but a matching node whose children all fail
     * throws IllegalArgumentException.
     */
    fun travelTo(path: String): ConfigRetrieveNode? {
        val matches = arrayListOf<String>()
        matches.addAll(path.split(KEY_SEP))
        return matchInner(matches)
    }

    private fun matchInner(matches: ArrayList<String>): ConfigRetrieveNode? {
        if (matches.isEmpty()) {
            // A child called with no segments left returns its parent, the node that took the last
            // segment, so "Root##a" yields a even when a has children.
            return parent
        }
        val first = matches.removeAt(0)
        try {
            if (first == nodeName) {
                return if (children.isEmpty()) {
                    this
                } else {
                    children.firstNotNullOfOrNull {
                        it.matchInner(matches)
                    } ?: throw IllegalArgumentException("not match")
                }
            } else {
                return null
            }
        } finally {
            // Restores the segment so each sibling tried next, and the caller, see the list
            // unchanged.
            matches.add(0, first)
        }
    }

    /**
     * Returns the data of the deepest node on the path that has data, with its depth. With Root,
     * then a ("1"), then b ("2"), starting at depth 0, ["Root","a","b","x"] gives ("2",2) and
     * ["Root","a"] gives ("1",1).
     */
    fun retrieve(matches: ArrayList<String>, depth: Int): Pair<String, Int>? {
        if (matches.isEmpty()) {
            return null
        }
        val first = matches.removeAt(0)
        try {
            if (first == nodeName) {
                val contains = arrayListOf<Pair<String, Int>>()
                children.forEach { child ->
                    val result = child.retrieve(matches, depth + 1)
                    if (result != null) {
                        contains.add(result)
                    }
                }
                if (contains.isNotEmpty()) {
                    val pair = contains[0]
                    var max = pair.second
                    var maxIndex = 0

                    // Strict comparison keeps the earliest child when depths tie.
                    contains.forEachIndexed { index, p ->
                        if (max < p.second) {
                            max = p.second
                            maxIndex = index
                        }
                    }
                    return contains[maxIndex]
                } else {
                    val value = data ?: return null
                    return Pair(value, depth)
                }
            } else {
                return null
            }
        } finally {
            matches.add(0, first)
        }
    }

    fun addNode(name: String, data: String?) {
        // The first node with a name wins, and a duplicate's data is dropped.
        if (children.any { it.nodeName == name }) {
            return
        }
        val node = ConfigRetrieveNode(name, this, lexSerializer)
        node.data = data
        children.add(node)
    }

    fun deleteNode(node: ConfigRetrieveNode) {
        children.remove(node)
    }

    fun deleteNode(pos: Int) {
        children.removeAt(pos)
    }

    /**
     * beginSerialize must come first because IniWriter and JsonWriter create their lateinit
     * buffers there.
     */
    fun serialize() {
        lexSerializer.writer.beginSerialize()
        dfsSerialize()
        lexSerializer.writer.endSerialize()
    }

    /**
     * Writes in pre-order: notes, then this node's item keyed by realPath, then the children; Root
     * writes only its notes.
     */
    fun dfsSerialize() {
        notes.forEach {
            lexSerializer.writer.writeItem(it)
        }
        if (this.path() != ROOT_NODE_NAME) {
            lexSerializer.writer.writeItem(Item(realPath, data ?: ""))
        }
        children.forEach {
            it.dfsSerialize()
        }
    }

    /**
     * "Root##a##b" becomes "a##b", and Root itself, lacking the delimiter, stays "Root".
     */
    val realPath get() = this.path().substringAfter("$ROOT_NODE_NAME$KEY_SEP")

    override fun toString(): String {
        return "${this.path()}:$data"
    }
}
