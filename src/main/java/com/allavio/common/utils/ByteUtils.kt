/*
 * Converts between integers and byte arrays in little- and big-endian order, joins and splits byte
 * arrays, renders and parses hex text, and writes or compresses data. Every method is stateless,
 * so calls can come in any order. The split helpers cut arrays by a separator byte, by a leading
 * length byte or into fixed-size packets, and the merge helpers join arrays back together.
 * Compression hands data to an LZO routine or to JBIGCompressUtils and returns only the bytes
 * produced.
 */
package com.allavio.common.utils

import LZO_Compress.LZOCompress
import com.blankj.utilcode.util.LogUtils
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.net.URLEncoder
import java.nio.ByteBuffer
import java.util.regex.Pattern

object ByteUtils {

    // 有符号字节累加
    fun sumByte(data: ByteArray): Int {
        // Bytes add as signed values, so 0x80 to 0xFF count as -128 to -1; for example [0x01,
        // 0xFF] sums to 0.
        var sum = 0
        for (i in data.indices) {
            sum += data[i]
        }
        return sum
    }

    fun mergeData(vararg data: ByteArray) = bytesMergerAll(data.toList())

    /**
     * 合并字节数组
     */
    fun bytesMergerAll(values: List<ByteArray>): ByteArray {
        // A first pass totals the sizes so the result is allocated once, and the second pass
        // copies each array in list order at the running offset. An empty list gives an empty
        // array.
        var lengthByte = 0
        for (i in values.indices) {
            lengthByte += values[i].size
        }
        val allByte = ByteArray(lengthByte)
        var countLength = 0
        for (i in values.indices) {
            val b = values[i]
            System.arraycopy(b, 0, allByte, countLength, b.size)
            countLength += b.size
        }
        return allByte
    }

    /**
     * 合并byte,转化成byte数组
     */
    fun byteMergerAll(values: List<Byte>): ByteArray {
        val allByte = ByteArray(values.size)
        for (i in values.indices) {
            allByte[i] = values[i]
        }
        return allByte
    }

    /**
     * 从字节数组到int的转换.
     *
     * @param src the src
     * @param offset the offset
     * @return the int
     */
    fun bytesToInt(src: ByteArray, offset: Int): Int {
        // This is little-endian: src[offset] is the lowest byte, so [0x78, 0x56, 0x34, 0x12] gives
        // 0x12345678. Four bytes must exist from offset on, or indexing throws.
        return src[offset].toInt() and 0xFF or
                (src[offset + 1].toInt() and 0xFF shl 8) or
                (src[offset + 2].toInt() and 0xFF shl 16) or
                (src[offset + 3].toInt() and 0xFF shl 24)
    }

    /**
     * 高四个字节到int的转换(大端).
     *
     * @param src    要解析的字节数组
     * @param offset 从源字节数组的哪个字节开始解析
     * @return 返回解析后int的大小
     */
    fun bytes4ToInt_h(src: ByteArray, offset: Int): Int {
        // This is the big-endian mirror of bytesToInt: [0x12, 0x34, 0x56, 0x78] gives 0x12345678.
        return src[offset].toInt() and 0xFF shl 24 or
                (src[offset + 1].toInt() and 0xFF shl 16) or
                (src[offset + 2].toInt() and 0xFF shl 8) or
                (src[offset + 3].toInt() and 0xFF)
    }

    /**
     * 从字节数组到int的转换(两个字节，小端转换)
     */
    fun bytes2ToInt_l(src: ByteArray, offset: Int): Int {
        // Each byte is masked with 0xFF before shifting, so the result lies in 0..65535; [0x34,
        // 0x12] gives 0x1234.
        return src[offset].toInt() and 0xFF or
                (src[offset + 1].toInt() and 0xFF shl 8)
    }

    /**
     * 从字节数组到int的转换(两个字节，大端转换)
     */
    fun bytes2ToInt_h(src: ByteArray, offset: Int): Int {
        return src[offset].toInt() and 0xFF shl 8 or
                (src[offset + 1].toInt() and 0xFF)
    }

    /**
     * 从int到字节数组的转换.
     *
     * @param value Int
     * @return ByteArray
     */
    fun intToBytes4_l(value: Int): ByteArray {
        // This is the inverse of bytesToInt: 0x12345678 becomes [0x78, 0x56, 0x34, 0x12].
        val src = ByteArray(4)
        src[3] = (value shr 24 and 0xFF).toByte()
        src[2] = (value shr 16 and 0xFF).toByte()
        src[1] = (value shr 8 and 0xFF).toByte()
        src[0] = (value and 0xFF).toByte()
        return src
    }

