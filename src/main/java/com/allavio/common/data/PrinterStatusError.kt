/*
 * One printer error, a numeric code paired with its text description.
 */
package com.allavio.common.data

data class PrinterStatusError(
    val code: Int,
    val description: String
)
