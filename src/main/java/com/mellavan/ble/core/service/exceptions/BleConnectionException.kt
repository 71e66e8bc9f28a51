package com.mellavan.ble.core.service.exceptions

/**
 * Open base Throwable for BLE connection failures; subclasses pass their message through.
 */
open class BleConnectionException(override val message : String) : Throwable(message)
