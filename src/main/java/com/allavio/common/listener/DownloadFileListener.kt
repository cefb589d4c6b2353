/*
 * Callback that hands over downloaded bytes together with a string-to-string attribute map.
 */
package com.allavio.common.listener

/***
 *@Desc: 文件下载完成
 */
interface DownloadFileListener {

    fun onData(data:ByteArray, map : Map<String, String>)
}
