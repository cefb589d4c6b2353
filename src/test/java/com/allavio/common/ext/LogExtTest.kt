/*
 * Checks that the log helpers write to Android's log, as Robolectric's ShadowLog captures it, at
 * the expected priority when BaseConstant.isDebug is on, and that they write nothing when it is
 * off.
 */
package com.allavio.common.ext

import android.util.Log
import com.allavio.common.config.BaseConstant
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LogExtTest {

    @After
    fun debugOn() {
        // isDebug is global, so it is set back on after every test.
        BaseConstant.isDebug = true
    }

    /**
     * Gives the priorities of captured entries whose message contains text, each priority once.
     */
    private fun logged(text: String) = ShadowLog.getLogs().filter { it.msg.contains(text) }.map { it.type }.distinct()

    @Test
    fun debugLogsReachAndroidsLog() {
        BaseConstant.isDebug = true
        log("m-d")
        log("T", "m-t")
        logE("m-e")
        logI("m-i")
        logFile("m-f")
        assertEquals(listOf(Log.DEBUG), logged("m-d"))
        assertEquals(listOf(Log.DEBUG), logged("m-t"))
        assertEquals(listOf(Log.ERROR), logged("m-e"))
        assertEquals(listOf(Log.INFO), logged("m-i"))
        // logFile without a level logs at DEBUG.
        assertEquals(listOf(Log.DEBUG), logged("m-f"))
    }

    @Test
    fun withoutDebugNothingIsLogged() {
        BaseConstant.isDebug = false
        log("n-d")
        log("T", "n-t")
        logE("n-e")
        logI("n-i")
        logFile("n-f")
        // logFile with an explicit level is silent too.
        logFile(Log.INFO, "n-g")
        assertTrue(ShadowLog.getLogs().none { it.msg.contains("n-") })
    }
}
