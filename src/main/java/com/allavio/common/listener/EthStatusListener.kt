/*
 * Ethernet status callback that delivers a result code and a nullable string map through onConfig.
 */
package com.allavio.common.listener

/***
 *@Desc: 以太網狀態
 */
interface EthStatusListener{
    fun onConfig(code: Int, map: Map<String, String>?)
}
