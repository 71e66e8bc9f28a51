package com.mellavan.ble.core.service.exceptions

/**
 * Connection error that also records, as a string, which characteristic was missing.
 */
data class CharacteristicNotFoundException(override val message: String, val characteristic : String) : BleConnectionException(message)
