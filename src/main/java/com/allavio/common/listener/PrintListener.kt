/*
 * Print progress callback, invoked with a Phase that describes the current stage.
 */
package com.allavio.common.listener

import com.allavio.common.data.Phase

/***
 *@Desc: 打印进度回调
 */
interface PrintListener {
    fun onPrintStatus(phase: Phase)
}
