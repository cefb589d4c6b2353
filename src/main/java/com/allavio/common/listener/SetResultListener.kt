/*
 * Callback that reports only an integer result code for a setting operation.
 */
package com.allavio.common.listener

/***
 *@Desc: 设置结果
 */
interface SetResultListener {
    fun onResult(code: Int)
}
