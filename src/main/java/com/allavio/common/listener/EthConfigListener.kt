/*
 * Ethernet configuration callback that delivers a result code and a nullable string map.
 */
package com.allavio.common.listener

/***
 *@Desc: 以太網配置
 */
interface EthConfigListener{
    fun onConfig(code: Int, map: Map<String, String>?)
}
