/*
 * Callback that returns a result code and a nullable FileData for a file request.
 */
package com.allavio.common.listener

import com.allavio.common.data.FileData

/***
 *@Desc: 获取文件结果
 */
interface FileDataListener{
    fun getFileData(code: Int, fileData: FileData?)
}
