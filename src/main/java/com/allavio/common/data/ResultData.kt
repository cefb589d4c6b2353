/*
 * Generic holder pairing an integer code with a result of any type T, nullable if T is.
 */
package com.allavio.common.data

data class ResultData<T>(
    val code:Int,
    val result: T
)
