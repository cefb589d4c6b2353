/*
 * Writes bytes into a file at a given offset and lists the absolute paths of a directory's direct
 * entries. The listing can be limited to entries whose names contain a keyword, ignoring case. No
 * state is kept between calls.
 */
package com.allavio.common.utils

import com.blankj.utilcode.util.LogUtils
import java.io.File
import java.io.RandomAccessFile

object FileExtUtils {

    /**
     * 文件写入转移
     *
     * @param path
     * @param offset
     * @param data
     */
    fun writeFile(path: String, offset: Int, data: ByteArray) {
        try {
            // The file is created if it is absent, and errors are only printed and logged.
            RandomAccessFile(path, "rw").use { raf ->
                raf.seek(offset.toLong())
                raf.write(data, 0, data.size)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.d("3333 " + e.message)
        }
    }

    /**
     * 获取指定目录下的所有文件
     *
     * @param path 待查的目录路径
     * @return 目录下的所有文件路径
     */
    fun getFilesAllName(path: String): ArrayList<String> {
        val arr = ArrayList<String>()
        val file = File(path)
        // listFiles returns null when the path is not a readable directory, which yields an empty
        // list. Subdirectories appear as entries but are not searched.
        val files = file.listFiles()
            files?.forEach {
                arr.add(it.absolutePath)
            }
        return arr
    }

    /**
     * 获取指定目录下文件名包含关键字（忽略大小写）的文件路径
     *
     * @param path 待查的目录路径
     * @param keyWord 检索字符串
     * @return 返回所有文件名包含字符串的路径
     */
    fun getFilesAllName(path: String, keyWord: String): ArrayList<String> {
        val arr = ArrayList<String>()
        val file = File(path)
        val files = file.listFiles()
            files?.forEach {
                if (it.name.contains(keyWord, true)) arr.add(it.absolutePath)
            }
        return arr
    }
}
