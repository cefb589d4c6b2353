/*
 * Immutable record of six nullable string values, compared field by field.
 */
package com.allavio.common.data

data class InkjetCalibration(
    val a: String?,
    val b: String?,
    val c: String?,
    val d: String?,
    val e: String?,
    val f: String?
)
