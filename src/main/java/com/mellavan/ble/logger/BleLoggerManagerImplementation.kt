package com.mellavan.ble.logger

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Writes each line to Android's log and forwards it to the registered listeners.
 */
class BleLoggerManagerImplementation : BleLoggerManager {

    private val listeners = CopyOnWriteArrayList<BleLogger>()

    override fun registerListener(bleLogger: BleLogger) {
        listeners.addIfAbsent(bleLogger)
    }

    override fun unregisterListener(bleLogger: BleLogger) {
        listeners.remove(bleLogger)
    }

    override fun d(tag: String, message: String?) {
        Log.d(tag, message.orEmpty())
        listeners.forEach { it.d(tag, message) }
    }

    override fun i(tag: String, message: String?) {
        Log.i(tag, message.orEmpty())
        listeners.forEach { it.i(tag, message) }
    }

    override fun e(tag: String, message: String?) {
        Log.e(tag, message.orEmpty())
        listeners.forEach { it.e(tag, message) }
    }

    override fun e(tag: String, throwable: Throwable) {
        Log.e(tag, throwable.message.orEmpty(), throwable)
        listeners.forEach { it.e(tag, throwable) }
    }
}
