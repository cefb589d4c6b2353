/*
 * Callback that reports print width as a plain Int, without a result code.
 */
package com.allavio.common.listener

/***
 *@Desc: 打印机打印宽度回调
 */
interface PrintWidthListener {
    fun onWidth(width: Int)
}
