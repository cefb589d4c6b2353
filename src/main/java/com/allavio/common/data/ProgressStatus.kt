/*
 * Immutable pair of an integer code and its text description, with value-based equality.
 */
package com.allavio.common.data

data class ProgressStatus(
    val code: Int,
    val description: String
)
