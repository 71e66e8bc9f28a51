/*
 * Swallows every error from a device connection state stream and does nothing with it.
 */
package com.galrotec

import io.reactivex.rxjava3.functions.Consumer

internal object DeviceConnectionStateErrorConsumer :
    Consumer<Throwable> {
    override fun accept(it: Throwable) = Unit
}
