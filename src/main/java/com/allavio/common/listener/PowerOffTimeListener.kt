/*
 * Callback that carries a result code and an integer time value.
 */
package com.allavio.common.listener

interface PowerOffTimeListener {
    fun onTime(code: Int,time: Int)
}
