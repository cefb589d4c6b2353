/*
 * Pairs a non-null string id with a status that may be null, so callers must check it.
 */
package com.allavio.common.data

data class ShakeHandsInfo(
    val id: String,
    val status: ShakeHandsStatus?
)
