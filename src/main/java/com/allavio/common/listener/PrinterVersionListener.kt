/*
 * Version callback that carries a result code and a non-null version String.
 */
package com.allavio.common.listener

/***
 *@Desc: 打印机版本回调
 */
interface PrinterVersionListener {
    fun onVersion(code: Int, version: String)
}
