package com.mellavan.ble.core.service.connection.queue

import android.bluetooth.BluetoothGattDescriptor

import com.mellavan.ble.core.model.DescriptorPath
import com.mellavan.ble.core.model.EventType
import com.mellavan.ble.core.service.connection.BleConnectionMonitor
import com.mellavan.ble.core.service.connection.BleDeviceConnectionPool
import com.mellavan.ble.logger.BleLogger

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single

/**
 * Executor for BLE operations that handles the actual BLE communication.
 *
 * This class is responsible for executing various BLE operations such as service discovery,
 * characteristic read/write, notification toggling, and MTU requests. It interacts with the
 * Android BLE stack and coordinates with the connection monitor to handle operation responses
 * and errors.
 *
 * Operations are asynchronous; service discovery and MTU requests are started on the main thread.
 * The executor returns a [Single] that emits the operation's response or an error.
 *
 * @property bleDeviceConnectionPool Pool of active BLE connections to devices.
 * @property bleConnectionMonitor Monitor for tracking BLE connection states and operation results.
 * @property bleLogger Logger for BLE operation events and errors.
 */
internal class BleCommandExecutorImplementation(
    private val bleDeviceConnectionPool: BleDeviceConnectionPool,
    private val bleConnectionMonitor: BleConnectionMonitor,
    private val bleLogger: BleLogger
) : BleCommandExecutor {

    /**
     * Executes a BLE operation and returns the result.
     *
     * The execution of operations varies by type:
     * - Service discovery returns success once the discovery callback reports success.
     * - Read operations return success with the read value.
     * - Write operations return success once the write callback is received.
     * - Notification toggles return success when written to the descriptor.
     * - MTU requests return success once the MTU change is reported.
     *
     * @param operation The BLE operation to execute.
     * @return A [Single] that emits the operation's response or an error.
     */
    override fun execute(operation: BleOperation): Single<BleOperationResponse> {
        // Each branch zips the call that starts a GATT operation with a wait on its matching
        // callback. The result emits only after both have emitted, and an error from either side
        // fails the whole operation. This when is used as a value with no else, so every
        // BleOperation subtype needs its own branch here.
        return when (operation) {
            is BleOperation.DiscoverServices -> discoverServices(operation)
            is BleOperation.Read -> readCharacteristic(operation)
            is BleOperation.Write -> writeCharacteristic(operation)
            is BleOperation.EnableNotifications -> toggleNotifications(
                operation.address,
                operation.descriptorPath,
                operation.eventType
            )

            is BleOperation.DisableNotifications -> toggleNotifications(
                operation.address, operation.descriptorPath, null
            )

            is BleOperation.RequestMTU -> requestMTU(operation)
        }
    }

    /**
     * Executes service discovery on the target device.
     * Waits for the service discovery status callback before completing.
     *
     * @param operation The service discovery [BleOperation].
     * @return A [Single] that emits a [BleOperationResponse.Success] if discovery succeeds.
     */
    private fun discoverServices(operation: BleOperation.DiscoverServices): Single<BleOperationResponse> =
        Single.zip(
            executeDiscoverServices(operation).subscribeOn(AndroidSchedulers.mainThread()),
            bleConnectionMonitor.getServiceDiscoveryStatus(operation.address)
                .filter { it }
                .firstOrError(),
            { _, _ -> BleOperationResponse.Success() }
        )

    /**
     * Executes a characteristic read operation.
     * Waits for the characteristic read callback before completing.
     *
     * @param operation The read [BleOperation].
     * @return A [Single] that emits a [BleOperationResponse.Success] with the read data if successful.
     */
    private fun readCharacteristic(operation: BleOperation.Read): Single<BleOperationResponse> =
        Single.zip(
            executeRead(operation),
            bleConnectionMonitor.waitCharacteristicRead(
                operation.address, operation.characteristicPath.uuid
            ),
            { _, characteristicValue ->
                BleOperationResponse.Success(
                    characteristicValue
                )
            }
        )

    /**
     * Executes a characteristic write operation.
     * Waits for the characteristic write callback before completing.
     *
     * @param operation The write [BleOperation].
     * @return A [Single] that emits a [BleOperationResponse.Success] if write succeeds.
     */
    private fun writeCharacteristic(operation: BleOperation.Write): Single<BleOperationResponse> =
        Single.zip(
            executeWrite(operation),
            bleConnectionMonitor.waitCharacteristicWrite(
                operation.address, operation.characteristicPath.uuid
            ),
            { _, _ -> BleOperationResponse.Success() }
        )

    /**
     * Toggles notifications/indications for a characteristic.
     * Waits for the descriptor write callback before completing.
     *
     * @param address The device address.
     * @param descriptorPath The descriptor path to toggle.
     * @param eventType The type of event to enable (NOTIFICATION/INDICATION), or null to disable.
     * @return A [Single] that emits a [BleOperationResponse.Success] if toggle succeeds.
     */
    private fun toggleNotifications(
        address: String,
        descriptorPath: DescriptorPath,
        eventType: EventType?
    ): Single<BleOperationResponse> = Single.zip(
        executeToggleNotifications(address, descriptorPath, eventType),
        bleConnectionMonitor.waitDescriptorWrite(
            address,
            descriptorPath.characteristicPath.uuid,
            descriptorPath.descriptorUUID
        ), { _, _ -> BleOperationResponse.Success() }
    )

    /**
     * Requests a specific MTU size for the device.
     * Waits for both the MTU change request and status callbacks.
     *
     * @param operation The MTU request [BleOperation].
     * @return A [Single] that emits a [BleOperationResponse.Success] if MTU negotiation succeeds.
     */
    private fun requestMTU(operation: BleOperation.RequestMTU): Single<BleOperationResponse> =
        bleConnectionMonitor.onMTUChangeRequested(operation.address)
            .flatMap {
                // The request is issued only after onMTUChangeRequested emits. Inside, zip
                // subscribes to the request and to the status stream together, and emits only when
                // both have emitted. filter drops false statuses, so a false status does not fail
                // the request; firstOrError fails it only if the stream ends without ever
                // reporting true.
                Single.zip(
                    executeRequestMTU(operation).subscribeOn(AndroidSchedulers.mainThread()),
                    bleConnectionMonitor.getMTUChangeStatus(operation.address)
                        .filter { it }
                        .firstOrError(),
                    { _, _ -> BleOperationResponse.Success() })
            }


    /**
     * Internal implementation of service discovery execution.
     * Triggers service discovery on the GATT server.
     *
     * @param operation The service discovery operation.
     * @return A [Single] that emits true if discovery was initiated successfully.
     */
    private fun executeDiscoverServices(operation: BleOperation.DiscoverServices): Single<Boolean> =
        Single.create { emitter ->
            try {
                // Exceptions from the pool lookup or from the GATT call go to the emitter, so they
                // reach the subscriber as an error of the zipped operation.
                val gattServer = bleDeviceConnectionPool.getServer(operation.address)
                // This runs on the main thread because discoverServices subscribes to this Single
                // with AndroidSchedulers.mainThread().
                gattServer.discoverServices()
                // Emitting true only confirms that discovery was started. discoverServices
                // completes once the discovery status stream reports true.
                emitter.onSuccess(true)
            } catch (e: Throwable) {
                emitter.onError(e)
            }
        }

    /**
     * Internal implementation of characteristic write execution.
     * Writes the provided value to the characteristic.
     *
     * @param operation The write operation.
     * @return A [Single] that emits true if write was initiated successfully.
     */
    private fun executeWrite(operation: BleOperation.Write): Single<Boolean> =
        Single.create { emitter ->
            try {
                val server = bleDeviceConnectionPool.getServer(operation.address)
                val characteristic =
                    bleDeviceConnectionPool.getCharacteristic(
                        operation.address,
                        operation.characteristicPath
                    )
                // The value and write type are set on the characteristic object before
                // writeCharacteristic is called. That call sends what the object holds at that
                // moment.
                characteristic.value = operation.value
                characteristic.writeType = operation.writeType
                // A write the stack refuses (false) gets no callback, so it fails here.
                if (server.writeCharacteristic(characteristic).not()) {
                    throw RuntimeException("Cannot write characteristic ${operation.characteristicPath}")
                }
                // Success here only means the write was issued. The result comes from
                // waitCharacteristicWrite, which is zipped with this in writeCharacteristic.
                emitter.onSuccess(true)
            } catch (e: Throwable) {
                emitter.onError(e)
            }
        }

    /**
     * Internal implementation of characteristic read execution.
     * Reads the value from the specified characteristic.
     *
     * @param operation The read operation.
     * @return A [Single] that emits true if read was initiated successfully.
     */
    private fun executeRead(operation: BleOperation.Read): Single<Boolean> =
        Single.create { emitter ->
            try {
                val server = bleDeviceConnectionPool.getServer(operation.address)
                // The read bytes are not returned by this call. They arrive through
                // waitCharacteristicRead and become the payload of the Success response. A read the
                // stack refuses (false) gets no callback, so it fails here.
                if (server.readCharacteristic(
                    bleDeviceConnectionPool.getCharacteristic(
                        operation.address,
                        operation.characteristicPath
                    )
                ).not()) {
                    throw RuntimeException("Cannot read characteristic ${operation.characteristicPath}")
                }
                emitter.onSuccess(true)
            } catch (e: Throwable) {
                emitter.onError(e)
            }
        }

    /**
     * Internal implementation of notification toggle execution.
     * Writes the appropriate value to the descriptor to enable/disable notifications.
     *
     * @param address The device address.
     * @param descriptorPath The descriptor path to write to.
     * @param eventType The type of event to enable, or null to disable.
     * @return A [Single] that emits true if toggle was initiated successfully, or fails with a
     * [RuntimeException] if setting characteristic notification or writing the descriptor fails.
     */
    private fun executeToggleNotifications(
        address: String,
        descriptorPath: DescriptorPath,
        eventType: EventType?
    ): Single<Boolean> =
        Single.create { emitter ->
            try {
                val server = bleDeviceConnectionPool.getServer(address)
                val characteristic =
                    bleDeviceConnectionPool.getCharacteristic(address, descriptorPath.characteristicPath)
                // Local notification delivery is switched first. Only if that returns true is the
                // descriptor written, which tells the remote device to start or stop sending. A
                // null eventType disables both.
                if (server.setCharacteristicNotification(characteristic, eventType != null)) {
                    // The descriptor is looked up on the same characteristic object that was just
                    // registered, using the UUID from the path.
                    val descriptor =
                        characteristic.getDescriptor(descriptorPath.descriptorUUID)
                    // The bytes come from getDescriptorValue, so a null eventType writes the
                    // disable value.
                    descriptor.value = getDescriptorValue(eventType)
                    // Completion is not signalled here. toggleNotifications waits for the
                    // descriptor write callback for this characteristic and descriptor UUID, which
                    // a write the stack refuses (false) never gets.
                    if (server.writeDescriptor(descriptor).not()) {
                        throw RuntimeException("Cannot write descriptor $descriptorPath")
                    }
                } else {
                    // The message includes the characteristic path, which shows which
                    // characteristic could not be registered.
                    emitter.onError(
                        RuntimeException("Cannot set characteristic notification ${descriptorPath.characteristicPath}")
                    )
                }
                emitter.onSuccess(true)
            } catch (e: Throwable) {
                emitter.onError(e)
            }
        }

    /**
     * Gets the appropriate descriptor value based on the event type.
     *
     * @param eventType The type of event to enable (NOTIFICATION/INDICATION), or null for disable.
     * @return The corresponding [ByteArray] value from BluetoothGattDescriptor constants,
     * or the equivalent literal bytes if the constant is unavailable.
     */
    private fun getDescriptorValue(eventType: EventType?) = when (eventType) {
        // Client Characteristic Configuration values are two bytes, little-endian: 0x0001 enables
        // notifications, 0x0002 enables indications and 0x0000 disables both. The literals after
        // ?: hold these same bytes.
        EventType.NOTIFICATION -> BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE ?: byteArrayOf(1, 0)
        EventType.INDICATION -> BluetoothGattDescriptor.ENABLE_INDICATION_VALUE ?: byteArrayOf(2, 0)
        else -> BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE ?: byteArrayOf(0, 0)
    }

    /**
     * Internal implementation of MTU request execution.
     * Initiates the MTU negotiation with the specified size.
     *
     * @param operation The MTU request operation.
     * @return A [Single] that emits true if the request was initiated successfully.
     */
    private fun executeRequestMTU(operation: BleOperation.RequestMTU): Single<Boolean> =
        Single.create { emitter ->
            try {
                val server = bleDeviceConnectionPool.getServer(operation.address)
                // Like service discovery, this is started on the main thread through subscribeOn
                // in requestMTU. The negotiated outcome comes from getMTUChangeStatus.
                server.requestMtu(operation.size)
                emitter.onSuccess(true)
            } catch (e: Throwable) {
                emitter.onError(e)
            }
        }

    companion object {
        /**
         * simpleName is non-null for a named class, so the !! cannot fail here.
         */
        val TAG = BleCommandExecutorImplementation::class.simpleName!!
    }
}
