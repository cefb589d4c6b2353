/*
 * Checks, byte for byte, the frames and texts that BaseProtocolUtils builds, along with CrcUtils
 * and MD5Util. The payload helper asserts each frame's 18-byte header where the parser reads it
 * and returns what follows, so each test compares only payloads.
 */
package com.allavio.common.utils

import com.allavio.common.config.BaseConstant
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.zip.CRC32

class BaseProtocolUtilsTest {

    private fun bytes(vararg values: Int) = values.map { it.toByte() }.toByteArray()

    /** Checks the header of frame where the parser reads it, and gives the payload. */
    private fun payload(frame: ByteArray, cmd: Int, pack: Int, comp: Int = 0): ByteArray {
        // Header: HED_FIX in bytes 0 to 5; cmd, 4 and pack in 6 to 8; payload length low byte
        // first in 9 and 10; 2 and the compression flag in 11 and 12; payload CRC-32 low byte
        // first in 13 to 16; and in 17 the low byte of the sum of bytes 0 to 16.
        val data = frame.copyOfRange(18, frame.size)
        assertArrayEquals(BaseConstant.HED_FIX, frame.copyOf(6))
        assertArrayEquals(bytes(cmd, 4, pack), frame.copyOfRange(6, 9))
        assertEquals(data.size, ByteUtils.bytes2ToInt_l(frame, 9))
        assertArrayEquals(bytes(2, comp), frame.copyOfRange(11, 13))
        assertEquals(CRC32().apply { update(data) }.value.toInt(), ByteUtils.bytesToInt(frame, 13))
        assertEquals(frame.take(17).sum().toByte(), frame[17])
        return data
    }

    @Test
    fun commandFramesCarryTextPackLengthCrcAndChecksum() {
        // Text commands use cmd 0 and end their line with CRLF. A plain do has nothing after the
        // line.
        assertArrayEquals("do reset_printer\r\n".toByteArray(), payload(BaseProtocolUtils.getDoCmdByteArray("reset_printer", 9), 0, 9))
        // With arguments, the line is followed by the type 3, a zero code, the data length 2 low
        // byte first, then the data.
        assertArrayEquals(
            "do file_delete\r\n".toByteArray() + bytes(3, 0, 2, 0, 7, 8),
            payload(BaseProtocolUtils.getDoCmdByteArray("file_delete", 200, 3, bytes(7, 8)), 0, 200)
        )
        assertArrayEquals("getval device_status\r\n".toByteArray(), payload(BaseProtocolUtils.getGetValKeyByteArray("device_status", 1), 0, 1))
        // For setval the first number is the type and the second is the pack.
        assertArrayEquals(
            "setval task_end\r\n".toByteArray() + bytes(1, 0, 0, 0),
            payload(BaseProtocolUtils.getSetValKeyByteArray("task_end", 1, 2, byteArrayOf()), 0, 2)
        )
        // setkey adds type, code and body length 5, then the body: 1, key 202 low byte first,
        // value length 1, and value 9.
        assertArrayEquals(
            "setkey\r\n".toByteArray() + bytes(0, 0, 5, 0) + bytes(1, 202, 0, 1, 9),
            payload(BaseProtocolUtils.getSetKeyByteArray(ByteUtils.intToBytes2_l(202), 3, 0, bytes(9)), 0, 3)
        )
        // Where setkey puts the value, getkey's body gives valSize, 32.
        assertArrayEquals(
            "getkey\r\n".toByteArray() + bytes(0, 0, 4, 0) + bytes(1, 4, 0, 32),
            payload(BaseProtocolUtils.getGetKeyByteArray(ByteUtils.intToBytes2_l(4), pack = 4, valSize = 32), 0, 4)
        )
    }

    @Test
    fun packNumbersRunFrom1To255AndWrap() {
        // After 254 comes 255, then the count wraps to 1 and skips 0.
        BaseProtocolUtils.pack_num = 254
        assertEquals(listOf(255, 1, 2), List(3) { BaseProtocolUtils.getPackNum() })
    }

    @Test
    fun crcAndMd5() {
        // 0xCBF43926 is the standard CRC-32 check value of "123456789".
        assertEquals(0xCBF43926.toInt(), CrcUtils.crc32("123456789".toByteArray(), 9))
        // The array form gives the same CRC, low byte first.
        assertArrayEquals(bytes(0x26, 0x39, 0xF4, 0xCB), CrcUtils.crc32("123456789".toByteArray()))
        // len limits the CRC to the first 9 bytes, so the extra suffix changes nothing.
        assertEquals(0xCBF43926.toInt(), CrcUtils.crc32("123456789abc".toByteArray(), 9))
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.bytesToMD5("abc".toByteArray()))
    }

    @Test
    fun fileInfoTexts() {
        // crc is written as an unsigned decimal, since 3421780262 is 0xCBF43926. task_id, no and
        // icc_identity follow md5.
        assertEquals(
            "type:print;name:a.bin;length:9;crc:3421780262;md5:25f9e794323b453885f5181f1b624d0b;task_id:7;no:2;icc_identity:I1",
            String(BaseProtocolUtils.getFileData("print", 7, "a.bin", "123456789".toByteArray(), "2", "I1"))
        )
        // A task id of -1 leaves task_id out, and without no and icc_identity the text ends at
        // md5.
        assertEquals(
            "type:icc;name:b;length:3;crc:891568578;md5:900150983cd24fb0d6963f7d28e17f72",
            String(BaseProtocolUtils.getFileData("icc", -1, "b", "abc".toByteArray()))
        )
        // The ota form holds only length and task_id, and -1 again leaves task_id out.
        assertEquals("type:ota;length:10;task_id:3", String(BaseProtocolUtils.getFileData("ota", 10, 3)))
        assertEquals("type:ota;length:10", String(BaseProtocolUtils.getFileData("ota", 10, -1)))
    }

    @Test
    fun printTaskAndCloudImageData() {
        // A print frame uses cmd 1 and pack 0. Its payload is 0x1234 and 100 as two 2-byte
        // little-endian numbers, then the data.
        assertArrayEquals(bytes(0x34, 0x12, 100, 0, 5, 6), payload(BaseProtocolUtils.getPrintByteArray(0x1234, 100, bytes(5, 6)), 1, 0))
        assertEquals(
            "type:label;task_id:T;pixel_bits:1;x_offset:2;y_offset:3;width:384;height:200;repeat:1",
            String(BaseProtocolUtils.getTaskData("label", "T", 1, 2, 3, 384, 200, 1))
        )
        // Cloud image head: "HPRT", the total length 9 as 2 bytes low first, the CRC-32 of all
        // parts joined, then the joined parts.
        val head = BaseProtocolUtils.getCloudImageHeadByteArray(arrayListOf("12345".toByteArray(), "6789".toByteArray()))
        assertArrayEquals("HPRT".toByteArray() + bytes(9, 0, 0x26, 0x39, 0xF4, 0xCB) + "123456789".toByteArray(), head)
    }
}
