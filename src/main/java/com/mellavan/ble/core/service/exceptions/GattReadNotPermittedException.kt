package com.mellavan.ble.core.service.exceptions

/**
 * Read-not-permitted connection error whose fixed message does not include the carried address.
 */
data class GattReadNotPermittedException(val address: String) : BleConnectionException("Gatt failure. Read not permitted")
