package com.mellavan.ble.core.service.exceptions

/**
 * Connection error for an invalid attribute length: fixed message, distinguished by address.
 */
data class GattInvalidAttributeLengthException(val address : String) : BleConnectionException("Gatt failure. Invalid attribute length")
