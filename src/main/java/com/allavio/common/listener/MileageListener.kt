/*
 * Callback that delivers a non-null MileageModel with no separate result code.
 */
package com.allavio.common.listener

import com.allavio.common.data.MileageModel

interface MileageListener {
    fun onMileage( mileage: MileageModel)
}
