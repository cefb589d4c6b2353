/*
 * Turns bitmaps into packed one-bit-per-pixel data, and merges a black layer and a red layer into
 * two bits per pixel. threshold reads the image row by row. It sets a bit for each dark pixel,
 * puts the leftmost pixel in the high bit, and pads each row to a whole byte. getDoubleColorData
 * thresholds both bitmaps and widens every packed byte into two output bytes, with black taking
 * priority over red.
 */
package com.allavio.common.utils

import android.graphics.Bitmap
import android.graphics.Color

object ImageUtils {

    /**
     * 图像按灰度阈值转为单色位图数据
     * @param bmp 转换的图像
     * @return 转换的图像数据，出错时返回 null
     */
    fun threshold(bmp: Bitmap): ByteArray? {
        return try {
            val width = bmp.width
            val height = bmp.height
            // Rows are rounded up to whole bytes: a width of 10 gives realWidth 16 and 2 bytes per
            // row.
            val realWidth = if (width % 8 == 0) width else (width / 8 + 1) * 8
            val bitmapWidth = realWidth / 8
            val data = ByteArray(bitmapWidth * height)
            for (i in data.indices) {
                data[i] = 0
            }
            var tempValue: Int
            var color: Int
            var dataIndex = 0
            var bitIndex: Int
            for (startLine in 0 until height) {
                val pixels = IntArray(width)
                bmp.getPixels(pixels, 0, width, 0, startLine, width, 1)
                bitIndex = 0
                for (x in 0 until width) {
                    // bitIndex counts 1 to 8 inside the current byte, and the ninth pixel resets
                    // it to 1 and moves on to the next byte.
                    bitIndex += 1
                    color = pixels[x]
                    if (bitIndex > 8) {
                        bitIndex = 1
                        dataIndex += 1
                    }
                    if (color != Color.WHITE) {
                        tempValue = 1
                        // shl binds more loosely than minus, so this shifts by 8 - bitIndex:
                        // bitIndex 1 gives 0x80 and bitIndex 8 gives 0x01.
                        tempValue = tempValue shl 8 - bitIndex
                        val r = Color.red(color)
                        val g = Color.green(color)
                        val b = Color.blue(color)
                        val gray = (r + g + b) / 3
                        // Dark pixels set the bit: (100, 100, 100) averages to 100 and sets it,
                        // while (200, 200, 200) leaves it 0.
                        if (gray < 128) {
                            data[dataIndex] = (data[dataIndex].toInt() or tempValue).toByte()
                        }
                    }
                }
                // Jumping to the start of the next row keeps every row aligned, whatever padding
                // the last byte had.
                dataIndex = bitmapWidth * (startLine + 1)
            }
            data
        } catch (e: Exception) {
           null
        }
    }

    fun getDoubleColorData(blackBitmap:Bitmap, redBitmap:Bitmap):ByteArray{
        // If the black threshold returns null, the !! throws, while a null red result only drops
        // the red layer.
        val blackData = threshold(blackBitmap)!!
        val redData = threshold(redBitmap)
        val data=ByteArray(blackData.size*2)
        fun level(index: Int, mask: Int): Int {
            val b =  blackData[index]   // 黑色图层位数据
            val r =  redData?.get(index) // 红色图层位数据，可能为空
            return when {
                b.toInt() and mask == mask ->  3 //打印为黑
                r != null && r.toInt() and mask == mask ->  1 //打印为红
                else ->  0 // 无
            }
        }
        blackData.forEachIndexed { index, _ ->
                // 每个源位占两位（3=黑，1=红，0=无）：位 4~7 写入第一个字节，位 0~3 写入第二个字节
               val level0 = level(index, 1 shl 0)
               val level1 = level(index, 1 shl 1)
                val level2 = level(index, 1 shl 2)
                val level3 = level(index, 1 shl 3)
                val level4 = level(index, 1 shl 4)
                val level5 = level(index, 1 shl 5)
                val level6 = level(index, 1 shl 6)
                val level7 = level(index, 1 shl 7)
                // Example: black byte 0x80 gives level7 = 3, so this byte is 0xC0 and the next is
                // 0x00.
                data[2*index]= (level4 or (level5 shl 2) or (level6 shl 4) or (level7 shl 6)).toByte()
                // 红黑合并
                data[2*index+1]=(level0 or (level1 shl 2) or (level2 shl 4) or (level3 shl 6)).toByte()
        }
        return data
    }

}
