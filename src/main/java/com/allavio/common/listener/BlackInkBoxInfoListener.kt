/*
 * One-method callback passing a result code and a nullable BlackInkBoxInfo.
 */
package com.allavio.common.listener

import com.allavio.common.data.BlackInkBoxInfo

interface BlackInkBoxInfoListener {
    fun onInfo(code: Int,info: BlackInkBoxInfo?)
}
