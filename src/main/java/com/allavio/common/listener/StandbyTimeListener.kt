/*
 * Callback that carries only an integer time, with no result code.
 */
package com.allavio.common.listener

interface StandbyTimeListener {
    fun onTime(time: Int)
}
