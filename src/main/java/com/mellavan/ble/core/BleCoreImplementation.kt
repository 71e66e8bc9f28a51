/*
 * Exposes BLE scanning, connection and GATT operations by delegating to the system, scanning and
 * connection services and the Bluetooth manager wrapper. Scanning and connection observation first
 * run the Bluetooth prerequisite check. Read, write, notification and compatibility requests go
 * through a withConnection overload, which subscribes to the device's connection state and runs
 * the request only once that state is Connected. Disconnect, MTU requests and the connected-device
 * lookup skip both the prerequisite check and the connection wait.
 */
package com.mellavan.ble.core

import android.bluetooth.le.ScanResult
import com.mellavan.ble.core.model.BleConnectionState
import com.mellavan.ble.core.model.BleDeviceModel
import com.mellavan.ble.core.model.CharacteristicPath
import com.mellavan.ble.core.model.CharacteristicValue
import com.mellavan.ble.core.model.DescriptorPath
import com.mellavan.ble.core.model.EventType
import com.mellavan.ble.core.model.mapper.toBleDevice
import com.mellavan.ble.core.service.connection.BleConnectionService
import com.mellavan.ble.core.service.connection.BluetoothManagerWrapper
import com.mellavan.ble.core.service.exceptions.BleServerNotAvailableException
import com.mellavan.ble.core.service.scan.BleScanningService
import com.mellavan.ble.core.service.system.BleState
import com.mellavan.ble.core.service.system.BleSystemService
import com.mellavan.ble.logger.BleLogger
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Notification
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import java.util.UUID

