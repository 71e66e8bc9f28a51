package com.mellavan.ble.logger

/**
 * Logging calls of the BLE core and the trolling motor client: debug, info and error lines under a tag.
 */
interface BleLogger {

    fun d(tag: String, message: String?)

    fun i(tag: String, message: String?)

    fun e(tag: String, message: String?)

    fun e(tag: String, throwable: Throwable)
}
