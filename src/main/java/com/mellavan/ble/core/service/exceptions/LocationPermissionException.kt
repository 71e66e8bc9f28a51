package com.mellavan.ble.core.service.exceptions

/**
 * Plain Throwable carrying a caller-supplied message; data-class equality compares that message.
 */
data class LocationPermissionException(override val message: String) : Throwable(message)
