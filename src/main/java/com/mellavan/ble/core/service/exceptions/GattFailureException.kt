package com.mellavan.ble.core.service.exceptions

/**
 * Connection error with a fixed message; data-class equality and hashing use only address.
 */
data class GattFailureException(val address : String) : BleConnectionException("Gatt failure. Could not connect to address")
