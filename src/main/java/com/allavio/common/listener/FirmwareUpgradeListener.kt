/*
 * Upgrade outcome callback: either success, or one of two failure paths that each carry an
 * Exception.
 */
package com.allavio.common.listener

interface FirmwareUpgradeListener {
    fun onUpgradeSuccess()
    fun onUpgradeFail(e: Exception)
    fun onUpgradeSendFail(e: Exception)
}
