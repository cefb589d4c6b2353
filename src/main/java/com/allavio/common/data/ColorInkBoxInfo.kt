/*
 * Holds one color ink box's readings as nullable strings, with separate C, M and Y capacity and
 * surplus values but one shared unit and mileage set.
 */
package com.allavio.common.data

data class ColorInkBoxInfo(
    val status: String?,
    val uid: String?,
    val description: String?,
    val type: String?,
    val maxCapC: String?,
    val maxCapM: String?,
    val maxCapY: String?,
    val surplusC: String?,
    val surplusM: String?,
    val surplusY: String?,
    val unit: String?,
    val maxMileage: String?,
    val surplusMileage: String?,
    val mileageUnit: String?
)
