/*
 * Declares how the raw values from a connection-state callback, plus an optional device, become
 * one BleConnectionState.
 */
package com.mellavan.ble.core.service.connection

import android.bluetooth.BluetoothDevice
import com.mellavan.ble.core.model.BleConnectionState

interface BleConnectionEventFactory {
    fun create(bluetoothDevice: BluetoothDevice?, newState: Int, status: Int): BleConnectionState
}
