/*
 * Drives DataDistribute's byte-stream parser with frames built by BaseProtocolUtils, and checks
 * where each decoded reply or report lands. A request is a suspended coroutine whose continuation
 * sits in dd.map under a key made of the command or key name plus the pack number, as
 * "reset_printer_7". The parser resumes that continuation when a matching reply arrives. Reports
 * carry no key and go to the listener fields instead, and some replies and reports also change
 * shared flags in BaseConstant. Those flags and compressType are global, so each test that reads
 * them first sets them to a known value.
 */
package com.allavio.common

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
import com.allavio.common.listener.LiveListener
import com.allavio.common.listener.PrintListener
import com.allavio.common.listener.PrinterStatusListener
import com.allavio.common.listener.ReportFileInfoListener
import com.allavio.common.listener.UpgradeFirmwareListener
import com.allavio.common.listener.WiFiScanListener
import com.allavio.common.utils.BaseProtocolUtils
import com.allavio.common.utils.ByteUtils
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.LinkedBlockingDeque

@RunWith(RobolectricTestRunner::class)
class DataDistributeTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets a fresh parser and
     * nothing in dd.map, dd.mapFile or the listeners carries over between tests.
     */
    private val dd = DataDistribute()
    /**
     * Every listener in reportsReachTheirListeners appends here, so the list shows both which
     * callbacks ran and in what order.
     */
    private val events = mutableListOf<Any?>()

    /** The printer's reply to a text command: the text line, then type, code, body length, body. */
    private fun reply(line: String, body: ByteArray, code: Int = 0, pack: Int = 7) = BaseProtocolUtils.getCmdByteArray(
        packBytes = byteArrayOf(pack.toByte()),
        data = "$line\r\n".toByteArray() + byteArrayOf(0, code.toByte()) + ByteUtils.intToBytes2_l(body.size) + body
    )

    /**
     * The same reply with a text body, the form that key:value replies use.
     */
    private fun reply(line: String, body: String, code: Int = 0, pack: Int = 7) = reply(line, body.toByteArray(), code, pack)

    /**
     * Puts the bytes of all frames into one deque in order, as they would arrive on the link, so
     * one test can hand the parser several frames, noise or a partial frame at once.
     */
    private fun queue(vararg frames: ByteArray) = LinkedBlockingDeque<Byte>().apply { frames.forEach { f -> f.forEach { add(it) } } }

    /** Feeds the queue to the parser while bytes remain and the parser takes some. */
    private fun feed(queue: LinkedBlockingDeque<Byte>) {
        // One stateDistribute call need not consume everything, so it is called again until the
        // deque is empty. The size check ends the loop when a call consumes nothing, as happens
        // for a frame whose last bytes are missing; without it the loop would never end.
        do {
            val size = queue.size
            dd.stateDistribute(queue)
        } while (queue.isNotEmpty() && queue.size != size)
    }

    /**
     * Registers a request under each key as a caller does, feeds the queue, and gives each result,
     * or WAITING for a request that is still waiting.
     */
    private fun answers(keys: List<String>, queue: LinkedBlockingDeque<Byte>, feeder: (LinkedBlockingDeque<Byte>) -> Unit = ::feed) = runBlocking {
        // UNDISPATCHED runs each coroutine at once on this thread up to its suspension, so its
        // continuation is already in dd.map before feeder runs; a reply fed earlier would find no
        // waiter.
        val pending = keys.map { key -> async(start = CoroutineStart.UNDISPATCHED) { suspendCancellableCoroutine<Any?> { dd.map[key] = it } } }
        feeder(queue)
        // A resumed continuation only runs when runBlocking's event loop gets a turn, so yield
        // lets it finish and makes isCompleted true for each request that the feed answered.
        yield()
        // Unanswered requests are cancelled because runBlocking waits for all its children and
        // would otherwise never return.
        pending.map { if (it.isCompleted) it.await() else WAITING.also { _ -> it.cancel() } }
    }

    /**
     * T is erased, so the cast checks nothing here, and a wrong type fails only where the value is
     * used.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> ask(key: String, vararg frames: ByteArray) = answers(listOf(key), queue(*frames)).single() as T

    /**
     * True when the frames left the request under key unanswered.
     */
    private fun waits(key: String, vararg frames: ByteArray) = ask<Any?>(key, *frames) == WAITING

    @Test
    fun repliesResumeTheirRequestWithTheCode() {
        // A do reply resumes its request with the bare code byte as an Int, here 3, not with a
        // ResultData.
        assertEquals(3, ask<Int>("reset_printer_7", reply("do reset_printer", "", code = 3)))
        // The key carries the pack number, so a setval reply sent with pack 9 answers
        // "task_end_9".
        assertEquals(0, ask<Int>("task_end_9", reply("setval task_end", "", pack = 9)))
        // For setkey the key comes from the body, not from the text line: this body names key 202,
        // so the reply resumes "202_7" with its code 2.
        val setKey = BaseProtocolUtils.getSetKeyDataByteArray(key = ByteUtils.intToBytes2_l(202), value = byteArrayOf(5))
        assertEquals(2, ask<Int>("202_7", reply("setkey", setKey, code = 2)))
    }

    @Test
    fun getvalRepliesAreParsed() {
        // getval replies resume with ResultData(code, value), and a plain text value passes
        // through unchanged.
        assertEquals(ResultData(0, "V1.2"), ask<ResultData<*>>("printer_version_7", reply("getval printer_version", "V1.2")))
        // With a non-zero code the value comes back as an empty string, even though the body holds
        // "P1".
        assertEquals(ResultData(5, ""), ask<ResultData<*>>("paper_identity_7", reply("getval paper_identity", "P1", code = 5)))
        // The body is key:value pairs separated by ';', with URL-decoded values, so "2+x%3A"
        // becomes "2 x:". The entry "bad" has no colon and is skipped, and keys missing from the
        // body leave their fields null.
        assertEquals(
            ResultData(0, InkjetCalibration("1", "2 x:", null, null, null, "6")),
            ask<ResultData<*>>("inkjet_calib_7", reply("getval inkjet_calib", "A:1;B:2+x%3A;bad;F:6"))
        )
        // %20 decodes to a space, which gives "Black box" in desp.
        val box = "status:ok;uid:U1;desp:Black%20box;type:t;max_cap:100;surplus:40;unit:ml;max_mileage:9;surplus_mileage:3;mileage_unit:m"
        assertEquals(
            ResultData(0, BlackInkBoxInfo("ok", "U1", "Black box", "t", "100", "40", "ml", "9", "3", "m")),
            ask<ResultData<*>>("black_inkbox_info_7", reply("getval black_inkbox_info", box))
        )
        // The toner reply uses the same keys as the box, so the same body fills BlackTonerInfo
        // field for field.
        assertEquals(
            ResultData(0, BlackTonerInfo("ok", "U1", "Black box", "t", "100", "40", "ml", "9", "3", "m")),
            ask<ResultData<*>>("black_toner_info_7", reply("getval black_toner_info", box))
        )
        // Fields whose key is missing from the body stay null.
        val color = "uid:C;max_cap_c:1;max_cap_m:2;max_cap_y:3;surplus_c:4;surplus_m:5;surplus_y:6;unit:ml"
        assertEquals(
            ResultData(0, ColorInkBoxInfo(null, "C", null, null, "1", "2", "3", "4", "5", "6", "ml", null, null, null)),
            ask<ResultData<*>>("color_inkbox_info_7", reply("getval color_inkbox_info", color))
        )
        // wifi_status gives the decoded pairs as a map, not as a data class.
        assertEquals(
            ResultData(0, mapOf("ip" to "10.0.0.2", "mode" to "dhcp on")),
            ask<ResultData<*>>("wifi_status_7", reply("getval wifi_status", "ip:10.0.0.2;mode:dhcp%20on"))
        )
    }

    @Test
    fun getvalDeviceStatusAndBinaryReplies() {
        // isPrintPause is global, so it is cleared first to show that this reply sets it.
        BaseConstant.isPrintPause.set(false)
        // work_status and each err entry are a five-digit code followed by text, so "00008Paused"
        // gives WorkStatus(8, "Paused"). The trailing "12" yields no error entry.
        val status = ask<ResultData<PrinterStatus>>(
            "device_status_7", reply("getval device_status", "work_status:00008Paused;err:00101Paper%20out,00102Cover,12")
        )
        assertEquals(PrinterStatus(WorkStatus(8, "Paused"), listOf(PrinterStatusError(101, "Paper out"), PrinterStatusError(102, "Cover"))), status.result)
        // This Paused work status, code 8, sets the shared pause flag.
        assertTrue(BaseConstant.isPrintPause.get())

        // file_ctx is binary: a 4-byte little-endian address, a 4-byte length, then that many data
        // bytes.
        val ctx = ask<ResultData<FileData>>("file_ctx_7", reply("getval file_ctx", ByteUtils.intToBytes4_l(64) + ByteUtils.intToBytes4_l(3) + byteArrayOf(1, 2, 3)))
        assertEquals(64, ctx.result.address)
        assertEquals(3, ctx.result.len)
        assertEquals(listOf<Byte>(1, 2, 3), ctx.result.data.toList())

        // pack_length is a 4-byte little-endian number.
        assertEquals(ResultData(0, 4096), ask<ResultData<*>>("pack_length_7", reply("getval pack_length", ByteUtils.intToBytes4_l(4096))))
        // Larger values are capped at 0xFFFF, so 0x20000 (131072) gives 65535.
        assertEquals(ResultData(0, 0xFFFF), ask<ResultData<*>>("pack_length_8", reply("getval pack_length", ByteUtils.intToBytes4_l(0x20000), pack = 8)))
        // A non-zero code gives a value of 0.
        assertEquals(ResultData(1, 0), ask<ResultData<*>>("pack_length_9", reply("getval pack_length", ByteUtils.intToBytes4_l(4096), code = 1, pack = 9)))
    }

    @Test
    fun getkeyRepliesGiveNumbersAndStrings() {
        // Builds a getkey reply body that names the key and carries its value, laid out by
        // getSetKeyDataByteArray.
        fun body(key: Int, value: ByteArray) = BaseProtocolUtils.getSetKeyDataByteArray(key = ByteUtils.intToBytes2_l(key), value = value)
        // The request key is the numeric key plus the pack number. A 2-byte value reads low byte
        // first as 300.
        assertEquals(ResultData(0, 300), ask<ResultData<*>>("202_7", reply("getkey", body(202, ByteUtils.intToBytes2_l(300)))))
        // A single value byte reads unsigned, giving 200 and not -56.
        assertEquals(ResultData(0, 200), ask<ResultData<*>>("203_7", reply("getkey", body(203, byteArrayOf(200.toByte())))))
        // Key 4 yields text that ends at the first zero byte, so the trailing 9 is dropped.
        assertEquals(ResultData(0, "P20"), ask<ResultData<*>>("4_7", reply("getkey", body(4, "P20".toByteArray() + byteArrayOf(0, 9)))))
        // A 4-byte value, 70000, does not fit in 16 bits and is kept whole.
        assertEquals(ResultData(0, 70000), ask<ResultData<*>>("401_7", reply("getkey", body(401, ByteUtils.intToBytes4_l(70000)))))
        // A non-zero code again gives 0, whatever the value bytes hold.
        assertEquals(ResultData(1, 0), ask<ResultData<*>>("400_7", reply("getkey", body(400, ByteUtils.intToBytes4_l(5)), code = 1)))
    }

    @Test
    fun aReplyThatNoRequestWaitsForIsDropped() {
        // A reply with pack 8 does not match the request keyed with pack 7, so that request keeps
        // waiting.
        assertTrue(waits("device_status_7", reply("getval device_status", "work_status:00001Ready", pack = 8)))
        // A printer_version reply with an empty body leaves its request waiting.
        assertTrue(waits("printer_version_7", reply("getval printer_version", "")))
        // do replies are matched by command name, so unknown_cmd does not answer reset_printer_7.
        assertTrue(waits("reset_printer_7", reply("do unknown_cmd", "")))
    }

    @Test
    fun reportsReachTheirListeners() {
        dd.mPrinterStatusListener = object : PrinterStatusListener {
            override fun onStatus(status: PrinterStatus) { events += status }
        }
        dd.mUpgradeFirmwareListener = object : UpgradeFirmwareListener {
            override fun onSendProgress(progress: Int) {}
            override fun onUpgradeProgress(status: ProgressStatus?, progress: Int) { events += status to progress }
            override fun sendFail() {}
            override fun onTimeout() {}
        }
        dd.mPrintListener = object : PrintListener {
            override fun onPrintStatus(phase: Phase) { events += phase }
        }
        dd.mLiveListener = object : LiveListener {
            override fun onSuccess(data: ByteArray, attrFrame: Boolean, map: Map<String, String>) {}
            override fun quit() { events += "quit" }
            override fun onFail(code: Int) {}
        }
        dd.mReportFileInfoListener = object : ReportFileInfoListener {
            override fun getFileInfo(code: Int, map: Map<String, String>?) { events += map }
        }
        dd.mWiFiScanListener = object : WiFiScanListener {
            override fun onResult(wifiScanResult: WiFiScanResult) { events += wifiScanResult }
        }
        // The flags are set to known values so that the asserts below show only what the reports
        // changed.
        BaseConstant.isPrintPause.set(false)
        BaseConstant.enablePrint.set(true)
        // The file progress report adds no event: as the expected list shows, only the ota one
        // reaches onUpgradeProgress.
        feed(queue(
            reply("report device_status", "work_status:00008Paused"),
            reply("report progress", "type:file;status:01003Ready;progress:10"),
            reply("report progress", "type:ota;status:01003Ready;progress:40"),
            reply("report print_phase", "id:T1;type:01001Printing;num_index:1;num_total:2;copy_index:1;copy_total:3"),
        ))
        // The Paused device status set the pause flag, and enablePrint is still on after the
        // Printing phase.
        assertTrue(BaseConstant.isPrintPause.get())
        assertTrue(BaseConstant.enablePrint.get())
        // The Stopped phase keeps its decoded err entries as Reason values, and counts missing
        // from its body become 0. stop_load_list calls quit only for type camera, and file_info
        // passes on its decoded map.
        feed(queue(
            reply("report print_phase", "id:T1;type:01011Stopped;err:00007Paper%20jam,12"),
            reply("report stop_load_list", "type:image"),
            reply("report stop_load_list", "type:camera"),
            reply("report file_info", "name:a%20b;length:5"),
            reply("report wifi_scan", "ap_num:1;ssid:My%20Net;encr:wpa;rssi:-40"),
            reply("report device_status", "work_status:00001Ready"),
        ))
        // By the end of this batch enablePrint is off, and the Ready status has cleared the pause
        // flag.
        assertFalse(BaseConstant.enablePrint.get())
        assertFalse(BaseConstant.isPrintPause.get())
        // Events arrive in frame order, one for each report that reached a listener.
        assertEquals(listOf(
            PrinterStatus(WorkStatus(8, "Paused"), listOf()),
            ProgressStatus(1003, "Ready") to 40,
            Phase("T1", Type(1001, "Printing"), listOf(), 1, 2, 1, 3),
            Phase("T1", Type(1011, "Stopped"), listOf(Reason(7, "Paper jam")), 0, 0, 0, 0),
            "quit",
            mapOf("name" to "a b", "length" to "5"),
            WiFiScanResult("1", "My Net", "wpa", "-40"),
            PrinterStatus(WorkStatus(1, "Ready"), listOf()),
        ), events)
    }

    @Test
    fun handshakeAndHeartbeat() {
        // Cleared so that the handshake's compress_type can be seen taking effect.
        BaseConstant.compressType = 0
        val body = "id:H1;status:00001ready;compress_type:1".toByteArray()
        // A handshake frame has no text line: its data starts with the type and code bytes, then
        // the body length and the body.
        val handshake = BaseProtocolUtils.getCmdByteArray(
            cmd = BaseConstant.CMD_SHAKE_HANDS, packBytes = byteArrayOf(5),
            data = byteArrayOf(0, 0) + ByteUtils.intToBytes2_l(body.size) + body
        )
        // The waiting key is "shake_hands" plus the pack number, 5.
        assertEquals(ResultData(0, ShakeHandsInfo("H1", ShakeHandsStatus(1, "ready"))), ask<ResultData<*>>("shake_hands_5", handshake))
        // compress_type in the handshake body updates the shared BaseConstant.compressType.
        assertEquals(1, BaseConstant.compressType)

        // A heartbeat frame with no data leaves heartbeat_response_time at 0.
        feed(queue(BaseProtocolUtils.getCmdByteArray(cmd = BaseConstant.CMD_HEARTBEAT, data = byteArrayOf())))
        assertEquals(0L, dd.heartbeat_response_time)
        // A heartbeat built by getHeartbeatByteArray with id "H1" sets the response time.
        feed(queue(BaseProtocolUtils.getHeartbeatByteArray(6, "H1")))
        assertTrue(dd.heartbeat_response_time > 0)

        // startHeartbeat resets isSendData to false.
        dd.isSendData = true
        dd.startHeartbeat()
        assertFalse(dd.isSendData)
    }

    @Test
    fun fileAcknowledgements() {
        // A file acknowledgement holds the mapFile key as 4 little-endian bytes, then a status
        // byte.
        fun ack(key: Int, status: Int) = BaseProtocolUtils.getCmdByteArray(cmd = BaseConstant.CMD_FILE, data = ByteUtils.intToBytes4_l(key) + byteArrayOf(status.toByte()))
        dd.mapFile[1] = FileSendData(1, 10L, true, byteArrayOf(1), 0)
        dd.mapFile[2] = FileSendData(2, 20L, true, byteArrayOf(2), 1)
        dd.fileSendNum = 2
        // After both acks, entry 1 is gone, entry 2 stays with its third field changed from true
        // to false, fileSendNum has dropped from 2 to 1, and isFileSucceed is true.
        feed(queue(ack(1, 0), ack(2, 1)))
        assertNull(dd.mapFile[1])
        // The data is taken from the map entry itself because data class equality compares
        // ByteArray fields by identity.
        assertEquals(FileSendData(2, 20L, false, dd.mapFile[2]!!.data, 1), dd.mapFile[2])
        assertEquals(1, dd.fileSendNum)
        assertTrue(dd.isFileSucceed)
    }

    @Test
    fun streamFramingRules() {
        val frame = reply("do reset_printer", "")
        // bytes before a frame go one a call
        val noise = queue(byteArrayOf(1, 2, 3), frame)
        // A single stateDistribute call, not feed, shows that leading noise is discarded one byte
        // per call, so two noise bytes remain.
        assertEquals(listOf(WAITING), answers(listOf("reset_printer_7"), noise) { dd.stateDistribute(it) })
        assertEquals(frame.size + 2, noise.size)
        // Fed to the end, the noise is skipped and the frame still answers.
        assertEquals(0, ask<Int>("reset_printer_7", byteArrayOf(1, 2, 3) + frame))
        // a bad header checksum drops one byte
        val badSum = queue(frame.copyOf().also { it[17] = (it[17] + 1).toByte() })
        assertEquals(listOf(WAITING), answers(listOf("reset_printer_7"), badSum) { dd.stateDistribute(it) })
        assertEquals(frame.size - 1, badSum.size)
        // a frame not yet whole consumes nothing until the rest arrives
        val part = queue(frame.copyOf(frame.size - 1))
        // feed stops at once because nothing is consumed, and every byte stays queued.
        assertEquals(listOf(WAITING), answers(listOf("reset_printer_7"), part))
        assertEquals(frame.size - 1, part.size)
        part.add(frame.last())
        // With the last byte added, the same deque yields the whole frame.
        assertEquals(listOf(0), answers(listOf("reset_printer_7"), part))
        // a payload whose CRC fails is not dispatched
        assertTrue(waits("reset_printer_7", frame.copyOf().also { it[19] = 'x'.code.toByte() }))
        // two frames in one queue are both handled
        assertEquals(listOf(0, 4), answers(listOf("reset_printer_7", "factory_default_8"), queue(frame, reply("do factory_default", "", code = 4, pack = 8))))
    }

    /**
     * WAITING is what answers gives for a request that was not resumed and was then cancelled.
     */
    private companion object {
        const val WAITING = "waiting"
    }
}
