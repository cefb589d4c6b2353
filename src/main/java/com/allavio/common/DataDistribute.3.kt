package com.allavio.common

import com.blankj.utilcode.util.LogUtils
import com.allavio.common.config.BaseConstant
import com.allavio.common.data.Phase
import com.allavio.common.data.PrinterStatus
import com.allavio.common.data.PrinterStatusError
import com.allavio.common.data.ProgressStatus
import com.allavio.common.data.Reason
import com.allavio.common.data.Type
import com.allavio.common.data.WorkStatus
import com.allavio.common.ext.logFile
import com.allavio.common.listener.PrintListener
import com.allavio.common.listener.UpgradeFirmwareListener
import java.net.URLDecoder

class DataDistribute {
    private var mPrintListener: PrintListener? = null
    private var mUpgradeFirmwareListener: UpgradeFirmwareListener? = null

    /**
     * 解析进度状态，固件升级时回调升级进度
     */
    private fun setProgressStatus(data: ByteArray) {

        val dataStr = String(data)

        // Input is "key:value" pairs joined by ';'. A key that appears twice keeps its last value,
        // and a key that is absent leaves its default (progress 0, type empty).
        val stringList = dataStr.split(";")

        var type = ""

        var statusStr: String? = null
        var progressStatus: ProgressStatus? = null
        var progress = 0
        stringList.forEach { str ->
            val strings = str.split(":")
            // Only entries that split into exactly one key and one value are used. A value with a
            // second ':' or none is skipped.
            if (strings.isNotEmpty() && strings.size == 2) {
                if(strings[0] == "type") {
                    type = strings[1]
                }

                if(strings[0] == "status") {
                    // Decoding happens only after splitting, so encoded ';' or ':' inside a value
                    // cannot act as delimiters.
                    statusStr = URLDecoder.decode(strings[1], "UTF-8")
                    statusStr?.let {
                        // The first five characters are the numeric code and the rest is the
                        // message. For example, "01003Ready" gives code 1003 and message "Ready".
                        // This throws if those characters are not digits.
                        val status = it.take(5).toInt()
                        val msg = it.drop(5)
                        progressStatus = ProgressStatus(status, msg)
                    }
                }

                if(strings[0] == "progress") {
                    progress = strings[1].toInt()
                }
            }
        }

        // A progress callback fires only for type "ota". Any other type is parsed and then
        // dropped.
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
                    typeStr = URLDecoder.decode(strings[1], "UTF-8")
                    typeStr.let {
                        // Uses the same five-digit code and message layout as the status field.
                        val status = it.take(5).toInt()
                        val msg = it.drop(5)
                        type = Type(status, msg)
                    }
                }

                if(strings[0] == "err") {
                    // err holds comma-separated encoded reasons, and every one is kept in arrival
                    // order.
                    val reason = strings[1].split(",")
                    if(reason.isNotEmpty()) {

                        reason.forEach {
                            val reasonEncode = URLDecoder.decode(it, "UTF-8")
                            // Reasons shorter than five characters cannot hold a code, so they are
                            // ignored.
                            if(reasonEncode.length >= 5) {
                                val reasonStr = reasonEncode.substring(0, 5).toInt()
                                val msg = reasonEncode.substring(5, reasonEncode.length)
                                reasonList.add(Reason(reasonStr, msg))
                            }
                        }

                    }
                }

                if(strings[0] == "num_index") {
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
        // These codes turn printing off. Nothing in this class turns it back on.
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
        mPrintListener?.onPrintStatus(Phase(taskID, type, reasonList as List<Reason>, numIndex, numTotal, copyIndex, copyTotal))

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

                if (strings[0] == "work_status") {
                    workStatusStr = URLDecoder.decode(strings[1], "UTF-8")
                    workStatusStr.let {
                        // Uses the same five-digit code layout. Code 8 and code 1 drive the pause
                        // flag below.
                        val status = it.take(5).toInt()
                        val msg = it.drop(5)
                        workStatus = WorkStatus(status, msg)
                    }
                }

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
            // Code 8 sets the pause flag and code 1 clears it. Any other code leaves the flag as
            // it was.
            if (it.code == 8) {
                BaseConstant.isPrintPause.set(true)
            }
            if (it.code == 1) {
                BaseConstant.isPrintPause.set(false)
            }
        }

        logFile("isPrintPause:${BaseConstant.isPrintPause.get()} ${BaseConstant.isPrintPause.hashCode()}")

        return PrinterStatus(workStatus, errorList)

    }


    /**
     * Volatile so a change made on one thread is seen by the others.
     */
    @Volatile
    private var isSendData = false

    /**
     * 开始心跳
     */
    fun startHeartbeat() {
        if (isSendData) {
            isSendData = false
            LogUtils.d("开启心跳")
        }
    }

}
