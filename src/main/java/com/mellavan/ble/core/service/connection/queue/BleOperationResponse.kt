/*
 * Closed set of states a queued BLE operation reports: in progress, dequeued, success with an
 * optional characteristic value, or error.
 */
package com.mellavan.ble.core.service.connection.queue

import com.mellavan.ble.core.model.CharacteristicValue

sealed class BleOperationResponse {
    object InProgress : BleOperationResponse()
    object Dequeued : BleOperationResponse()
    data class Success(val characteristicValue: CharacteristicValue? = null) : BleOperationResponse()
    data class Error(val throwable: Throwable) : BleOperationResponse()
}
