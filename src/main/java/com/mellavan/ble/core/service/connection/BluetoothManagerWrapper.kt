/*
 * Wraps the Android Bluetooth system service: opening a GATT connection to an address with a given
 * callback, and listing connected devices.
 */
package com.mellavan.ble.core.service.connection

import android.bluetooth.BluetoothGatt
import com.mellavan.ble.core.model.BleDeviceModel

interface BluetoothManagerWrapper {
    fun createServer(
        address: String,
        bleConnectionMonitor: BleConnectionMonitor,
    ): BluetoothGatt

    fun getConnectedDevices(): List<BleDeviceModel>
}
