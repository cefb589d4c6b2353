package com.allavio.common.utils

import java.security.MessageDigest

object MD5Util {

    /**
     * MD5 of data as 32 lowercase hex digits.
     */
    fun bytesToMD5(data: ByteArray): String {
        return MessageDigest.getInstance("MD5").digest(data).joinToString("") { "%02x".format(it) }
    }
}
