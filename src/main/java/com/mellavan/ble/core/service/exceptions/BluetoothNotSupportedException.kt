package com.mellavan.ble.core.service.exceptions

/**
 * Throwable outside the connection hierarchy; data-class equality compares only the message.
 */
data class BluetoothNotSupportedException(override val message: String) : Throwable(message)
