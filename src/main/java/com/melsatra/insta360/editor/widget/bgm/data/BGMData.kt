package com.melsatra.insta360.editor.widget.bgm.data

/**
 * 音乐属性。通用性，供显示、编辑使用
 * @param id                音乐 id
 * @param categoryId        音乐 categoryId
 * @param cover             音乐封面 url
 * @param duration          音乐时长 ms
 * @param name              音乐名
 * @param url               音乐地址 url
 * @param offset            音乐以实际音频视频起始点的播放偏移时间，默认为 0
 * @param volume            音乐以实际音频视频起始点的播放音量，默认为 0.5f
 */
data class BGMData(
        val id: Long,
        var categoryId: Long,
        val cover: String,
        val duration: Long,
        val name: String,
        val url: String,
        var offset: Long = 0L,
        var volume: Float = 0.5f
) {

    /**
     * Resets to the constructor defaults.
     */
    fun restore() {
        offset = 0L
        volume = 0.5f
    }

    /**
     * Only id and url decide equality, so copies with a changed categoryId, offset or volume still
     * match.
     */
    override fun equals(other: Any?): Boolean {
        return other is BGMData && other.id == id && other.url == url
    }

    override fun hashCode(): Int {
        return 31 * id.hashCode() + url.hashCode()
    }

}
