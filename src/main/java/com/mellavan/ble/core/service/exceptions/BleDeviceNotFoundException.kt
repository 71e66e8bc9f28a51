package com.mellavan.ble.core.service.exceptions

/**
 * Connection error subclass whose message the caller supplies when no device is found.
 */
data class BleDeviceNotFoundException(override val message: String) : BleConnectionException(message)
