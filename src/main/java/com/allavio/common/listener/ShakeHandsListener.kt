/*
 * Callback that carries a result code and a nullable ShakeHandsInfo.
 */
package com.allavio.common.listener

import com.allavio.common.data.ShakeHandsInfo

interface ShakeHandsListener {
    fun onShakeHands(code: Int,info: ShakeHandsInfo?)
}
