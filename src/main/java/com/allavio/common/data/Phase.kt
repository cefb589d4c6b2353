/*
 * Snapshot of a task's progress, with its state, reasons, item counters and copy counters.
 */
package com.allavio.common.data

data class Phase(
    val taskID: String,
    val type: Type?, //当前状态
    val reasonList: List<Reason>, //原因
    val numIndex: Int,
    val numTotal: Int,
    val copyIndex: Int, //当前副本号
    val copyTotal: Int, //副本总数
)
