package com.mellavan.ble.core.service.exceptions

/**
 * Connection error for unsupported requests; the address is held apart from the message.
 */
data class GattRequestNotSupportedException(val address : String) : BleConnectionException("Gatt failure. Request not supported")
