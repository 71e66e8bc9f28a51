/*
 * Keeps one BluetoothGatt per device address, alongside a per-address flag that says whether
 * reconnection should be attempted. Callers add a connection, look up the connection or one of its
 * characteristics, and finally disconnect and remove it.
 */
package com.mellavan.ble.core.service.connection

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import com.mellavan.ble.core.model.CharacteristicPath

/**
 * Interface for implementing BLE creation, storage and management of BLE peripherals
 */
interface BleDeviceConnectionPool {

    fun hasServer(address: String): Boolean

    fun add(address: String, bleConnectionMonitor: BleConnectionMonitor)

    /**
     * The flag given here is what shouldAttemptReconnection later returns for this address in the
     * shown implementation.
     */
    fun disconnectAndRemove(address: String, shouldAttemptReconnection: Boolean)

    fun getServer(address: String): BluetoothGatt

    fun getCharacteristic(
        address: String,
        characteristicPath: CharacteristicPath
    ): BluetoothGattCharacteristic

    fun shouldAttemptReconnection(address: String): Boolean

}
