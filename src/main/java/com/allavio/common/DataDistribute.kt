package com.allavio.common

import com.allavio.common.data.FileSendData
import com.allavio.common.listener.LiveListener
import com.allavio.common.listener.PrintListener
import com.allavio.common.listener.PrinterStatusListener
import com.allavio.common.listener.ReportFileInfoListener
import com.allavio.common.listener.SendFileListener
import com.allavio.common.listener.UpgradeFirmwareListener
import com.allavio.common.listener.WiFiScanListener
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CancellableContinuation

open class DataDistribute {
    var mPrinterStatusListener: PrinterStatusListener? = null
    var mPrintListener: PrintListener? = null
    var mSendFileListener: SendFileListener? = null
    var mReportFileInfoListener: ReportFileInfoListener? = null
    var mWiFiScanListener: WiFiScanListener? = null
    var mLiveListener:LiveListener? = null
    var mUpgradeFirmwareListener: UpgradeFirmwareListener? = null
    /**
     * Volatile so a write on one thread is seen by readers on other threads without locking.
     */
    @Volatile
    var isHeartbeatTimeout = false

    var isFileTimeout = false

    var isFileSucceed = false

    @Volatile
    var isSendData = false

    @Volatile
    var heartbeat_response_time = 0L

    @Volatile
    var fileSendNum = 0

    /**
     * Plain map with no locking, unlike mapFile; callers touching it from several threads must
     * synchronize themselves.
     */
    val map: MutableMap<String, CancellableContinuation<*>> = mutableMapOf()
    /**
     * ConcurrentHashMap allows concurrent puts and removes without locks, but throws on null keys
     * or values.
     */
    val mapFile = ConcurrentHashMap<Int, FileSendData>()

}
