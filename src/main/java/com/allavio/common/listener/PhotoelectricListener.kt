/*
 * Callback that reports a voltage value as a String rather than a number.
 */
package com.allavio.common.listener

interface PhotoelectricListener {
    fun onVoltageValue(value: String)
}
