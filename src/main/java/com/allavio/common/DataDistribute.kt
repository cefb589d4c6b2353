/*
 * Parses framed replies from a printer out of a shared byte deque and routes each one either to a
 * suspended request or to a listener. Each call to stateDistribute does one of three things: it
 * drops one stray byte, it waits for more bytes, or it consumes one frame. To handle a frame it
 * peeks the fixed six-byte header and an 18-byte head with its own sum byte, waits until the whole
 * payload has arrived, checks a CRC32, and only then removes the bytes and dispatches on the
 * command byte at offset 6. Replies to requests are matched through map by a "name_id" or "key_id"
 * string, built from the payload text and the id byte at offset 8, and resume the stored
 * continuation; unsolicited "report" frames go to the listener fields. File acknowledgements
 * update mapFile and fileSendNum, heartbeat frames stamp heartbeat_response_time, and the private
 * parsers also set shared flags in BaseConstant.
 */
package com.allavio.common

import android.os.Build
import android.util.Log
import com.blankj.utilcode.util.LogUtils
import com.allavio.common.config.BaseConstant
import com.allavio.common.data.BlackInkBoxInfo
import com.allavio.common.data.BlackTonerInfo
import com.allavio.common.data.ColorInkBoxInfo
import com.allavio.common.data.FileData
import com.allavio.common.data.FileSendData
import com.allavio.common.data.InkjetCalibration
import com.allavio.common.data.Phase
import com.allavio.common.data.PrinterStatus
import com.allavio.common.data.PrinterStatusError
import com.allavio.common.data.ProgressStatus
import com.allavio.common.data.Reason
import com.allavio.common.data.ResultData
import com.allavio.common.data.ShakeHandsInfo
import com.allavio.common.data.ShakeHandsStatus
import com.allavio.common.data.Type
import com.allavio.common.data.WiFiScanResult
import com.allavio.common.data.WorkStatus
import com.allavio.common.ext.logFile
import com.allavio.common.listener.LiveListener
import com.allavio.common.listener.PrintListener
import com.allavio.common.listener.PrinterStatusListener
import com.allavio.common.listener.ReportFileInfoListener
import com.allavio.common.listener.SendFileListener
import com.allavio.common.listener.UpgradeFirmwareListener
import com.allavio.common.listener.WiFiScanListener
import com.allavio.common.utils.ByteUtils
import com.allavio.common.utils.CrcUtils
import kotlinx.coroutines.CancellableContinuation
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingDeque

/**
 * 数据操作类
 */
open class DataDistribute {
    /**
     * Listener fields are plain nullable vars called through ?. below, so while one is null its
     * events are dropped, not queued; this one receives a PrinterStatus for every device_status
     * report.
     */
    var mPrinterStatusListener: PrinterStatusListener? = null
    /**
     * Receives one Phase per print_phase report, after setPrintStatus has updated
     * BaseConstant.enablePrint.
     */
    var mPrintListener: PrintListener? = null
    var mSendFileListener: SendFileListener? = null
    /**
     * Called for file_info reports with 0 as the first argument and the URL-decoded key/value map.
     */
    var mReportFileInfoListener: ReportFileInfoListener? = null
    /**
     * Receives one WiFiScanResult per wifi_scan report frame.
     */
    var mWiFiScanListener: WiFiScanListener? = null
    /**
     * Its quit() runs only when a stop_load_list report carries type:camera.
     */
    var mLiveListener:LiveListener? = null
    /**
     * Receives progress only from progress reports whose type is "ota".
     */
    var mUpgradeFirmwareListener: UpgradeFirmwareListener? = null
    @Volatile
    var isHeartbeatTimeout = false

    var isFileTimeout = false

    /**
     * Set to true after every five-byte file acknowledgement that is handled without an exception,
     * whether its status byte meant success or failure; this class never sets it back to false.
     */
    var isFileSucceed = false

    @Volatile
    var isSendData = false

    /**
     * Holds System.currentTimeMillis from the last non-empty heartbeat frame, and stays 0 until
     * the first one arrives.
     */
    @Volatile
    var heartbeat_response_time = 0L

    /**
     * Lowered by one for every success acknowledgement of a file packet, even when its key is not
     * in mapFile; this class never raises it.
     */
    @Volatile
    var fileSendNum = 0

    // 等待回复的请求，键为 "命令_包号"
    /**
     * A ConcurrentHashMap, like mapFile: the caller registers its requests on its own thread while
     * the parser reads them on another.
     */
    val map: MutableMap<String, CancellableContinuation<*>> = ConcurrentHashMap()
    /**
     * ConcurrentHashMap allows concurrent puts and removes without locks, but throws on null keys
     * or values.
     * This is keyed by the 4-byte value that opens each file acknowledgement. Entries are removed
     * on success and kept with fileSReturn false on failure.
     */
    val mapFile = ConcurrentHashMap<Int, FileSendData>()

