/*
 * Callback that carries a result code and the battery reading as a String.
 */
package com.allavio.common.listener

interface PrinterBatteryListener {
    fun onBattery(code: Int,battery: String)
}
