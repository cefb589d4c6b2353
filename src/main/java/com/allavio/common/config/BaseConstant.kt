/*
 * Gathers the printer-protocol constants used across the program: command verb strings, one-byte
 * command codes, a fixed frame header, and string key names grouped into nested objects by topic.
 * It also holds process-wide mutable settings (compressType, isDebug and two AtomicBoolean print
 * flags) that any caller can read or change at runtime, so it doubles as shared global state.
 */
package com.allavio.common.config

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.JvmField

object BaseConstant {


    /**
     * Verb strings for the operation a message performs; as compile-time constants they are
     * inlined at each use.
     */
    const val DO = "do"
    const val GET_VAL = "getval"
    const val SET_VAL = "setval"
    const val SET_KEY = "setkey"
    const val GET_KEY = "getkey"
    const val REPORT = "report"
    const val HPRT = "HPRT"


    /**
     * Single-byte command codes 0x00 through 0x04, kept as ByteArray so they can be joined to
     * other arrays with + the same way HED_FIX is built.
     */
    val CMD_GENERIC_CHARACTERS = byteArrayOf(0x00.toByte())
    val CMD_PRINT = byteArrayOf(0x01.toByte())
    val CMD_FILE = byteArrayOf(0x02.toByte())
    val CMD_SHAKE_HANDS = byteArrayOf(0x03.toByte())
    val CMD_HEARTBEAT = byteArrayOf(0x04.toByte())

    /**
     * A plain val rather than const, so it is read from the object at runtime instead of being
     * inlined.
     */
    val SHAKE_HANDS = "shake_hands"


    val HEAD = byteArrayOf(0x1B.toByte(), 0x1C.toByte())
    val HEAD_VER = "& V2".toByteArray()
    /**
     * Six-byte prefix built once when the object loads: the two HEAD bytes followed by "& V2"
     * encoded as UTF-8 (2 + 4 = 6 bytes); every use reads this same array instance.
     */
    val HED_FIX = HEAD + HEAD_VER


    /**
     * Global mutable setting with a default of 0, read and written directly by any caller.
     */
    var compressType = 0
    var isDebug = true
    @JvmField
    var isPrintPause = AtomicBoolean(false)
    /**
     * Companion to isPrintPause, starting true so printing is enabled until a caller sets it
     * false.
     */
    @JvmField
    var enablePrint = AtomicBoolean(true)
    object Calibration {
        const val A = "A"
        const val B = "B"
        const val C = "C"
        const val D = "D"
        const val E = "E"
        const val F = "F"
    }

    /**
     * PRINTER_STATUS and APP_STATUS resolve to the same "device_status" text, so code matching on
     * the string treats them as one key.
     */
    object ValKeyStr {
        const val PACK_LENGTH = "pack_length"

        const val TASK_INFO = "task_info"
        const val TASK_END = "task_end"
        const val PRINTER_STATUS = "device_status"
        const val APP_STATUS = "device_status"
        const val FILE_INFO = "file_info"
        const val RESET_PRINTER = "reset_printer"
        const val START_LOAD_IMAGE = "start_load_image"
        const val THUMBNAIL = "thumbnail"
        const val FILE_CTX = "file_ctx"
        const val FILE_DELETE = "file_delete"
        const val FILE_RENAME = "file_rename"
        const val SHUTTER = "shutter"
        const val ICC_IDENTITY = "icc_identity"
        const val PAPER_IDENTITY = "paper_identity"
        const val PRINT_LOCAL_IMAGE = "print_local_image"
        const val START_LOAD_LIST = "start_load_list"
        const val STOP_LOAD_LIST = "stop_load_list"
        const val PRINTER_VERSION = "printer_version"
        const val BAT_RATIO = "bat_ratio"
        const val FILTER_SYNC = "filter_sync"
        const val PRINTER_SECOND_VERSION = "printer_second_version"
        const val WIFI_CONFIG = "wifi_config"
        const val WIFI_STATUS = "wifi_status"
        const val START_WIFI_SCAN = "start_wifi_scan"
        const val STOP_WIFI_SCAN = "stop_wifi_scan"
        const val WIFI_SCAN = "wifi_scan"
        const val RESTART_WIFI = "restart_wifi"
        const val PRINT_CALIB_PAGES = "print_calib_pages"
        const val INKJET_CALIB = "inkjet_calib"
        const val INKJET_CALIB_UPDATE = "inkjet_calib_update"
        const val INKJET_INKHED_CLEAN = "inkhead_clean"
        const val INKJET_INKHED_DEEPCLEAN = "inkhead_deep_clean"
        const val PRINT_RAMPING_PAGES = "print_ramping_pages"
        const val BLACK_INKBOX_INFO = "black_inkbox_info"
        const val COLOR_INKBOX_INFO = "color_inkbox_info"
        const val ETH_STATUS = "eth_status"
        const val ETH_CONFIG = "eth_config"
        const val RESTART_ETH = "restart_eth"
        const val PRINT_PHASE = "print_phase"
        const val BLACK_TONER_INFO = "black_toner_info"
        const val CONFIGGURATION_PAGE = "configguration_page"
        const val PROGRESS = "progress"
        const val DEFAULT_ICC_IDENTITY = "default_icc_identity"
        const val CANCEL_PRINT = "cancel_print"
        const val BT_NAME = "bt_name"
        const val FACTORY_DEFAULT = "factory_default"
    }

