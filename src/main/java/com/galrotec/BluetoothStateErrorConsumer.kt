/*
 * Swallows every error from a Bluetooth state stream and does nothing with it.
 */
package com.galrotec

import io.reactivex.rxjava3.functions.Consumer

internal object BluetoothStateErrorConsumer :
    Consumer<Throwable> {
    override fun accept(it: Throwable) = Unit
}