class BleCoreImplementation(
        private val bleSystemService: BleSystemService,
        private val bleScanningService: BleScanningService,
        private val bleConnectionService: BleConnectionService,
        private val bluetoothManagerWrapper: BluetoothManagerWrapper,
        private val logger: BleLogger
) : BleCore {

    /**
     * Check the Bluetooth prerequisites, then scan and keep only results advertising at least one of [scanFilters].
     */
    override fun scanBleDevices(scanFilters: List<UUID>): Observable<List<BleDeviceModel>> {
        // A failed prerequisite check errors the stream before any scan starts. Every emitted
        // batch is filtered against scanFilters here and then mapped to BleDeviceModel, so batches
        // with no match arrive as empty lists.
        return bleSystemService
            .checkBlePrerequisites()
            .andThen(bleScanningService.scanDevices(scanFilters))
            .map { scanResults -> filterScanResults(scanResults, scanFilters) }
            .map { scanResults -> scanResults.map { scanResult -> scanResult.toBleDevice() } }
    }

    override fun stopScanning(): Completable {
        return bleScanningService.stopScanning()
    }

    override fun connect(address: String): Completable {
        // andThen runs these steps strictly in order and subscribes to the next one only after the
        // previous completes, so a stop-scan or prerequisite error means the connection is never
        // attempted.
        return stopScanning()
            .andThen(bleSystemService.checkBlePrerequisites())
            .andThen(bleConnectionService.connectGatt(address))
    }

    override fun observeConnectionChanges(address: String): Observable<BleConnectionState> {
        return bleSystemService
                .checkBlePrerequisites()
                .andThen(bleConnectionService.observeConnectionChanges(address))
    }

    override fun disconnect(address: String): Completable {
        // Delegates directly, with no prerequisite check and no wait for a connection state.
        return bleConnectionService.disconnect(address)
    }

    override fun read(address: String, characteristicPath: CharacteristicPath): Single<CharacteristicValue> {
        return withConnection(address, bleConnectionService.read(address, characteristicPath))
    }

    override fun observeCharacteristicChanges(
        address: String,
        characteristicPath: CharacteristicPath
    ): Observable<Notification<CharacteristicValue>> {
        // Failures come through the Notification overload as OnError notification values rather
        // than terminating the stream.
        return withConnection(address, bleConnectionService.observeCharacteristicChanges(address, characteristicPath))
    }

    override fun enableNotifications(
            address: String,
            descriptorPath: DescriptorPath,
            eventType: EventType
    ): Completable {
        return withConnection(address, bleConnectionService.enableNotifications(address, descriptorPath, eventType))
    }

    override fun disableNotifications(address: String, descriptorPath: DescriptorPath): Completable {
        return withConnection(address, bleConnectionService.disableNotifications(address, descriptorPath))
    }

    override fun isCompatible(address: String, serviceIds: List<UUID>): Single<Boolean> {
        return withConnection(address, bleConnectionService.containsServices(address, serviceIds))
    }

    override fun getConnectedDevices(): List<BleDeviceModel> {
        // Synchronous lookup; it does not check prerequisites or observe connection state.
        return bluetoothManagerWrapper.getConnectedDevices()
    }

    override fun checkBlePrerequisites(): Completable {
        return bleSystemService.checkBlePrerequisites()
    }

    override fun observeBluetoothStateChange(): Observable<BleState> {
        return bleSystemService.observeBluetoothStateChanges()
    }

    override fun write(
            address: String,
            characteristicPath: CharacteristicPath,
            value: ByteArray,
            writeType: Int?
    ): Completable {
        // writeType defaults to WRITE_TYPE_DEFAULT. An explicit null throws NullPointerException here, before any
        // Completable is returned.
        return withConnection(address, bleConnectionService.write(address, characteristicPath, value, writeType!!))
    }

    override fun requestMtu(address: String, size: Int): Single<Boolean> {
        // Not wrapped in withConnection, so the request goes to the connection service without
        // waiting for a Connected state.
        return bleConnectionService.requestMTU(address, size)
    }

    private fun <T> withConnection(
            address: String,
            observable: Observable<Notification<T>>
    ): Observable<Notification<T>> {
        // switchMap disposes the previous inner stream on every new connection state. Connected
        // subscribes the request. Error emits one OnError notification with that error. Any other
        // state emits one OnError notification with BleServerNotAvailableException. Example:
        // Connected, then Disconnected gives the request's values, then its cancellation and a
        // single error notification. The outer stream keeps running, so a later Connected
        // subscribes the request again.
        return observeConnectionChanges(address)
                .switchMap { connectionState ->
                    return@switchMap when (connectionState) {
                        is BleConnectionState.Connected -> observable
                        is BleConnectionState.Error -> Observable.just(Notification.createOnError(connectionState.error))
                        else -> Observable.just(Notification.createOnError(BleServerNotAvailableException(address)))
                    }
                }
    }

    private fun <T : Any> withConnection(
            address: String,
            singleRequest: Single<T>
    ): Single<T> {
        // Non-Connected states are skipped, and the request starts on the first Connected state.
        // firstOrError then stops observing, so a later disconnect does not cancel the request. If
        // the state stream ends without ever being Connected, the result is a
        // NoSuchElementException.
        return observeConnectionChanges(address)
                .filter { connectionState -> connectionState is BleConnectionState.Connected }
                .firstOrError()
                .flatMap {
                    return@flatMap singleRequest
                }
    }

    private fun withConnection(
            address: String,
            completableRequest: Completable
    ): Completable {
        // Same gating as the Single overload: it waits for the first Connected state, then
        // subscribes the Completable.
        return observeConnectionChanges(address)
                .filter { connectionState -> connectionState is BleConnectionState.Connected }
                .firstOrError()
                .flatMapCompletable {
                    return@flatMapCompletable completableRequest
                }
    }

    private fun filterScanResults(scanResults: List<ScanResult>, scanFilters: List<UUID>): List<ScanResult> {
        return scanResults.filter { scanResult -> isAdvertisingServiceAtLeastOne(scanResult, scanFilters) }
    }

    /**
     * Check each coming Scan Result if it supports Service UUIDs that we are looking for.
     */
    private fun isAdvertisingServiceAtLeastOne(scanResult: ScanResult, scanFilters: List<UUID>): Boolean {
        // A result without a scan record or service list yields null here and counts as not
        // matching.
        val isAdvertisingAnySupportedService = scanFilters
                .any { uuid ->
                    val serviceUUIDs = scanResult
                            .scanRecord
                            ?.serviceUuids
                            ?.map { parcelUuid -> parcelUuid.uuid }
                    return@any serviceUUIDs?.contains(uuid) == true
                }

        // With empty filters, any is false, so isEmpty lets every result through. Example: filters
        // [A] with advertised [B, A] gives true. Filters [A] with no service list gives false.
        // Filters [] gives true.
        return isAdvertisingAnySupportedService || scanFilters.isEmpty()
    }
}
