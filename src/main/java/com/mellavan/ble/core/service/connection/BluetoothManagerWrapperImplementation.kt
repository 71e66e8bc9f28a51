/*
 * Implements the wrapper by fetching BluetoothManager from the Context on each call. createServer
 * resolves the address to a remote device and starts an LE GATT connection whose callbacks go to
 * the given monitor. getConnectedDevices maps the devices currently connected on the GATT profile
 * to BleDeviceModel.
 */
package com.mellavan.ble.core.service.connection

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import com.mellavan.ble.core.model.BleDeviceModel
import com.mellavan.ble.core.model.toBleDeviceModel
import com.mellavan.ble.core.service.exceptions.BleDeviceNotFoundException

internal class BluetoothManagerWrapperImplementation(
    private val context: Context,
) : BluetoothManagerWrapper {
    @SuppressLint("MissingPermission")
    override fun createServer(
        address: String,
        bleConnectionMonitor: BleConnectionMonitor,
    ): BluetoothGatt {
        val bluetoothManager =
            context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager

        val device =
            bluetoothManager.adapter.getRemoteDevice(address)
                ?: throw BleDeviceNotFoundException(address)

        // autoConnect is false, so the platform makes a direct connection attempt. TRANSPORT_LE
        // forces the low-energy transport on dual-mode devices.
        return device.connectGatt(context, false, bleConnectionMonitor, BluetoothDevice.TRANSPORT_LE)
    }

    @SuppressLint("MissingPermission")
    override fun getConnectedDevices(): List<BleDeviceModel> {
        val bluetoothManager =
            context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        // Only devices connected on the GATT profile are listed; an empty result gives an empty
        // list.
        return bluetoothManager.getConnectedDevices(BluetoothProfile.GATT).map {
            it.toBleDeviceModel()
        }
    }
}
