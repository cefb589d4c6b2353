/*
 * Four nullable strings, so numeric-looking values stay text and callers must null-check each.
 */
package com.allavio.common.data

data class WiFiScanResult(
    val apNum: String?,
    val ssid: String?,
    val encr: String?,
    val rssi: String?
)