    /**
     * PACK_LENGTH repeats ValKeyStr.PACK_LENGTH, so either constant yields the same key.
     */
    object FileParameter {
        const val PACK_LENGTH = "pack_length"
        const val TYPE = "type"
        const val PARTITION = "partition"
        const val NAME = "name"
        const val LENGTH = "length"
        const val TOTAL = "total"
        const val ID = "id"
        const val MD5 = "md5"
        const val TASK_ID = "task_id"
        const val STATUS = "status"
        const val PROGRESS = "progress"
        const val ERR = "err"
        const val NUM_INDEX = "num_index"
        const val NUM_TOTAL = "num_total"
        const val COPY_INDEX = "copy_index"
        const val COPY_TOTAL = "copy_total"
        const val WORK_STATUS = "work_status"
        const val NO = "no"
        const val COMPRESS_TYPE = "compress_type"


    }

    /**
     * Integer keys, the numeric counterpart to the string keys above.
     */
    object ValKeyInt {

        const val SERIAL_NO = 1
        const val PRINTER_NAME = 4
        const val PRINTER_MODEL = 8
        const val BT_NAME = 104
        const val BT_MAC = 107
        const val SPEED = 202
        const val DENSITY = 203
        const val PRINTER_WIDTH = 204
        const val SUSPEND_TIME = 400
        const val POWER_OFF_TIME = 401
        const val CUSTOM_CODE = 437
        const val SLEEP_TIME = 468
        const val POWER_VOLTAGE = 0
    }

    object WiFiScan {
        const val AP_NUM = "ap_num"
        const val SSID = "ssid"
        const val ENCR = "encr"
        const val RSSI = "rssi"
    }

    object BlackInkBox {
        const val STATUS = "status"
        const val UID = "uid"
        const val DESP = "desp"
        const val TYPE = "type"
        const val MAX_CAP = "max_cap"
        const val SURPLUS = "surplus"
        const val UNIT = "unit"
        const val MAX_MILEAGE = "max_mileage"
        const val SURPLUS_MILEAGE = "surplus_mileage"
        const val MILEAGE_UNIT = "mileage_unit"
    }

    /**
     * Same layout as BlackInkBox except capacity and remaining amount split into separate c, m and
     * y keys; DESCRIPTION maps to the same "desp" text as BlackInkBox.DESP.
     */
    object ColorInkBox{
        const val STATUS = "status"
        const val UID = "uid"
        const val DESCRIPTION = "desp"
        const val TYPE = "type"
        const val MAX_CAP_C = "max_cap_c"
        const val MAX_CAP_M = "max_cap_m"
        const val MAX_CAP_Y = "max_cap_y"
        const val SURPLUS_C = "surplus_c"
        const val SURPLUS_M = "surplus_m"
        const val SURPLUS_Y = "surplus_y"
        const val UNIT = "unit"
        const val MAX_MILEAGE = "max_mileage"
        const val SURPLUS_MILEAGE = "surplus_mileage"
        const val MILEAGE_UNIT = "mileage_unit"
    }
}
