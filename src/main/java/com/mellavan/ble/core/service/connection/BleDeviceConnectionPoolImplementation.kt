/*
 * Holds open GATT connections in a map keyed by address and keeps reconnection flags in a second
 * map. add opens a connection through BluetoothManagerWrapper and sets the flag to true.
 * disconnectAndRemove stores the caller's flag, then disconnects, waits, closes and drops the
 * connection. Each lookup throws a dedicated exception when the server, service or characteristic
 * is absent.
 */
package com.mellavan.ble.core.service.connection

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import com.mellavan.ble.core.model.CharacteristicPath
import com.mellavan.ble.core.service.exceptions.BleServerNotAvailableException
import com.mellavan.ble.core.service.exceptions.CharacteristicNotFoundException
import com.mellavan.ble.core.service.exceptions.ServiceNotFoundException

internal class BleDeviceConnectionPoolImplementation(
    private val bluetoothManagerWrapper: BluetoothManagerWrapper,
) : BleDeviceConnectionPool {
    private val activeGattServers = mutableMapOf<String, BluetoothGatt>()
    private val reconnectionsState = mutableMapOf<String, Boolean>()

    override fun hasServer(address: String): Boolean {
        return activeGattServers[address] != null
    }


    override fun add(address: String, bleConnectionMonitor: BleConnectionMonitor) {
        reconnectionsState[address] = true
        val gatt = bluetoothManagerWrapper.createServer(address, bleConnectionMonitor)
        // The key stored here is the address reported by the returned gatt's device, not the
        // address argument.
        activeGattServers[gatt.device.address] = gatt
    }

    @SuppressLint("MissingPermission")
    override fun disconnectAndRemove(address: String, shouldAttemptReconnection: Boolean) {
        // The flag is set first, so it holds even for an unknown address or a failed step below.
        reconnectionsState[address] = shouldAttemptReconnection
        // Failures are ignored; the server stays in the pool
        runCatching {
            val gatt = getServer(address)
            gatt.disconnect()
            // This blocks the calling thread for 500 ms between disconnect and close. The map
            // entry is removed only after close returns without throwing.
            Thread.sleep(500)
            gatt.close()
            activeGattServers.remove(address)
        }
    }

    override fun getServer(address: String): BluetoothGatt {
        return activeGattServers[address]
            ?: throw BleServerNotAvailableException(address)
    }

    override fun getCharacteristic(
        address: String,
        characteristicPath: CharacteristicPath
    ): BluetoothGattCharacteristic {
        // getServer throws BleServerNotAvailableException first when no connection is stored. A
        // missing service then raises ServiceNotFoundException carrying the path's text.
        val service =
            getServer(address)
                .getService(characteristicPath.serviceUuid)
                ?: throw ServiceNotFoundException(
                    message = address,
                    service = characteristicPath.toString()
                )

        // The service is searched by the characteristic's own uuid. A miss raises
        // CharacteristicNotFoundException rather than returning null.
        return service.getCharacteristic(characteristicPath.uuid)
            ?: throw CharacteristicNotFoundException(
                message = address,
                characteristic = characteristicPath.toString()
            )
    }

    override fun shouldAttemptReconnection(address: String): Boolean {
        // An address never seen reports false. The value stored by disconnectAndRemove stays in
        // the map after the server itself is removed.
        return reconnectionsState[address] ?: false
    }

}
