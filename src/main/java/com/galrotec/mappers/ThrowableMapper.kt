/*
 * Translates Bluetooth, location and BLE service exceptions into ErrorCodes strings, one code per
 * throwable. Lookup failures for characteristics or services are grouped with bad arguments as
 * invalid parameters, and an unavailable server counts as an invalid device.
 */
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
import com.galrotec.events.ErrorCodes

/**
 * Maps a throwable to a string error code of ErrorCodes; any type not listed maps to UNKNOWN_ERROR.
 */
fun Throwable.getCode(): String {
    // Branches are tried from top to bottom and the first type match wins, so a throwable that is
    // a subtype of two listed classes gets the earlier code. Subclasses of
    // IllegalArgumentException, such as NumberFormatException, also map to INVALID_PARAMETER.
    return when (this) {
        is BluetoothNotSupportedException -> ErrorCodes.BLUETOOTH_NOT_SUPPORTED
        is BluetoothNotEnabledException -> ErrorCodes.BLUETOOTH_OFF
        is LocationPermissionException -> ErrorCodes.LOCATION_UNATHORIZED
        is LocationNotEnabledException -> ErrorCodes.LOCATION_OFF
        is BleDeviceNotFoundException -> ErrorCodes.DEVICE_NOT_FOUND
        is BleServerNotAvailableException,
        -> ErrorCodes.INVALID_DEVICE

        is CharacteristicNotFoundException,
        is ServiceNotFoundException,
        is IllegalArgumentException,
        -> ErrorCodes.INVALID_PARAMETER

        is BleConnectionException -> ErrorCodes.CONNECTION_ERROR
        else -> ErrorCodes.UNKNOWN_ERROR
    }
}
