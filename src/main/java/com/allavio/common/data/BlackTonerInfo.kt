/*
 * Holds one black toner's status, capacity and remaining-mileage readings as nullable strings that
 * nothing here parses.
 */
package com.allavio.common.data

data class BlackTonerInfo(
    val status: String?,
    val uid: String?,
    val description: String?,
    val type: String?,
    val maxCap: String?,
    val surplus: String?,
    val unit: String?,
    val maxMileage: String?,
    val surplusMileage: String?,
    val mileageUnit: String?
)
