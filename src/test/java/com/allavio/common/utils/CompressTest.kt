/*
 * Checks the LZO and JBIG output of ByteUtils by decoding it independently: LZO with lzo-core's
 * LzoDecompressor1x, and JBIG with jbigkit's jbgtopbm, which must be on the path.
 */
package com.allavio.common.utils

import org.anarres.lzo.LzoDecompressor1x
import org.anarres.lzo.lzo_uintp
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

/** LZO and JBIG compression; plain JUnit, so that the native library binds to one class loader. */
class CompressTest {

    private fun unLzo(data: ByteArray, size: Int): ByteArray {
        // out holds at most size bytes; len passes that limit in and gets the decoded length back,
        // and 0 is LZO's success code.
        val out = ByteArray(size)
        val len = lzo_uintp(size)
        assertEquals(0, LzoDecompressor1x().decompress(data, 0, data.size, out, 0, len))
        return out.copyOf(len.value)
    }

    @Test
    fun lzoCompressesToLzo1x() {
        // A pattern that repeats every 37 bytes, which LZO shrinks.
        val src = ByteArray(4096) { (it % 37).toByte() }
        val lzo = ByteUtils.getCompressData(src)
        assertTrue(lzo.size < src.size)
        assertArrayEquals(src, unLzo(lzo, src.size))
    }

    @Test
    fun compressedFileBlocks() {
        val data = ByteArray(1000) { (it / 100).toByte() }
        // The last argument 1 sets byte 12, the compression flag, and the payload is the LZO form
        // of getFileData's block; 2000 bounds the decoded size.
        val frame = BaseProtocolUtils.getFileByteArray(0x40, 3, data, 1)
        assertEquals(1, frame[12].toInt())
        val payload = frame.copyOfRange(18, frame.size)
        assertEquals(payload.size, ByteUtils.bytes2ToInt_l(frame, 9))
        assertArrayEquals(BaseProtocolUtils.getFileData(0x40, data), unLzo(payload, 2000))
        // Without that argument the flag is 0.
        assertEquals(0, BaseProtocolUtils.getFileByteArray(0x40, 3, data)[12].toInt())
    }

    /** Decodes a JBIG stream with jbigkit's jbgtopbm, and gives the rows of the PBM image. */
    private fun unJbig(jbig: ByteArray, rowsSize: Int): ByteArray {
        val dir = kotlin.io.path.createTempDirectory().toFile()
        File(dir, "in.jbg").writeBytes(jbig)
        val process = ProcessBuilder("jbgtopbm", "in.jbg", "out.pbm").directory(dir).inheritIO().start()
        assertEquals(0, process.waitFor())
        val pbm = File(dir, "out.pbm").readBytes()
        dir.deleteRecursively()
        // jbgtopbm writes a PBM file, and its raster is the last rowsSize bytes.
        return pbm.copyOfRange(pbm.size - rowsSize, pbm.size)
    }

    @Test
    fun jbigStreamsOfTheBitmap() {
        // 12 x 3 pixels, rows of 2 bytes, first pixel in the high bit
        val src = byteArrayOf(0x81.toByte(), 0xF0.toByte(), 0x00, 0x30, 0xFF.toByte(), 0x00)
        val jbig = ByteUtils.getCompressData(src, 12, 3)
        // The first 12 bytes are the JBIG header: DL 0, D 0, P 1 plane, a reserved 0, then width
        // 12 and height 3 as 4-byte big-endian numbers.
        assertArrayEquals(byteArrayOf(0, 0, 1, 0, 0, 0, 0, 12, 0, 0, 0, 3), jbig.copyOf(12))
        assertArrayEquals(src, unJbig(jbig, src.size))

        val two = JBIGCompressUtils.encode(arrayOf(src, src.reversedArray()), 12, 3, 100)
        // With two bitmaps, P in byte 2 is 2.
        assertEquals(2, two[2].toInt())
    }
}
