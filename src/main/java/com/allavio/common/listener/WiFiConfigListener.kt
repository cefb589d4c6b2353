/*
 * WiFi configuration callback that delivers a result code and a nullable string map.
 */
package com.allavio.common.listener

/***
 *@Desc: WIFI配置
 */
interface WiFiConfigListener {
    fun onConfig(code: Int,map: Map<String, String>?)
}
