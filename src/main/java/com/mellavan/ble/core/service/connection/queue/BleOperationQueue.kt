/*
 * Queues BLE operations with a result callback, and clears all of them or one address.
 */
package com.mellavan.ble.core.service.connection.queue

interface BleOperationQueue {
    fun enqueue(
        bleOperation: BleOperation,
        executionCallback: (BleOperationResponse) -> Unit
    )

    fun clear()

    fun clear(address: String)
}
