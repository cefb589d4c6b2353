/*
 * Callback that reports RFID width as a plain Int, without a result code.
 */
package com.allavio.common.listener

/***
 *@Desc: 打印机RFID宽度回调
 */
interface PrinterRFIDWidthListener {
    fun onWidth(width: Int)
}
