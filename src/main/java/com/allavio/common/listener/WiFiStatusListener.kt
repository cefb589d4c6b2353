/*
 * WiFi status callback that delivers a result code and a nullable string map through onConfig.
 */
package com.allavio.common.listener

/***
 *@Desc: WIFI状态
 */
interface WiFiStatusListener {
    fun onConfig(code: Int,map: Map<String, String>?)
}
