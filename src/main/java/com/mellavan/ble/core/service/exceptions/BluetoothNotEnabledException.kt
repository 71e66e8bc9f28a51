package com.mellavan.ble.core.service.exceptions

/**
 * Plain Throwable outside the connection error hierarchy, carrying a caller-supplied message.
 */
data class BluetoothNotEnabledException(override val message: String) : Throwable(message)