    /**
     * 解析数据
     * @param queue LinkedBlockingDeque<Byte>
     */
    fun stateDistribute(queue: LinkedBlockingDeque<Byte>?) {
        // Any exception thrown while parsing (a short segment, a bad index, a non-numeric code, a
        // second resume) is caught at the bottom and only logged, so a caller waiting on that
        // frame is not resumed by it.
        try {
            // A null, empty or shorter-than-18 queue cannot hold a full head, so the call returns
            // without consuming anything; 18 is the head size used by every offset below.
            if (queue == null || queue.isEmpty() || queue.size < 18) return
            // Kotlin's Iterable.take(n) copies the first elements into a list without removing
            // them (the blocking take() has no argument), so the header can be checked while the
            // bytes stay in place.
            val headData = queue.take(6)
            if (headData[0] != BaseConstant.HED_FIX[0] || headData[1] != BaseConstant.HED_FIX[1] || headData[2] != BaseConstant.HED_FIX[2] ||
                headData[3] != BaseConstant.HED_FIX[3] || headData[4] != BaseConstant.HED_FIX[4] || headData[5] != BaseConstant.HED_FIX[5]
            ) {
                // On a header mismatch exactly one byte is dropped, so the stream resyncs one byte
                // per call until the six header bytes line up at the front.
                val one = queue.pollFirst()
                logFile("去除非法数据 ${ByteUtils.bytetohex(byteArrayOf(one))}")
                return
            }
            // Still a peek. Head layout as used below: bytes 0-5 header, 6 command, 8 id, 9-10
            // payload length, 13-16 CRC32 of the payload, 17 head checksum.
            val headFrameData = queue.take(18)
            // 头校验和
            val sum = headFrameData[17]
            // The head checksum is the sum of the first 17 head bytes, cut to a byte by toByte; a
            // mismatch drops only one byte, so a false header match in the data costs a single
            // byte rather than a whole frame.
            val sum2 = ByteUtils.sumByte(ByteUtils.byteMergerAll(queue.take(17))).toByte()
            if (sum != sum2) {
                val head = byteArrayOf(queue.pollFirst())
                logFile("头校验和错误 ${ByteUtils.bytetohex(head)}")
                return
            }

            // Read unsigned (0..255); it becomes the suffix of the map keys that tie this reply to
            // its request.
            val id = headFrameData[8].toInt() and 0xFF
            // 长度
            val dataLen = ByteUtils.bytes2ToInt_l(
                byteArrayOf(
                    headFrameData[9],
                    headFrameData[10]
                ), 0
            )

            // The head has only been peeked so far, so an incomplete payload leaves the queue
            // untouched: with dataLen 40 the call keeps returning until at least 58 bytes are
            // queued.
            if (queue.size < 18 + dataLen) return

            // From here the frame is committed; the head is removed, and any later failure loses
            // whatever has been consumed by then.
            repeat(18) {
                queue.pollFirst()
            }

            // data starts zero-filled and is used only for the CRC and the error log; the bytes
            // that are dispatched come from dataByte, polled below.
            val data = ByteArray(dataLen)
            // With the head gone, take(dataLen) peeks exactly the payload; a short first copy is
            // retried once, and if both are short no copy is made, data stays all zero and the CRC
            // check below decides.
            var array = ByteUtils.byteMergerAll(queue.take(dataLen))
            if (array.size >= dataLen) System.arraycopy(array, 0, data, 0, dataLen) else {
                array = ByteUtils.byteMergerAll(queue.take(dataLen))
                if (array.size >= dataLen) System.arraycopy(array, 0, data, 0, dataLen)
            }

            //  CRC循环冗余校验
            val arrayCrc = CrcUtils.crc32(data)
            // The CRC32 must equal head bytes 13-16 in the byte order CrcUtils.crc32 returns. On a
            // mismatch the head is already removed but the payload bytes stay queued, and later
            // calls discard them byte by byte unless they start with the header.
            if (arrayCrc[0] != headFrameData[13] || arrayCrc[1] != headFrameData[14] || arrayCrc[2] != headFrameData[15] || arrayCrc[3] != headFrameData[16]) {
                logFile(
                    "数据错误->CRC：${ByteUtils.bytetohex(arrayCrc)}\n" +
                            "headData:${ByteUtils.bytetohex(ByteUtils.byteMergerAll(headFrameData))} data:${
                                ByteUtils.bytetohex(array)
                            } len:$dataLen" +
                            " dataBytes:${ByteUtils.bytetohex(data)}"
                )
                return
            }
            // Only now are the payload bytes removed, so a frame is dispatched only once it has
            // been fully consumed.
            val dataByte = ByteArray(dataLen)
            for (i in 0 until dataLen) {
                dataByte[i] = queue.pollFirst()
            }

            // String(ByteArray) uses the platform default charset (UTF-8 on Android); the leading
            // text such as "do name\r\n" is what the branches below match on.
            val dataStr = String(dataByte)
            logFile("dataStr: id: $id $dataStr")
            // The command byte at head offset 6 is compared with the first byte of each command
            // constant; a byte matching none of them falls through, and the consumed frame is
            // dropped.
            when (headFrameData[6]) {
                // Generic replies are a text line naming the request, then a binary segment
                // holding the result code and value.
                BaseConstant.CMD_GENERIC_CHARACTERS[0] -> {        // 命令
                    // The segment is everything after the first CRLF: byte 1 result code, bytes
                    // 2-3 value length, value at the end. A 22-byte payload starting "do
                    // reset_printer\r\n" has CRLF at index 16, so its last 22 - 18 = 4 bytes are
                    // taken. The index is a character index into dataStr, so it equals the byte
                    // offset only while the text before the CRLF is single-byte.
                    val dataSegments = dataByte.takeLast(dataLen - (dataStr.indexOf("\r\n") + 2))   // 总json数据长度 - 响应命令的位置 + 回车长度
                    // Nothing after the CRLF means no result; the frame is dropped and no
                    // continuation resumes.
                    if (dataSegments.isEmpty()) return
                    // Shadows the frame's dataLen. Because takeLast reads the value from the end
                    // of the segment, any bytes between segment offset 4 and the value are
                    // skipped.
                    val dataLen = ByteUtils.bytes2ToInt_l(byteArrayOf(dataSegments[2], dataSegments[3]), 0)      // json 数据长度
                    val dataJson = dataSegments.takeLast(dataLen)   // 获取dataLen长度的json
                    val dataJsonT = ByteUtils.byteMergerAll(dataJson)
                    when {
                        // A "do" reply resumes its caller with the result code only, as an Int.
                        dataStr.startsWith("do") -> {
                            // The name runs from just after the first space up to the CRLF; text
                            // with no space starts it at index 0, and text with no CRLF throws
                            // here and is only logged.
                            val name = dataStr.substring(dataStr.indexOf(" ") + 1, dataStr.indexOf("\r\n"))
                            logFile("key: $name")
                            // The key is name + "_" + id, e.g. "reset_printer_5". The cast checks
                            // only the raw type, because generics are erased. A missing entry
                            // means no one is waiting and the reply is dropped; this method never
                            // removes entries from map.
                            val continuation = map[name + "_" + id] as? CancellableContinuation<Int?> ?: return
                            when (name) {
                                "reset_printer",     // 复位
                                "factory_default",   // 恢复默认
                                "file_delete",   // 删除文件
                                "filter_sync",       // 滤芯同步
                                "print_calib_pages", // 打印校准页
                                "print_ramping_pages",   // 打印线性化页
                                "inkjet_calib_update",   // 更新校准后的值到设备端
                                "restart_wifi",  // 重启wifi
                                "restart_eth",   // 重启以太网
                                "start_wifi_scan",   // 开始wifi扫描
                                "stop_wifi_scan",    // 结束wifi扫描
                                "start_load_list",
                                "stop_load_list",
                                "start_load_image",   // 开启主机端文件传输
                                "inkhead_clean",     // 喷头快速清洗
                                "inkhead_deep_clean",    // 喷头深度清洗
                                "print_local_image", // 打印设备端文件
                                "configguration_page",   // 打印配置页
                                "shutter",   // 手动启动停止墨盒连供
                                "thumbnail"   // 预览图片
                                -> {
                                    // Names not listed leave the continuation waiting. A second
                                    // reply for the same key resumes it again, which
                                    // kotlinx.coroutines rejects with IllegalStateException,
                                    // caught below.
                                    continuation.resumeWith(Result.success(dataSegments[1].toInt()))
                                }
                            }
                        }
                        // A "getval" reply resumes with ResultData of the code and a value parsed
                        // per name; most names return early on an empty value and leave the caller
                        // waiting.
                        dataStr.startsWith("getval") -> {
                            val name = dataStr.substring(dataStr.indexOf(" ") + 1, dataStr.indexOf("\r\n"))
                            logFile("key: $name")
                            val continuation =
                                map[name + "_" + id] as? CancellableContinuation<ResultData<*>?> ?: return
                            when (name) {
                                "printer_version",
                                "icc_identity",
                                "printer_second_version"
                                -> {
                                    // An empty value drops the reply, so for these names the
                                    // caller is not resumed even when the code is an error; a
                                    // non-zero code resumes with an empty string.
                                    if (dataJsonT.isEmpty()) return
                                    val code = dataSegments[1].toInt()
                                    continuation.resumeWith(
                                        Result.success(ResultData(code,
                                            if (code == 0) String(dataJsonT) else ""))
                                    )
                                }
                                "paper_identity",
                                "default_icc_identity",  // 默认颜色档案
                                -> {
                                    // 无数据时同样回复空字符串
                                    val code = dataSegments[1].toInt()
                                    // Unlike the group above, an empty value still resumes here,
                                    // with "" as the value.
                                    continuation.resumeWith(
                                        Result.success(ResultData(code,
                                            if (code == 0) String(dataJsonT) else ""))
                                    )
                                }
                                "bat_ratio" -> {
                                    if (dataJsonT.isEmpty()) return
                                    Log.d("TAG", "data: ${ByteUtils.bytetohex(dataJsonT)}")
                                    val code = dataSegments[1].toInt()
                                    // Only the first value byte is used, printed as a signed
                                    // Kotlin Byte: 0x32 gives "50", while a byte of 0x80 or more
                                    // prints as a negative number.
                                    continuation.resumeWith(
                                        Result.success(ResultData(code,
                                            if (code == 0) dataJsonT[0].toString() else ""))
                                    )
                                }
                                "device_status" -> {
                                    //获取打印机状态数据
                                    if (dataJsonT.isEmpty()) return
                                    // printerStatus also updates BaseConstant.isPrintPause, so
                                    // polling the status has the same side effect as receiving a
                                    // status report.
                                    val code = dataSegments[1].toInt()
                                    val printerStatus = printerStatus(dataJsonT)
                                    logFile("code:$code,printStatus:$printerStatus")
                                    continuation.resumeWith(
                                        Result.success(ResultData(code, printerStatus))
                                    )
                                }
                                "inkjet_calib" -> {
                                    // 喷头校准数据
                                    if (dataJsonT.isEmpty()) return
                                    val code = dataSegments[1].toInt()
                                    val mapResult = mutableMapOf<String, String>()
                                    // Value format shared by the text replies below: pairs
                                    // separated by ";", key and value split on ":", value
                                    // URL-decoded (so "+" becomes a space). A pair with no colon
                                    // or with more than one, such as "A:1:2", is skipped, so a
                                    // literal colon in a value must arrive percent-encoded.
                                    String(dataJsonT).split(";").forEach {
                                        val strings = it.split(":")
                                        if (strings.isNotEmpty() && strings.size == 2)
                                            mapResult[strings[0]] = URLDecoder.decode(strings[1], "UTF-8")
                                    }
                                    // Keys A to F map in order onto InkjetCalibration; any key
                                    // missing from the reply becomes null.
                                    continuation.resumeWith(
                                        Result.success(
                                            ResultData(
                                                code,
                                                InkjetCalibration(
                                                    mapResult["A"],
                                                    mapResult["B"],
                                                    mapResult["C"],
                                                    mapResult["D"],
                                                    mapResult["E"],
                                                    mapResult["F"]
                                                )
                                            )
                                        )
                                    )
                                }
                                "black_inkbox_info"     // 黑色墨盒寄存器
                                -> {
                                    // Parsed with the same ";"/":" rule as inkjet_calib; each
                                    // absent key reaches the constructor as null.
                                    if (dataJsonT.isEmpty()) return
                                    val code = dataSegments[1].toInt()
                                    val mapResult = mutableMapOf<String, String>()
                                    String(dataJsonT).split(";").forEach {
                                        val strings = it.split(":")
                                        if (strings.isNotEmpty() && strings.size == 2)
                                            mapResult[strings[0]] = URLDecoder.decode(strings[1], "UTF-8")
                                    }
                                    continuation.resumeWith(
                                        Result.success(
                                            ResultData(
                                                code,
                                                BlackInkBoxInfo(
                                                    mapResult["status"],
                                                    mapResult["uid"],
                                                    mapResult["desp"],
                                                    mapResult["type"],
                                                    mapResult["max_cap"],
                                                    mapResult["surplus"], // 剩余容量
                                                    mapResult["unit"],
                                                    mapResult["max_mileage"],
                                                    mapResult["surplus_mileage"],
                                                    mapResult["mileage_unit"]   // 里程单位
                                                )
                                            )
                                        )
                                    )
                                }
                                "black_toner_info"       // 黑色墨粉盒寄存器
                                -> {
                                    // Same parse and the same ten keys as black_inkbox_info,
                                    // placed into BlackTonerInfo instead.
                                    if (dataJsonT.isEmpty()) return
                                    val code = dataSegments[1].toInt()
                                    val mapResult = mutableMapOf<String, String>()
                                    String(dataJsonT).split(";").forEach {
                                        val strings = it.split(":")
                                        if (strings.isNotEmpty() && strings.size == 2)
                                            mapResult[strings[0]] = URLDecoder.decode(strings[1], "UTF-8")
                                    }
                                    continuation.resumeWith(
                                        Result.success(
                                            ResultData(
                                                code,
                                                BlackTonerInfo(
                                                    mapResult["status"],
                                                    mapResult["uid"],
                                                    mapResult["desp"],
                                                    mapResult["type"],
                                                    mapResult["max_cap"],
                                                    mapResult["surplus"], // 剩余容量
                                                    mapResult["unit"],
                                                    mapResult["max_mileage"],
                                                    mapResult["surplus_mileage"],
                                                    mapResult["mileage_unit"]   // 里程单位
                                                )
                                            )
                                        )
                                    )
                                }
                                "color_inkbox_info" -> {
                                    // Capacity and remaining amount come as three separate keys
                                    // each, suffixed _c, _m and _y; any absent one is null.
                                    if (dataJsonT.isEmpty()) return
                                    val code = dataSegments[1].toInt()
                                    val mapResult = mutableMapOf<String, String>()
                                    String(dataJsonT).split(";").forEach {
                                        val strings = it.split(":")
                                        if (strings.isNotEmpty() && strings.size == 2)
                                            mapResult[strings[0]] = URLDecoder.decode(strings[1], "UTF-8")
                                    }
                                    continuation.resumeWith(
                                        Result.success(
                                            ResultData(
                                                code,
                                                ColorInkBoxInfo(
                                                    mapResult["status"],
                                                    mapResult["uid"],
                                                    mapResult["desp"],
                                                    mapResult["type"],
                                                    mapResult["max_cap_c"],
                                                    mapResult["max_cap_m"],
                                                    mapResult["max_cap_y"],
                                                    mapResult["surplus_c"],
                                                    mapResult["surplus_m"],
                                                    mapResult["surplus_y"],
                                                    mapResult["unit"],
                                                    mapResult["max_mileage"],
                                                    mapResult["surplus_mileage"],
                                                    mapResult["mileage_unit"]   // 里程单位
                                                )
                                            )
                                        )
                                    )
                                }
                                "file_ctx"   // 查询文件系统信息
                                -> {
                                    // Needs more than 8 bytes: two ints read by bytesToInt at
                                    // offsets 0 and 4, then every byte from offset 8 on as the
                                    // third field; 8 bytes or fewer drops the reply.
                                    if (dataJsonT.size <= 8) return
                                    val code = dataSegments[1].toInt()
                                    val fileData = FileData(
                                        ByteUtils.bytesToInt(dataJsonT, 0),
                                        ByteUtils.bytesToInt(dataJsonT, 4),
                                        ByteUtils.byteMergerAll(dataJsonT.drop(8))
                                    )
                                    continuation.resumeWith(
                                        Result.success(ResultData(code, fileData))
                                    )
                                }
                                "pack_length" -> {
                                    // 查询数据传输包长度
                                    if (dataJsonT.size < 4) return
                                    val code = dataSegments[1].toInt()
                                    // The length is read only on code 0 and capped at 0xFFFF, so a
                                    // reported 70000 becomes 65535; a non-zero code gives 0.
                                    var packageLen = if (code == 0) ByteUtils.bytesToInt(dataJsonT, 0) else 0
                                    if (packageLen > 0xFFFF) {
                                        packageLen = 0xFFFF
                                    }
                                    continuation.resumeWith(
                                        Result.success(ResultData(code, packageLen))
                                    )
                                }
                                "bt_name" -> {
                                    if (dataJsonT.isEmpty()) return
                                    val code = dataSegments[1].toInt()
                                    continuation.resumeWith(
                                        Result.success(
                                            ResultData(
                                                code,
                                                if (code == 0) ByteUtils.bytesToString(dataJsonT) else ""
                                            )
                                        )
                                    )
                                }
                                "eth_config"    // 以太网配置
                                -> {
                                    if (dataJsonT.isEmpty()) return
                                    val code = dataSegments[1].toInt()
                                    // The decoded map itself is returned rather than a typed
                                    // object, so the caller reads the keys; a value with no valid
                                    // pair still succeeds with an empty map.
                                    val data = String(dataJsonT)
                                    LogUtils.d("eth config:$data")
                                    val mapResult = mutableMapOf<String, String>()
                                    data.split(";").forEach {
                                        val strings = it.split(":")
                                        if (strings.isNotEmpty() && strings.size == 2)
                                            mapResult[strings[0]] = URLDecoder.decode(strings[1], "UTF-8")
                                    }
                                    continuation.resumeWith(
                                        Result.success(
                                            ResultData(code, mapResult)
                                        )
                                    )
                                }
                                "wifi_config"    // 无线配置
                                -> {
                                    if (dataJsonT.isEmpty()) return
                                    val code = dataSegments[1].toInt()
                                    val data = String(dataJsonT)
                                    LogUtils.d("wifi config:$data")
                                    val mapResult = mutableMapOf<String, String>()
                                    data.split(";").forEach {
                                        val strings = it.split(":")
                                        if (strings.isNotEmpty() && strings.size == 2)
                                            mapResult[strings[0]] = URLDecoder.decode(strings[1], "UTF-8")
                                    }
                                    continuation.resumeWith(
                                        Result.success(
                                            ResultData(code, mapResult)
                                        )
                                    )
                                }
                                "eth_status",    // 以太网状态
                                "wifi_status"    // 无线状态
                                -> {
                                    // Both status names share one parse and return the raw decoded
                                    // map.
                                    if (dataJsonT.isEmpty()) return
                                    val code = dataSegments[1].toInt()
                                    val mapResult = mutableMapOf<String, String>()
                                    String(dataJsonT).split(";").forEach {
                                        val strings = it.split(":")
                                        if (strings.isNotEmpty() && strings.size == 2)
                                            mapResult[strings[0]] = URLDecoder.decode(strings[1], "UTF-8")
                                    }
                                    continuation.resumeWith(
                                        Result.success(
                                            ResultData(code, mapResult)
                                        )
                                    )
                                }
                                "thumbnail" -> {
                                    // "thumbnail" also appears among the "do" names; the "getval"
                                    // prefix sets this reply apart, and it returns the parsed map
                                    // instead of just a code.
                                    if (dataJsonT.isEmpty()) return
                                    val code = dataSegments[1].toInt()
                                    val data = String(dataJsonT)
                                    Log.d("TAG", "dataStr: $data")
                                    val mapResult = mutableMapOf<String, String>()
                                    data.split(";").forEach {
                                        val strings = it.split(":")
                                        if (strings.isNotEmpty() && strings.size == 2)
                                            mapResult[strings[0]] = URLDecoder.decode(strings[1], "UTF-8")
                                    }
                                    continuation.resumeWith(
                                        Result.success(
                                            ResultData(code, mapResult)
                                        )
                                    )
                                }
                            }
                        }
                        // Same key scheme as "do", and the reply carries only a code; names
                        // outside this list, which differs from the "do" list, leave the caller
                        // waiting.
                        dataStr.startsWith("setval") -> {
                            val name =
                                dataStr.substring(dataStr.indexOf(" ") + 1, dataStr.indexOf("\r\n"))
                            val continuation = map[name + "_" + id] as? CancellableContinuation<Int?> ?: return
                            when (name) {
                                "task_info",     // 任务信息
                                "file_info",     // 文件信息
                                "default_icc_identity",  // 默认颜色档案
                                "inkjet_calib",  // 喷头校准
                                "task_end",       // 任务结束
                                "eth_config",    // 以太网配置
                                "wifi_config"    // 无线配置
                                -> {
                                    continuation.resumeWith(Result.success(dataSegments[1].toInt()))
                                }
                            }
                        }
                        dataStr.startsWith("setkey") -> {
                            // Here the key is numeric (value bytes 1-2 read by bytes2ToInt_l), so
                            // the map key is that number + "_" + id, and the request must have
                            // been registered under the number, not a name.
                            val key = ByteUtils.bytes2ToInt_l(dataJsonT, 1)   //key
                            val continuation = map[key.toString() + "_" + id] as? CancellableContinuation<Int?> ?: return
                            when (key) {
                                BaseConstant.ValKeyInt.SPEED,
                                BaseConstant.ValKeyInt.DENSITY,
                                BaseConstant.ValKeyInt.PRINTER_WIDTH,
                                BaseConstant.ValKeyInt.SUSPEND_TIME
                                -> {
                                    continuation.resumeWith(
                                        Result.success(
                                            dataSegments[1].toInt()
                                        )
                                    )
                                }
                            }
                        }
                        // Value layout: bytes 1-2 key number, byte 3 value length read unsigned
                        // (0..255), value taken from the end; with byte 3 equal to 2, data is the
                        // last two bytes.
                        dataStr.startsWith("getkey") -> {
                            val key = ByteUtils.bytes2ToInt_l(dataJsonT, 1)   //key
                            Log.d("TAG", "data: ${ByteUtils.bytetohex(dataJsonT)}")
                            val valLen = 0xFF and dataJsonT[3].toInt()
                            // takeLast with a count larger than the array returns the whole array
                            // rather than failing.
                            val data = ByteUtils.byteMergerAll(dataJsonT.takeLast(valLen))
                            logFile("key: $key ")
                            val continuation = map[key.toString() + "_" + id] as? CancellableContinuation<ResultData<*>?> ?: return
                            when (key) {
                                // Decoded with String(...), while the name keys below use
                                // ByteUtils.bytesToString.
                                BaseConstant.ValKeyInt.POWER_VOLTAGE -> {
                                    val code = dataSegments[1].toInt()
                                    continuation.resumeWith(
                                        Result.success(ResultData(code, if (code == 0) String(data) else ""))
                                    )
                                }
                                BaseConstant.ValKeyInt.SERIAL_NO -> {
                                    val code = dataSegments[1].toInt()
                                    continuation.resumeWith(
                                        Result.success(ResultData(code, if (code == 0) ByteUtils.bytesToString(data) else ""))
                                    )
                                }
                                BaseConstant.ValKeyInt.PRINTER_NAME,
                                BaseConstant.ValKeyInt.PRINTER_MODEL,
                                BaseConstant.ValKeyInt.BT_NAME
                                -> {
                                    val code = dataSegments[1].toInt()
                                    continuation.resumeWith(
                                        Result.success(ResultData(code, if (code == 0) ByteUtils.bytesToString(data) else ""))
                                    )
                                }
                                BaseConstant.ValKeyInt.SPEED -> {
                                    val code = dataSegments[1].toInt()
                                    continuation.resumeWith(
                                        Result.success(
                                            ResultData(code, if (code == 0) ByteUtils.bytes2ToInt_l(data, 0) else 0)
                                        )
                                    )
                                }
                                // Only the first byte is used, unsigned (0..255); an empty value
                                // with code 0 throws ArrayIndexOutOfBoundsException, caught below,
                                // and the caller stays waiting.
                                BaseConstant.ValKeyInt.DENSITY -> {
                                    val code = dataSegments[1].toInt()
                                    continuation.resumeWith(
                                        Result.success(
                                            ResultData(code, if (code == 0) data[0].toInt() and 0xFF else 0)
                                        )
                                    )
                                }
                                // These three read an int at offset 0 with bytesToInt, while SPEED
                                // uses the two-byte reader.
                                BaseConstant.ValKeyInt.PRINTER_WIDTH,
                                BaseConstant.ValKeyInt.SUSPEND_TIME,
                                BaseConstant.ValKeyInt.POWER_OFF_TIME
                                -> {
                                    val code = dataSegments[1].toInt()
                                    continuation.resumeWith(
                                        Result.success(ResultData(code,
                                            if (code == 0) ByteUtils.bytesToInt(data, 0) else 0)
                                        )
                                    )
                                }
                            }
                        }
                        // Reports are unsolicited: map is not consulted, and the result goes to
                        // the matching listener, or nowhere if it is null.
                        dataStr.startsWith("report") -> {
                            val key = dataStr.substring(dataStr.indexOf(" ") + 1, dataStr.indexOf("\r\n"))
                            logFile("key: $key")
                            when (key) {
                                "device_status" -> {
                                    if (dataJsonT.isNotEmpty()) {
                                        // printerStatus runs before the listener's null check, so
                                        // isPrintPause updates even when no listener is set.
                                        val printStatus = printerStatus(dataJsonT)
                                        mPrinterStatusListener?.onStatus(printStatus)
                                    }
                                }
                                "progress" -> { //打印进度
                                    if (dataJsonT.isEmpty()) return
                                    setProgressStatus(dataJsonT)
                                }
                                "print_phase" -> { //打印状态
                                    if (dataJsonT.isEmpty()) return
                                    setPrintStatus(dataJsonT)
                                }
                                "stop_load_list" -> { //停止加载列表循环
                                    // Values here are not URL-decoded, unlike the other reports;
                                    // only type:camera triggers quit(), and any other type is
                                    // ignored.
                                    if (dataJsonT.isEmpty()) return
                                    val mapResult = mutableMapOf<String, String>()
                                    val split1 = String(dataJsonT).split(";")
                                    for (item in split1) {
                                        val split = item.split(":")
                                        if (split.isEmpty() || split.size != 2) continue
                                        mapResult[split[0]] = split[1]
                                    }
                                    if (mapResult.isEmpty()) return
                                    if (mapResult["type"] == "camera")
                                        mLiveListener?.quit()
                                }
                                "file_info" -> {      // 可以获取文件信息
                                    if (dataJsonT.isEmpty()) return
                                    val mapResult = mutableMapOf<String, String>()
                                    String(dataJsonT).split(";").forEach {
                                        val strings = it.split(":")
                                        if (strings.isNotEmpty() && strings.size == 2)
                                            mapResult[strings[0]] = URLDecoder.decode(strings[1], "UTF-8")
                                    }
                                    mReportFileInfoListener?.getFileInfo(0, mapResult)
                                }
                                "wifi_scan" -> {
                                    if (dataJsonT.isEmpty()) return
                                    // One zero byte is appended before ByteUtils.bytesToString
                                    // converts the value.
                                    val data = ByteUtils.bytesToString(dataJsonT + byteArrayOf(0))
                                    val wiFiScan = mutableMapOf<String, String>()
                                    data.split(";").forEach {
                                        val strings = it.split(":")
                                        if (strings.isNotEmpty() && strings.size == 2)
                                            wiFiScan[strings[0]] = URLDecoder.decode(strings[1], "UTF-8")
                                    }
                                    // Any of the four keys missing from the report reaches
                                    // WiFiScanResult as null.
                                    mWiFiScanListener?.onResult(
                                        WiFiScanResult(
                                            wiFiScan["ap_num"],
                                            wiFiScan["ssid"],
                                            wiFiScan["encr"],
                                            wiFiScan["rssi"]
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
                BaseConstant.CMD_PRINT[0] -> {

                }
                // A file acknowledgement is exactly five bytes: a four-byte key read by
                // bytesToInt, then a status byte where 0 means success; any other length is
                // dropped after logging.
                BaseConstant.CMD_FILE[0] -> {
                    logFile("file data: ${ByteUtils.bytetohex(dataByte)}")
                    if (dataByte.size != 5) return
                    val key = ByteUtils.bytesToInt(dataByte, 0)
                    logFile("file read key: $key")
                    val state = dataByte[4] == 0.toByte()
                    // On success the packet leaves mapFile and fileSendNum drops by one; removing
                    // an absent key does nothing, but the count still falls.
                    if (state) {
                        mapFile.remove(key)
                        fileSendNum --
                    } else {
                        // On failure the entry is kept with fileSReturn false.
                        // ConcurrentHashMap.compute needs API 24 (VERSION_CODES.N), so older
                        // versions read and then put. In the compute path an unknown key passes
                        // null into value!!, which throws and is caught below, so isFileSucceed is
                        // not set; the older path simply skips unknown keys.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            mapFile.compute(key) { _, value ->
                                val fileSendData = value!!.copy(fileSReturn = false)
                                return@compute fileSendData
                            }
                        } else {
                            mapFile[key]?.let {
                                val fileSendData = FileSendData(key, it.time, false, it.data, it.retries)
                                mapFile[key] = fileSendData
                            }
                        }
                    }
                    isFileSucceed = true
                    logFile("fileSendNum:$fileSendNum,mapFile.size:${mapFile.size}")
                }
                // The handshake payload has no text line: code at byte 1, value length at bytes
                // 2-3, value at the end, as in the generic segment.
                BaseConstant.CMD_SHAKE_HANDS[0] -> {   // 握手
                    val dataLen = ByteUtils.bytes2ToInt_l(byteArrayOf(dataByte[2], dataByte[3]), 0)      // json 数据长度
                    val dataJson = dataByte.takeLast(dataLen)   // 获取dataLen长度的json
                    val dataJsonT = ByteUtils.byteMergerAll(dataJson)
                    // The key is the SHAKE_HANDS constant + "_" + id; the lookup comes before the
                    // empty check, so a reply no one waits for is dropped before its value is
                    // looked at.
                    val key = BaseConstant.SHAKE_HANDS + "_" + id
                    val continuation = map[key] as? CancellableContinuation<ResultData<*>?> ?: return
                    if (dataJsonT.isEmpty()) return
                    val code = dataByte[1].toInt()

                    val itemSplitCommand = String(dataJsonT)
                    var handsID = ""
                    var shakeHandsStatus: ShakeHandsStatus? = null
                    val split1 = itemSplitCommand.split(";")
                    for (item in split1) {
                        val split = item.split(":")
                        if (split.isEmpty() || split.size != 2) continue
                        if (split[0] == "id")
                            handsID = URLDecoder.decode(split[1], "UTF-8")
                        if (split[0] == "status") {
                            val s = URLDecoder.decode(split[1], "UTF-8")
                            // The status is a numeric prefix of five characters followed by text:
                            // "00000ok" gives code 0 and message "ok"; if those five characters do
                            // not parse as an Int, the exception is caught below and the handshake
                            // caller is not resumed.
                            shakeHandsStatus = ShakeHandsStatus(s.take(5).toInt(), s.drop(5))
                        }
                        if (split[0] == "compress_type") {
                            val s = URLDecoder.decode(split[1], "UTF-8")
                            // Any value containing "1" switches BaseConstant.compressType to 1,
                            // and nothing here sets it back.
                            if (s.contains("1")) {
                                BaseConstant.compressType = 1
                            }
                        }
                    }
                    // Missing keys leave handsID empty and the status null; the result is still
                    // delivered.
                    val shakeHandsInfo = ShakeHandsInfo(handsID, shakeHandsStatus)
                    val result = ResultData(code, shakeHandsInfo)
                    continuation.resumeWith(Result.success(result))
                }
                BaseConstant.CMD_HEARTBEAT[0] -> {
                    // 检测到心跳包
                    if (dataByte.isEmpty()) return
                    // An empty heartbeat payload leaves the previous time in place.
                    heartbeat_response_time = System.currentTimeMillis()
                    LogUtils.d("心跳回复")
                }
            }
        } catch (e: Exception) {
            // Only the message is logged; the frame's bytes may already be consumed, so a failed
            // frame is never parsed again.
            logFile("Exception: ${e.message}")
        }
    }

    /**
     * 解析进度状态，固件升级时回调升级进度
     */
    private fun setProgressStatus(data: ByteArray) {

        // Same ";"/":" pair format as the replies; only status is URL-decoded, while type and
        // progress are used as they arrive.
        val dataStr = String(data)

        val stringList = dataStr.split(";")

        var type = ""

        var statusStr: String? = null
        var progressStatus: ProgressStatus? = null
        // progress stays 0 and progressStatus null when their keys are absent.
        var progress = 0
        stringList.forEach { str ->
            val strings = str.split(":")
            if (strings.isNotEmpty() && strings.size == 2) {
                if(strings[0] == "type") {
                    type = strings[1]
                }

                if(strings[0] == "status") {
                    statusStr = URLDecoder.decode(strings[1], "UTF-8")
                    statusStr?.let {
                        // The first five characters give the numeric status and the rest the
                        // message; a non-numeric prefix throws, and the exception reaches
                        // stateDistribute's catch with no callback made.
                        val status = it.take(5).toInt()
                        val msg = it.drop(5)
                        progressStatus = ProgressStatus(status, msg)
                    }
                }

                if(strings[0] == "progress") {
                    // toInt throws on a non-numeric value, which again ends in stateDistribute's
                    // catch.
                    progress = strings[1].toInt()
                }
            }
        }

        // Only type "ota" reaches a listener; progress reports of any other type are parsed and
        // then dropped.
        if(type == "ota") {
            mUpgradeFirmwareListener?.onUpgradeProgress(progressStatus, progress)
        }
    }

    /**
     * 解析打印状态，部分状态码下禁止继续打印
     */
    private fun setPrintStatus(data: ByteArray) {
        val dataStr = String(data)

        val stringList = dataStr.split(";")

        // Fields absent from the report keep these defaults: empty id, null type, zero counters
        // and no reasons.
        var taskID = ""
        val reasonList = mutableListOf<Reason>()

        var type: Type? = null
        var typeStr = ""

        var numIndex = 0
        var numTotal = 0
        var copyIndex = 0
        var copyTotal = 0

        stringList.forEach { str ->
            val strings = str.split(":")
            if (strings.isNotEmpty() && strings.size == 2) {
                if(strings[0] == "id") {
                    taskID = strings[1]
                }

                if(strings[0] == "type") {
                    // Same five-character numeric prefix plus message as the other status fields;
                    // a non-numeric prefix throws to stateDistribute's catch.
                    typeStr = URLDecoder.decode(strings[1], "UTF-8")
                    typeStr.let {
                        val status = it.take(5).toInt()
                        val msg = it.drop(5)
                        type = Type(status, msg)
                    }
                }

                if(strings[0] == "err") {
                    // The err value is split on "," before each part is URL-decoded, so an encoded
                    // comma stays inside one reason; parts shorter than five characters after
                    // decoding are skipped.
                    val reason = strings[1].split(",")
                    if(reason.isNotEmpty()) {

                        reason.forEach {
                            val reasonEncode = URLDecoder.decode(it, "UTF-8")
                            if(reasonEncode.length >= 5) {
                                val reasonStr = reasonEncode.substring(0, 5).toInt()
                                val msg = reasonEncode.substring(5, reasonEncode.length)
                                reasonList.add(Reason(reasonStr, msg))
                            }
                        }

                    }
                }

                if(strings[0] == "num_index") {
                    // Each counter is parsed with toInt, so a non-numeric value aborts the whole
                    // report.
                    numIndex = strings[1].toInt()
                }

                if(strings[0] == "num_total") {
                    numTotal = strings[1].toInt()
                }

                if(strings[0] == "copy_index") {
                    copyIndex = strings[1].toInt()
                }

                if(strings[0] == "copy_total") {
                    copyTotal = strings[1].toInt()
                }

            }
        }
        logFile("打印状态" + type?.code)
        // These four type codes turn off BaseConstant.enablePrint; no code turns it back on here,
        // and any other code, or a null type, leaves it unchanged.
        when(type?.code) {
            1003 -> {
                BaseConstant.enablePrint.set(false)
            }
            1010 -> {
                BaseConstant.enablePrint.set(false)
            }
            1011 -> {
                BaseConstant.enablePrint.set(false)
            }
            1012 -> {
                BaseConstant.enablePrint.set(false)
            }
        }
        // The listener is called for every print_phase report, even one without a type, and always
        // after the flag update above.
        mPrintListener?.onPrintStatus(Phase(taskID, type, reasonList, numIndex, numTotal, copyIndex, copyTotal))

    }

    /**
     * 解析打印机状态，并同步打印暂停标志
     */
    private fun printerStatus(data: ByteArray): PrinterStatus {
        val dataStr = String(data)

        val stringList = dataStr.split(";")

        var workStatus: WorkStatus? = null
        var workStatusStr: String = ""
        val errorList = mutableListOf<PrinterStatusError>()

        stringList.forEach { str ->
            val strings = str.split(":")

            if (strings.isNotEmpty() && strings.size == 2) {

                // work_status uses the same five-character numeric prefix plus message.
                if (strings[0] == "work_status") {
                    workStatusStr = URLDecoder.decode(strings[1], "UTF-8")
                    workStatusStr.let {
                        val status = it.take(5).toInt()
                        val msg = it.drop(5)
                        workStatus = WorkStatus(status, msg)
                    }
                }

                // Parsed exactly like err in setPrintStatus: split on "," first, then decode, and
                // skip parts shorter than five characters.
                if (strings[0] == "err") {
                    val errList = strings[1].split(",")
                    if (errList.isNotEmpty()) {

                        errList.forEach {
                            val errEncode = URLDecoder.decode(it, "UTF-8")
                            if (errEncode.length >= 5) {
                                val reasonStr = errEncode.substring(0, 5).toInt()
                                val msg = errEncode.substring(5, errEncode.length)
                                errorList.add(PrinterStatusError(reasonStr, msg))
                            }
                        }

                    }
                }

            }
        }

        logFile("isPrintPause hashCode:${BaseConstant.isPrintPause} ${BaseConstant.isPrintPause.hashCode()}")

        workStatus?.let {
            logFile("打印机状态:${it}")
            // Code 8 sets the pause flag and code 1 clears it; any other code, or a missing
            // work_status, leaves it unchanged. Both the getval and the report device_status paths
            // reach this.
            if (it.code == 8) {
                BaseConstant.isPrintPause.set(true)
            }
            if (it.code == 1) {
                BaseConstant.isPrintPause.set(false)
            }
        }

        logFile("isPrintPause:${BaseConstant.isPrintPause.get()} ${BaseConstant.isPrintPause.hashCode()}")

        // errorList is empty, not null, when no err key arrives.
        return PrinterStatus(workStatus, errorList)

    }

    /**
     * 开始心跳
     */
    fun startHeartbeat() {
        // The log line appears only when the flag was set, so repeated calls are silent.
        if (isSendData) {
            isSendData = false
            LogUtils.d("开启心跳")
        }
    }

}
