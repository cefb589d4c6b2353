package com.allavio.common.utils

import java.util.zip.CRC32

object CrcUtils {

    /**
     * CRC-32 of data, as the 4 bytes that frames carry in header bytes 13 to 16, low byte first.
     */
    fun crc32(data: ByteArray): ByteArray {
        return ByteUtils.intToBytes4_l(crc32(data, data.size))
    }

    /**
     * CRC-32 of the first len bytes of data.
     */
    fun crc32(data: ByteArray, len: Int): Int {
        val crc = CRC32()
        crc.update(data, 0, len)
        return crc.value.toInt()
    }
}
