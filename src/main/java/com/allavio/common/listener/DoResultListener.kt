/*
 * Callback that reports only an integer result code for an executed operation.
 */
package com.allavio.common.listener

/***
 *@Desc: 执行结果
 */
interface DoResultListener {
    fun onResult(code: Int)
}
