/*
 * Describes one download for callers and listeners. Two beans are equal and hash alike whenever
 * their urls match, whatever their other fields hold.
 */
package com.pelraren.downloader

data class TaskBean(
    var url: String = "",
    var name: String = "",
    var savePath: String = "",
    var packageName: String = "",//安装包的包名,若为apk 
    var mimeType: String = "",
    var remoteIp:String="",
    var iconUrl:String="",
    var mode: Int = 0,
    var tag: String = "",//别名
    var rangeFlag: Boolean? = null,
) {
    // 仅以 url 判断是否为同一任务
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TaskBean) return false
        return url == other.url
    }

    override fun hashCode(): Int = url.hashCode()
}
