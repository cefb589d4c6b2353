/*
 * Callback that carries a result code and the name as a String.
 */
package com.allavio.common.listener

interface PrinterNameListener {
    fun onName(code: Int,name: String)
}
