/*
 * Callback for a code and a version string; callers may omit version and get its declared default.
 */
package com.allavio.common.listener

interface DefaultICCIdentityListener {
    fun onVersion(code: Int,version: String = "")
}
