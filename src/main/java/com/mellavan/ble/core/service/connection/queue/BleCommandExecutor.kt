package com.mellavan.ble.core.service.connection.queue

import io.reactivex.rxjava3.core.Single

/**
 * BleCommandExecutor is responsible for executing BLE operations asynchronously.
 */
interface BleCommandExecutor {
    /**
     * Executes a given [BleOperation] asynchronously and returns the result as a [Single] emission
     * of [BleOperationResponse].
     *
     * @param operation The BLE operation to execute.
     * @return A [Single] emitting the response of the executed operation.
     */
    fun execute(operation: BleOperation): Single<BleOperationResponse>
}
