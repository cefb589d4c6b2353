/*
 * Immutable record pairing an address and a length with a byte payload.
 */
package com.allavio.common.data

data class FileData(
    val address: Int,
    val len: Int,
    val data: ByteArray
)
