/*
 * Plain code-and-description pair; copy() can change either field without mutation.
 */
package com.allavio.common.data

data class Type(
    val code: Int,
    val description: String
)
