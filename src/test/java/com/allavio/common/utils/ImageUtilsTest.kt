/*
 * Checks that ImageUtils turns bitmaps, built pixel by pixel under Robolectric, into the bit rows
 * a printer takes.
 */
package com.allavio.common.utils

import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImageUtilsTest {

    private fun bitmap(width: Int, vararg rows: IntArray) = Bitmap.createBitmap(width, rows.size, Bitmap.Config.ARGB_8888).apply {
        rows.forEachIndexed { y, row -> row.forEachIndexed { x, color -> setPixel(x, y, color) } }
    }

    /**
     * A white row with the given pixels set to the given colors.
     */
    private fun row(width: Int, vararg dark: Pair<Int, Int>) = IntArray(width) { Color.WHITE }.apply { dark.forEach { (x, c) -> this[x] = c } }

    @Test
    fun thresholdGivesPaddedRowsOfDarkPixels() {
        val light = Color.rgb(200, 200, 200)
        val bmp = bitmap(10, row(10, 0 to Color.BLACK, 1 to light, 9 to Color.rgb(100, 100, 100)), row(10, 8 to Color.BLUE))
        // Rows are padded to whole bytes, so 10 pixels take 2, first pixel in the high bit. Black
        // and grey 100 set bits, grey 200 does not, and blue counts as dark: x 9 gives 0x40, and x
        // 8 in row two gives 0x80.
        assertArrayEquals(byteArrayOf(0x80.toByte(), 0x40, 0x00, 0x80.toByte()), ImageUtils.threshold(bmp))
    }

    @Test
    fun doubleColorDataMergesBlackAndRed() {
        val black = bitmap(8, row(8, 0 to Color.BLACK, 7 to Color.BLACK))
        val red = bitmap(8, row(8, 0 to Color.RED, 1 to Color.RED, 6 to Color.RED))
        // pixels 0..7: black, red, none, none, none, none, red, black
        assertArrayEquals(byteArrayOf(0xD0.toByte(), 0x07), ImageUtils.getDoubleColorData(black, red))
    }
}
