/*
 * Two-way outcome callback: onSuccess carries no data, while onFail carries an integer code.
 */
package com.allavio.common.listener

interface DownloadFilterListener {
    fun onSuccess()
    fun onFail(code: Int)
}
