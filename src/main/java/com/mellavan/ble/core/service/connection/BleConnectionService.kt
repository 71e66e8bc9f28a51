package com.mellavan.ble.core.service.connection

import com.mellavan.ble.core.model.BleConnectionState
import com.mellavan.ble.core.model.CharacteristicPath
import com.mellavan.ble.core.model.CharacteristicValue
import com.mellavan.ble.core.model.DescriptorPath
import com.mellavan.ble.core.model.EventType
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Notification
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import java.util.UUID

/**
 * Interface for BLE Connection management
 */
interface BleConnectionService {

    /**
     * Connects Gatt server to provided ble mac address
     */
    fun connectGatt(address: String) : Completable

    /**
     * Observes connection status changes for provided ble mac address
     */
    fun observeConnectionChanges(address: String): Observable<BleConnectionState>

    /**
     * Disconnects and removes the gatt server for BLE peripheral
     */
    fun disconnect(address: String): Completable

    /**
     * Discovers services on peripheral. Should be called after connection is established.
     */
    fun discoverServices(address: String): Completable

    /**
     * Enables notification on peripheral for passed characteristic. Specifies event to which belongs notification.
     */
    fun enableNotifications(
        address: String,
        descriptorPath: DescriptorPath,
        eventType: EventType
    ): Completable

    /**
     * Disables notification on peripheral for passed characteristic.
     */
    fun disableNotifications(address: String, descriptorPath: DescriptorPath): Completable

    /**
     * Writes new value to characteristic specified in characteristic path of BLE peripheral
     */
    fun write(
        address: String,
        characteristicPath: CharacteristicPath,
        value: ByteArray,
        writeType: Int
    ): Completable

    /**
     * Reads value of characteristic specified in characteristic path of BLE peripheral
     */
    fun read(
        address: String,
        characteristicPath: CharacteristicPath
    ): Single<CharacteristicValue>

    /**
     * Requests MTU change to specified size on peripheral.
     */
    fun requestMTU(address: String, size: Int): Single<Boolean>

    /**
     * Checks if BLE peripheral contains specified services provided in serviceIds list.
     */
    fun containsServices(
        address: String,
        serviceIds: List<UUID>
    ): Single<Boolean>

    /**
     * Observes changes in characteristic being provided in characteristic path.
     */
    fun observeCharacteristicChanges(
        address: String,
        characteristicPath: CharacteristicPath,
    ): Observable<Notification<CharacteristicValue>>
}
