/*
 * File send callback that reports progress as an Int, with separate failure and timeout signals.
 */
package com.allavio.common.listener

interface SendFileListener {
    fun onProgress(progress: Int)
    fun sendFail()
    fun onTimeout()
}
