/*
 * Callback that delivers a non-null WiFiScanResult with no result code.
 */
package com.allavio.common.listener

import com.allavio.common.data.WiFiScanResult

interface WiFiScanListener {
    fun onResult(wifiScanResult: WiFiScanResult)
}