    /**
     * 将int转为高字节在前，低字节在后的byte数组 大端
     *
     * @param value 要转换的int
     * @return 返回转换后的byte数组
     */
    fun intToBytes4_h(value: Int): ByteArray {
        val src = ByteArray(4)
        src[0] = (value shr 24 and 0xFF).toByte()
        src[1] = (value shr 16 and 0xFF).toByte()
        src[2] = (value shr 8 and 0xFF).toByte()
        src[3] = (value and 0xFF).toByte()
        return src
    }

    /**
     * 从int到字节数组的转换.
     *
     * @param value the value
     * @return the byte[]
     */
    fun intToBytes2_h(value: Int): ByteArray {
        // Only the low 16 bits are kept, so 0x12345 gives [0x23, 0x45].
        val src = ByteArray(2)
        src[0] = (value shr 8 and 0xFF).toByte()
        src[1] = (value and 0xFF).toByte()
        return src
    }

    /**
     * 从int到字节数组的转换.
     *
     * @param value the value
     * @return the byte[]
     */
    fun intToBytes2_l(value: Int): ByteArray {
        val src = ByteArray(2)
        src[1] = (value shr 8 and 0xFF).toByte()
        src[0] = (value and 0xFF).toByte()
        return src
    }

    /**
     * 将byte数组转换为16进制字符串，每个字节后跟一个空格
     */
    fun bytetohex(data: ByteArray): String {
        val stringBuilder = StringBuilder(data.size)
        for (byteChar in data) {
            // Each byte prints as two uppercase hex digits plus a space, so [0x0A, 0xFF] gives "0A
            // FF " with a trailing space.
            stringBuilder.append(String.format("%02X ", byteChar))
        }
        return stringBuilder.toString()
    }

    fun longToBytes(x: Long): ByteArray {
        // ByteBuffer defaults to big-endian, so the most significant byte lands at index 0.
        val buffer = ByteBuffer.allocate(8)
        buffer.putLong(0, x)
        return buffer.array()
    }

    fun hexToByte(path: String): ByteArray {
        var path = path
        // All whitespace is stripped first, and the characters are then paired from the left. A
        // trailing lone digit leaves its byte as 0, so "ABC" gives [0xAB, 0x00]. A non-hex pair
        // makes toInt throw.
        val p = Pattern.compile("\\s*|\t|\r|\n")
        val ma = p.matcher(path)
        path = ma.replaceAll("")
        var m = path.length / 2
        if (m * 2 < path.length) m++
        val strs = arrayOfNulls<String>(m)
        var j = 0
        for (i in path.indices) {
            if (i % 2 == 0) strs[j] = "" + path[i] else strs[j++] += path[i]
        }
        val by = ByteArray(strs.size)
        for (k in strs.indices) {
            if (strs[k]!!.length == 2) by[k] = strs[k]!!.toInt(radix = 16).toByte()
        }
        return by
    }

