/*
 * Integer code plus description; equal instances share both code and text.
 */
package com.allavio.common.data

data class ShakeHandsStatus(
    val code: Int,
    val description: String
)
