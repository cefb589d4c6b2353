/*
 * Printer state snapshot; the work status may be null, but the error list cannot be.
 */
package com.allavio.common.data

data class PrinterStatus(
    val workStatus: WorkStatus?, //工作状态
    val errorList: List<PrinterStatusError>, //错误信息(每条包含错误码和描述)
)
