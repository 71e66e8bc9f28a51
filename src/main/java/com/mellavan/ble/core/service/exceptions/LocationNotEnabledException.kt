package com.mellavan.ble.core.service.exceptions

/**
 * Plain Throwable outside the connection hierarchy, so catching BleConnectionException does not
 * catch it.
 */
data class LocationNotEnabledException(override val message: String) : Throwable(message)
