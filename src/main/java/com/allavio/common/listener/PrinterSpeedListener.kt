/*
 * Callback that carries a result code and an integer speed value.
 */
package com.allavio.common.listener

interface PrinterSpeedListener {
    fun onSpeed(code: Int,speed: Int)
}
