package com.mellavan.ble.core.service.exceptions

/**
 * Connection error with a fixed authentication message; equality and hashing use only address.
 */
data class GattAuthException(val address : String) : BleConnectionException("Gatt failure. Insufficient authentication.")
