/*
 * Holds one black ink box's status, capacity and mileage readings as nullable, unparsed strings.
 */
package com.allavio.common.data

data class BlackInkBoxInfo(
    val status: String?,
    val uid: String?,
    val desp: String?,
    val type: String?,
    val maxCap: String?,
    val surplus: String?,
    val unit: String?,
    val maxMileage: String?,
    val surplusMileage: String?,
    val mileageUnit: String?
)
