package com.mellavan.ble.logger

/**
 * A BleLogger that also forwards to registered listener loggers.
 */
interface BleLoggerManager : BleLogger {

    /**
     * Adds a listener to the logger
     */
    fun registerListener(bleLogger : BleLogger)


    fun unregisterListener(bleLogger : BleLogger)
}
