/*
 * Integer code with description; toString, equals and hashCode cover both fields.
 */
package com.allavio.common.data

data class WorkStatus(
    val code: Int,
    val description: String
)
