/*
 * Records the start and end consumable numbers and mileages; the type and both remaining amounts
 * may be null.
 */
package com.allavio.common.data

data class MileageModel(
    val startConsumableNo: String, //起始耗材编号
    val endConsumableNo: String, //结束耗材编号
    val startMileage: Long, //起始里程
    val endMileage: Long, //结束里程
    val consumableType: Int?, //耗材类型
    val startConsumableRemaining: Long?,
    val endConsumableRemaining: Long?
)
