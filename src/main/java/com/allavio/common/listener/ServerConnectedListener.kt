/*
 * Server connection callback that passes only an integer status value.
 */
package com.allavio.common.listener

/***
 *@Description:是否连接服务器成功
 */
interface ServerConnectedListener {
    fun onStatus( status: Int)
}
