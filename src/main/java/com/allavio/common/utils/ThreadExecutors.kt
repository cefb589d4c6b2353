/*
 * Shares named single-thread executors, each running its tasks one at a time in submission order,
 * plus an executor that posts work to the main looper. shutdown stops a pool from taking new tasks
 * and falls back to shutdownNow when that call throws.
 */
package com.allavio.common.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 线程池工具类
 * 提供应用内统一的单线程执行器与主线程执行器，以及安全的线程池关闭工具方法。
 */
object ThreadExecutors {
    /** 发送线程 */
    val sendThread: ExecutorService = Executors.newSingleThreadExecutor()
    /** 文件发送线程 */
    val sendFileThread: ExecutorService = Executors.newSingleThreadExecutor()
    /** 读取线程 */
    val readThread: ExecutorService = Executors.newSingleThreadExecutor()
    /** 数据线程 */
    val dataThread: ExecutorService = Executors.newSingleThreadExecutor()
    /** 文件线程 */
    val fileThread: ExecutorService = Executors.newSingleThreadExecutor()
    /** 过滤线程 */
    val filterThread: ExecutorService = Executors.newSingleThreadExecutor()
    /** 主线程执行器 */
    val mainThread: MainThreadExecutor = MainThreadExecutor()

    /**
     * 主线程执行器
     * 通过Handler将任务提交到主线程执行。
     */
    class MainThreadExecutor : Executor {
        val handler: Handler = Handler(Looper.getMainLooper()) /** Handler实例 */

        override fun execute(command: Runnable?) {
            // A null command is dropped, and any other command runs on the main thread after the
            // messages already queued there.
            command?.let { handler.post(it) }
        }
    }

    /**
     * 安全关闭线程池
     * 调用 `shutdown`，若调用失败且线程池未终止，则使用 `shutdownNow` 强制终止。
     * @param executorService 需要关闭的线程池实例
     */
    fun shutdown(executorService: ExecutorService?) {
        try {
            executorService?.shutdown()
        } catch (e: Exception) {
            // This is only reached when shutdown threw, so the service is non-null here;
            // shutdownNow interrupts running tasks and discards queued ones.
            if (!executorService!!.isTerminated) {
                executorService.shutdownNow()
            }
        } finally {
            try {
                // Tries a plain shutdown again if the service is still accepting tasks, ignoring
                // any error.
                if (executorService != null && !executorService.isShutdown) {
                    executorService.shutdown()
                }
            } catch (e: Exception) {
            }
        }
    }
}
