/*
 * Callback that receives only a version string, with no result code.
 */
package com.allavio.common.listener

interface FirmwareListener {
    fun onVersion(ver: String)
}
