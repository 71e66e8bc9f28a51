package com.mellavan.ble.core

import android.bluetooth.BluetoothGattCharacteristic
import com.mellavan.ble.core.model.BleConnectionState
import com.mellavan.ble.core.model.BleDeviceModel
import com.mellavan.ble.core.model.CharacteristicPath
import com.mellavan.ble.core.model.CharacteristicValue
import com.mellavan.ble.core.model.DescriptorPath
import com.mellavan.ble.core.model.EventType
import com.mellavan.ble.core.service.system.BleState
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Notification
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import java.util.UUID

/**
 * Layer between the BLE hardware and the application.
 *
 * Provides general BLE operations: scanning, connecting, reading, writing and observing characteristics.
 */
public interface BleCore {

    /**
     * Scan BLE devices around after checking the Bluetooth prerequisites.
     *
     * Only devices advertising at least one of the services in [scanFilters] are delivered;
     * an empty [scanFilters] list delivers all scanned devices.
     */
    public fun scanBleDevices(scanFilters: List<UUID>): Observable<List<BleDeviceModel>>

    /**
     * Stop BLE scanning
     */
    public fun stopScanning(): Completable

    /**
     * Connect to specific BLE Gatt Server using its address (MAC).
     *
     * Any running scan is stopped and the Bluetooth prerequisites are checked before connecting.
     */
    public fun connect(address: String): Completable

    /**
     * Get all currently connected devices.
     */
    public fun getConnectedDevices(): List<BleDeviceModel>

    /**
     * Observe BLE connection changes of the device with the given address (MAC).
     */
    public fun observeConnectionChanges(address: String): Observable<BleConnectionState>

    /**
     * Disconnect Gatt services using device address (MAC).
     */
    public fun disconnect(address: String): Completable

    /**
     * Execute BLE read operation - read specific characteristic from specific Gatt Service.
     */
    public fun read(address: String, characteristicPath: CharacteristicPath): Single<CharacteristicValue>

    /**
     * Execute BLE write operation - write data into specific characteristic from specific Gatt Service.
     */
    public fun write(address: String, characteristicPath: CharacteristicPath, value: ByteArray, writeType: Int? = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT): Completable

    /**
     * Request an MTU of [size] bytes for the device with the given address (MAC); the Single
     * carries the result as a Boolean.
     */
    public fun requestMtu(address: String, size: Int): Single<Boolean>

    /**
     * Observe specific BLE Characteristic 'characteristicPath' Notification and Indication changes.
     *
     * @param address device address (MAC)
     * @param characteristicPath path to characteristic for which observing should occur
     */
    public fun observeCharacteristicChanges(address: String, characteristicPath: CharacteristicPath): Observable<Notification<CharacteristicValue>>

    /**
     * Enable change events for a characteristic through the descriptor at [descriptorPath], with
     * [eventType] selecting which kind. The values then arrive through
     * observeCharacteristicChanges.
     */
    public fun enableNotifications(address: String, descriptorPath: DescriptorPath, eventType: EventType): Completable

    /**
     * Turn off the change events that were enabled through the descriptor at [descriptorPath].
     */
    public fun disableNotifications(address: String, descriptorPath: DescriptorPath): Completable

    /**
     * Check whether the device's GATT services include [serviceIds].
     */
    public fun isCompatible(address: String, serviceIds: List<UUID>): Single<Boolean>

    /**
     * Completes when the Bluetooth prerequisites are met and errors otherwise; scanning and
     * connecting run this check first.
     */
    public fun checkBlePrerequisites(): Completable

    /**
     * Observe the Bluetooth adapter state, independent of any single device connection.
     */
    public fun observeBluetoothStateChange(): Observable<BleState>

    /**
     * Timeouts are in whole seconds. Defaults are a 30 s scan, a 5 s connect, 3 s per command and
     * 3 connect retries.
     */
    public data class Config(
        val scanTimeoutSeconds: Int = 30,
        val connectTimeoutSeconds: Int = 5,
        val commandTimeoutSeconds: Int = 3,
        val connectRetryCount: Int = 3
    )
}
