/*
 * Callback that carries a result code and an integer density value.
 */
package com.allavio.common.listener

interface PrinterDensityListener {
    fun onDensity(code: Int,density: Int)
}
