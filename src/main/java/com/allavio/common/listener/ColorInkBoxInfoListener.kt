/*
 * One-method callback passing a result code and a nullable ColorInkBoxInfo.
 */
package com.allavio.common.listener

import com.allavio.common.data.ColorInkBoxInfo

interface ColorInkBoxInfoListener {
    fun onInfo(code: Int,info: ColorInkBoxInfo?)
}
