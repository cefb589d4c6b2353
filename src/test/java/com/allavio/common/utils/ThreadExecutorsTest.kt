/*
 * Checks that the executors in ThreadExecutors run submitted work, and that shutdown stops an
 * executor.
 */
package com.allavio.common.utils

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ThreadExecutorsTest {

    @Test
    fun executorsRunTasks() {
        val caller = Thread.currentThread()
        // sendThread runs its work on a thread other than the caller's.
        assertNotSame(caller, ThreadExecutors.sendThread.submit<Thread> { Thread.currentThread() }.get(5, TimeUnit.SECONDS))
        assertEquals(42, ThreadExecutors.dataThread.submit<Int> { 42 }.get(5, TimeUnit.SECONDS))

        var looper: Looper? = null
        // mainThread posts to the main looper, which Robolectric keeps paused, so idle() is what
        // runs the task.
        ThreadExecutors.mainThread.execute { looper = Looper.myLooper() }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Looper.getMainLooper(), looper)
    }

    /**
     * The test passes only if the last execute throws.
     */
    @Test(expected = RejectedExecutionException::class)
    fun shutdownStopsAnExecutor() {
        val executor = Executors.newSingleThreadExecutor()
        ThreadExecutors.shutdown(executor)
        assertTrue(executor.isShutdown)
        // A null executor is accepted without throwing.
        ThreadExecutors.shutdown(null)
        executor.execute {}
    }
}
