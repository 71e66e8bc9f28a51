/*
 * Converts a platform scan result into a BleDeviceModel, using an empty string or an empty list
 * when the device, scan record, name or service UUIDs are absent.
 */
package com.mellavan.ble.core.model.mapper

import android.annotation.SuppressLint
import android.bluetooth.le.ScanResult
import com.mellavan.ble.core.model.BleDeviceModel

@SuppressLint("MissingPermission")
internal fun ScanResult.toBleDevice() = BleDeviceModel(
    address = device?.address.orEmpty(),
    deviceName = scanRecord?.deviceName.orEmpty(),
    advertisedServices = scanRecord?.serviceUuids?.map { it.uuid }.orEmpty(),
    rssi = rssi,
)
