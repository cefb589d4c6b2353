/*
 * String labels for kinds of file, each a compile-time constant inlined wherever it is used.
 */
package com.allavio.common.config

object FileType {
    const val MUSIC = "music"
    const val WIFI_FIRM = "wifi_firm"
    const val FONT = "font"
    const val PRINT = "print"
    const val CAMERA = "camera"
    const val OTA = "ota"
    const val ICC = "icc"
    const val LOG = "log"
    const val FILTER = "filter"
    const val IMAGE = "image"
    const val OTA_SECOND = "ota_second"
    const val HPRTPDL = "hprtpdl"

}
