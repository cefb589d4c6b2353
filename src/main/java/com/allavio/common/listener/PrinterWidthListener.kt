/*
 * Callback that carries a result code and an integer width, unlike PrintWidthListener, which has
 * no code.
 */
package com.allavio.common.listener

interface PrinterWidthListener {
    fun onWidth(code: Int,width: Int)
}
