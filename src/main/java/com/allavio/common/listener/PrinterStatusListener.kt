/*
 * Callback that delivers a non-null PrinterStatus with no result code, unlike
 * CheckPrinterStatusListener.
 */
package com.allavio.common.listener

import com.allavio.common.data.PrinterStatus

interface PrinterStatusListener {
    fun onStatus( status: PrinterStatus)
}
