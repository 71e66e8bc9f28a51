package com.galrotec.mappers

import com.mellavan.ble.core.service.exceptions.BleConnectionException
import com.mellavan.ble.core.service.exceptions.BleDeviceNotFoundException
import com.mellavan.ble.core.service.exceptions.BleServerNotAvailableException
import com.mellavan.ble.core.service.exceptions.BluetoothNotEnabledException
import com.mellavan.ble.core.service.exceptions.BluetoothNotSupportedException
import com.mellavan.ble.core.service.exceptions.CharacteristicNotFoundException
import com.mellavan.ble.core.service.exceptions.LocationNotEnabledException
import com.mellavan.ble.core.service.exceptions.LocationPermissionException
import com.mellavan.ble.core.service.exceptions.ServiceNotFoundException

/**
 * Maps a throwable to a string error code; any type not listed maps to "0".
 */
fun Throwable.getCode(): String {
    // Branches are tried top to bottom and the first match wins, so reordering them can change the
    // code a subtype gets.
    return when (this) {
        is BluetoothNotSupportedException -> "2"
        is BluetoothNotEnabledException -> "1"
        is LocationPermissionException -> "4"
        is LocationNotEnabledException -> "5"
        is BleDeviceNotFoundException -> "14"
        is BleServerNotAvailableException,
        -> "7"

        is CharacteristicNotFoundException,
        is ServiceNotFoundException,
        is IllegalArgumentException,
        -> "11"

        is BleConnectionException -> "8"
        else -> "0"
    }
}
