/*
 * Callback that carries a result code and the model as a String.
 */
package com.allavio.common.listener

interface  PrinterModelListener {
    fun onModel(code: Int,model: String)
}
