/*
 * Debug-only logging helpers built on LogUtils. Every function does nothing unless
 * BaseConstant.isDebug is true, so release builds write no logs.
 */
package com.allavio.common.ext

import com.blankj.utilcode.util.LogUtils
import com.allavio.common.config.BaseConstant

/**
 * Writes the value to the log file and also to debug-level logcat, so one call produces both
 * outputs.
 */
fun logFile(str: Any) {
    if (BaseConstant.isDebug) {
        LogUtils.file(str)
        LogUtils.d(str)
    }
}
/**
 * Passes type straight through to LogUtils.file and, unlike the one-argument form, does not also
 * log to logcat.
 */
fun logFile(type:Int,content: Any) {
    if (BaseConstant.isDebug) {
        LogUtils.file(type, content)
    }
}

fun log(str: Any) {
    if (BaseConstant.isDebug) {
        LogUtils.d(str)
    }
}

fun log(tag:String,str: Any) {
    if (BaseConstant.isDebug) {
        LogUtils.d(tag,str)
    }
}
fun logE(str: Any) {
    if (BaseConstant.isDebug) {
        LogUtils.e(str)
    }
}
fun logI(str: Any) {
    if (BaseConstant.isDebug) {
        LogUtils.i(str)
    }
}
