/*
 * Callback for a code and an sn string; callers may omit sn and get its declared default.
 */
package com.allavio.common.listener

interface PrinterSnListener {
    fun getSn(code: Int,sn: String = "")
}
