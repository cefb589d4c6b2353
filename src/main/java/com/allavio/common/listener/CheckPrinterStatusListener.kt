/*
 * Callback that receives a result code and a PrinterStatus that may be null.
 */
package com.allavio.common.listener

import com.allavio.common.data.PrinterStatus

interface CheckPrinterStatusListener {
    fun onStatus(code: Int,status: PrinterStatus?)
}