    @Throws(IOException::class)
    fun inputStreamToByte(inputStream: InputStream): ByteArray {
        val output = ByteArrayOutputStream()
        val buffer = ByteArray(4096)
        var n = 0
        // A read error is printed and thrown. The stream passed in is closed here either way.
        try {
            while (-1 != inputStream.read(buffer).also { n = it }) {
                output.write(buffer, 0, n)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        } finally {
            output.close()
            inputStream.close()
        }
        return output.toByteArray()
    }

    fun splitByteArray(data: ByteArray, byteSeparator: Byte): ArrayList<ByteArray> {
        // Runs between separators become entries, while leading, trailing and repeated separators
        // add nothing. For example, [1, 0, 0, 2, 3] split on 0 gives [1] and [2, 3].
        val list = ArrayList<ByteArray>()
        var arr = byteArrayOf()
        for (i in data.indices) {
            if (data[i] != byteSeparator) {
                arr += data[i]
                if (i == data.size - 1 || data[i + 1] == byteSeparator) {
                    list.add(arr.clone())
                    arr = byteArrayOf()
                }
            }
        }
        return list
    }

    /**
     * An empty array throws at data[0]. A length byte above size - 1 makes dropLast get a negative
     * count, which throws.
     */
    fun getImgData(data: ByteArray): ArrayList<ByteArray> {
        val list = ArrayList<ByteArray>()
        // The first byte is the unsigned length of the first part. Keeping len + 1 bytes and then
        // dropping that length byte leaves the first part, and the remainder is the second.
        // Example: [2, a, b, c, d] gives [a, b] and [c, d].
        val len = data[0].toInt() and 0xFF
        val array0 = data.dropLast(data.size - len - 1).drop(1).toByteArray()
        val array1 = data.drop(len + 1).toByteArray()
        list.add(array0)
        list.add(array1)
        return list
    }

    /**
     * 传入字节数组，返回一根据分包长度为每个一包长度的字节数组列表，若分包长度不能被总数整除，最后一根为不足字节数组长度的最后一包数据
     *
     * @param fileData    总字节数组
     * @param pkgLen      分包长度
     * @return 返回一根据分包长度为每个一包长度的字节数组列表
     */
    fun fileToArrayList(fileData: ByteArray, pkgLen: Int): ArrayList<ByteArray> {
        val pkgList = ArrayList<ByteArray>()
        // Full packets come first, and any remainder forms one shorter last packet: 10 bytes with
        // pkgLen 4 give sizes 4, 4 and 2. A pkgLen of 0 throws on the division.
        val pkgNum = fileData.size / pkgLen
        for (i in 0 until pkgNum) {
            val pkgFirmData = ByteArray(pkgLen)
            System.arraycopy(fileData, i * pkgLen, pkgFirmData, 0, pkgLen)
            pkgList.add(pkgFirmData)
        }
        val lastBytesPosition = pkgNum * pkgLen
        val leftLength = fileData.size - lastBytesPosition
        if (leftLength > 0) {
            val lastBytes = ByteArray(leftLength)
            System.arraycopy(fileData, lastBytesPosition, lastBytes, 0, leftLength)
            pkgList.add(lastBytes)
        }
        return pkgList
    }


    //byte数组转String，遇到0字节结束
    fun bytesToString(data: ByteArray): String {
        for ((i, byte) in data.withIndex()) {
            // Decoding stops at the first zero byte; without one, the whole array is decoded as
            // UTF-8.
            if (byte.toInt() == 0) return String(byteMergerAll(data.take(i)), Charsets.UTF_8)
        }
        return String(data, Charsets.UTF_8)
    }

    //轻协议字符串格式
    fun mapToString(map: Map<String, String>): String {
        var str = ""
        // Values are URL-encoded but keys are not, and each pair ends in ';'.
        map.forEach {
            str += (it.key + ":" + URLEncoder.encode(it.value, "UTF-8") + ";")
        }
        // URLEncoder turns spaces into '+', which this line maps to %20. A literal '+' in a value
        // was already encoded as %2B, so it is unaffected; {a="b c"} gives "a:b%20c;".
        str = str.replace("+", "%20")
        return str
    }

    /**
     * 文件写入转移
     *
     * @param path
     * @param offset
     * @param data
     */
    fun writeFile(
        path: String, offset: Int, data: ByteArray
    ) {
        try {
            // Mode "rw" creates the file if it is missing, and seeking past the end lets the write
            // extend it. Any failure is logged and swallowed, so callers get no error.
            RandomAccessFile(path, "rw").use { raf ->
                raf.seek(offset.toLong())
                raf.write(data, 0, data.size)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.d("3333 " + e.message)
        }
    }

    /**
     * 压缩并截取文件
     *
     * @param srcData 需要压缩的数据
     */
    fun getCompressData(srcData: ByteArray): ByteArray {
        // The output buffer is twice the input size, and the LZO call reports the used length in
        // outLen[0]. Only that many bytes are copied into the result.
        val outData = ByteArray(srcData.size * 2)
        val outLen = IntArray(1)
        LZOCompress().lzoCompressData(srcData, srcData.size, outData, outLen, ByteArray(64000))
        val newData = ByteArray(outLen[0])
        System.arraycopy(outData, 0, newData, 0, newData.size)
        return newData
    }

    /**
     * 对图片进行压缩处理
     *
     * @param srcData 需要压缩的数据，没有包的标志位
     * @param width   图片宽度
     * @param height  图片高度
     * @return 返回压缩后的字节数组
     */
    fun getCompressData(srcData: ByteArray, width: Int, height: Int): ByteArray {
        // The output limit passed is the input size plus 20 bytes.
        return JBIGCompressUtils.compress(srcData, width, height, 1, srcData.size + 20)
    }
}
