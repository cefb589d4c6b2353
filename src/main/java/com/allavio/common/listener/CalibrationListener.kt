/*
 * Callback that receives a result code with a nullable InkjetCalibration value.
 */
package com.allavio.common.listener

import com.allavio.common.data.InkjetCalibration

interface CalibrationListener {
    fun onCalibration(code: Int,calibration: InkjetCalibration?)
}
