/*
 * Describes a discovered BLE device and maps a BluetoothDevice into it.
 */
package com.mellavan.ble.core.model

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import java.util.UUID

data class BleDeviceModel(
    val address: String,
    val deviceName: String,
    val advertisedServices: List<UUID>,
    val rssi: Int? = null,
)

/**
 * Copies only the address; the other fields are fixed, and rssi is 0 rather than null.
 */
@SuppressLint("MissingPermission")
fun BluetoothDevice.toBleDeviceModel() = BleDeviceModel(
    address = address,
    deviceName = "",
    advertisedServices = listOf(),
    rssi = 0
)
