/*
 * Log retrieval callback: either raw bytes with a string map, or onFail with a code.
 */
package com.allavio.common.listener

interface PrinterLogListener {
    fun onLog(data:ByteArray, map: Map<String, String>)
    fun onFail(code: Int)
}
