/*
 * File info callback; code defaults to 0, so a caller that omits it must pass map as a named
 * argument.
 */
package com.allavio.common.listener

/***
 *@Desc: 文件信息上报
 */
interface ReportFileInfoListener {
    fun getFileInfo(code: Int  = 0, map: Map<String, String>?)
}
