/*
 * Holds an integer code with a description; data-class equality compares both fields.
 */
package com.allavio.common.data

data class Reason(
    val code:Int,
    val description:String
)
