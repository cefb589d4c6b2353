/*
 * Voltage callback that carries a result code and the voltage as a String.
 */
package com.allavio.common.listener

/***
 *@Desc: 打印机电压回调
 */
interface PrinterVoltageListener {
    fun onPrinterVoltage(code: Int, voltage: String)
}
