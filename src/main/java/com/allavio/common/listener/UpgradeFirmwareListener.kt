/*
 * Firmware callback with separate send and upgrade progress; upgrade progress comes with a
 * nullable ProgressStatus. It also signals failure and timeout.
 */
package com.allavio.common.listener

import com.allavio.common.data.ProgressStatus

interface UpgradeFirmwareListener {
    fun onSendProgress(progress: Int)
    fun onUpgradeProgress(status: ProgressStatus?, progress: Int)
    fun sendFail()
    fun onTimeout()
}
