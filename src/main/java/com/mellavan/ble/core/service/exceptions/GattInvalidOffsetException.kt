package com.mellavan.ble.core.service.exceptions

/**
 * Connection error for an invalid offset; the message is fixed and the address varies.
 */
data class GattInvalidOffsetException(val address : String) : BleConnectionException("Gatt failure. Invalid offset")
