package com.mellavan.ble.core.service.exceptions

/**
 * Exception thrown when a Bluetooth service is not found on the remote peripheral device.
 *
 * @property message Message explaining the context of the failure.
 * @property service The service that was expected but not found.
 *
 * @see BleConnectionException
 */
data class ServiceNotFoundException(override val message: String, val service: String) :
    BleConnectionException(message)
