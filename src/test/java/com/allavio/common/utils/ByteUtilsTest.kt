/*
 * Pins the conversions in ByteUtils: the byte order of packed integers, hex text, merging and
 * splitting arrays, zero-terminated strings, reading streams, and writing into a file at an
 * offset.
 */
package com.allavio.common.utils

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.ByteArrayInputStream
import java.io.File

class ByteUtilsTest {

    @get:Rule
    val folder = TemporaryFolder()

    private fun bytes(vararg values: Int) = values.map { it.toByte() }.toByteArray()

    @Test
    fun integersInBothByteOrders() {
        // The _l forms put the low byte first and the _h forms the high byte first.
        assertArrayEquals(bytes(0x78, 0x56, 0x34, 0x12), ByteUtils.intToBytes4_l(0x12345678))
        assertArrayEquals(bytes(0x12, 0x34, 0x56, 0x78), ByteUtils.intToBytes4_h(0x12345678))
        // The 2-byte forms keep only the low 16 bits, so 0x12345 becomes 0x2345.
        assertArrayEquals(bytes(0x45, 0x23), ByteUtils.intToBytes2_l(0x12345))
        assertArrayEquals(bytes(0x23, 0x45), ByteUtils.intToBytes2_h(0x12345))
        // bytesToInt reads 4 bytes low byte first from the offset, here 1. A top byte of 0xF2
        // makes the Int negative.
        assertEquals(0xF2345678.toInt(), ByteUtils.bytesToInt(bytes(0, 0x78, 0x56, 0x34, 0xF2), 1))
        assertEquals(0xF2345678.toInt(), ByteUtils.bytes4ToInt_h(bytes(0xF2, 0x34, 0x56, 0x78), 0))
        // 2-byte reads are unsigned: 0x80, 0xFF gives 0xFF80, not a negative number.
        assertEquals(0xFF80, ByteUtils.bytes2ToInt_l(bytes(0x80, 0xFF), 0))
        assertEquals(0x80FF, ByteUtils.bytes2ToInt_h(bytes(0x80, 0xFF), 0))
        // longToBytes writes the high byte first.
        assertArrayEquals(bytes(1, 2, 3, 4, 5, 6, 7, 8), ByteUtils.longToBytes(0x0102030405060708))
        // 0x01 + 0xFF is 0x100, whose low byte is 0.
        assertEquals(0, ByteUtils.sumByte(bytes(0x01, 0xFF)))
    }

    @Test
    fun hexText() {
        // Hex is upper-case, and each byte is followed by a space, the last one included.
        assertEquals("0A FF ", ByteUtils.bytetohex(bytes(0x0A, 0xFF)))
        // Case and whitespace, newlines included, are ignored.
        assertArrayEquals(bytes(0x0A, 0x1B, 0xFF), ByteUtils.hexToByte("0a 1B\n ff"))
        // With an odd number of digits, the last byte comes out as 0.
        assertArrayEquals(bytes(0x0A, 0), ByteUtils.hexToByte("0A1"))
    }

    @Test
    fun mergingAndSplitting() {
        // Empty arrays add nothing to the merged result.
        assertArrayEquals(bytes(1, 2, 3), ByteUtils.bytesMergerAll(listOf(bytes(1), bytes(), bytes(2, 3))))
        assertArrayEquals(bytes(1, 2, 3), ByteUtils.mergeData(bytes(1, 2), bytes(3)))
        assertArrayEquals(bytes(4, 5), ByteUtils.byteMergerAll(listOf(4, 5)))
        // Splitting on 0 drops the empty pieces that leading, doubled and trailing delimiters
        // would give.
        assertEquals(listOf(listOf<Byte>(1), listOf<Byte>(2, 3)), ByteUtils.splitByteArray(bytes(0, 1, 0, 0, 2, 3, 0), 0).map { it.toList() })
        // The first byte is the length of the first piece, [7, 8]; the leftover byte 9 comes out
        // as a piece of its own.
        assertEquals(listOf(listOf<Byte>(7, 8), listOf<Byte>(9)), ByteUtils.getImgData(bytes(2, 7, 8, 9)).map { it.toList() })
        // A length byte of 200 is read unsigned.
        val long = ByteUtils.getImgData(bytes(200) + ByteArray(200) { 1 } + bytes(9))
        assertEquals(listOf(200, 1), long.map { it.size })
        // 10 bytes in chunks of 4 give sizes 4, 4 and 2, and the last chunk holds 8 and 9.
        assertEquals(listOf(4, 4, 2), ByteUtils.fileToArrayList(ByteArray(10) { it.toByte() }, 4).map { it.size })
        assertEquals(9, ByteUtils.fileToArrayList(ByteArray(10) { it.toByte() }, 4).last()[1].toInt())
        // An exact multiple leaves no empty chunk at the end.
        assertEquals(listOf(4, 4), ByteUtils.fileToArrayList(ByteArray(8), 4).map { it.size })
    }

    @Test
    fun textsAndStreams() {
        // A string ends at the first zero byte; with no zero byte the whole array is used.
        assertEquals("ab", ByteUtils.bytesToString(bytes('a'.code, 'b'.code, 0, 'c'.code)))
        assertEquals("", ByteUtils.bytesToString(bytes(0, 'c'.code)))
        assertEquals("abc", ByteUtils.bytesToString("abc".toByteArray()))
        // Pairs come out as key:value, each followed by ';', in map order. Values are URL-encoded,
        // so a space becomes %20 and + becomes %2B.
        assertEquals("ssid:My%20Net%2B;n:1;", ByteUtils.mapToString(linkedMapOf("ssid" to "My Net+", "n" to "1")))
        val big = ByteArray(10000) { it.toByte() }
        assertArrayEquals(big, ByteUtils.inputStreamToByte(ByteArrayInputStream(big)))
    }

    @Test
    fun writeFileAtAnOffset() {
        val file = File(folder.root, "f.bin")
        file.writeBytes(bytes(1, 2, 3, 4))
        // Bytes from offset 2 onward are overwritten, and the file grows to fit.
        ByteUtils.writeFile(file.path, 2, bytes(9, 9, 9))
        assertArrayEquals(bytes(1, 2, 9, 9, 9), file.readBytes())
    }
}
