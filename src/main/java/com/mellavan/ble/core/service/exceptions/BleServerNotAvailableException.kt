package com.mellavan.ble.core.service.exceptions

/**
 * Connection error subclass, with a caller-supplied message, for an unavailable server.
 */
data class BleServerNotAvailableException(override val message: String) : BleConnectionException(message)
