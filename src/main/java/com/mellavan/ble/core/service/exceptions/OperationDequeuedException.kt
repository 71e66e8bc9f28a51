package com.mellavan.ble.core.service.exceptions

/**
 * Connection error for an operation taken off the queue, distinguished by address.
 */
data class OperationDequeuedException(val address : String) : BleConnectionException("Operation was removed from the queue")
