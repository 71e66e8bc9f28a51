/*
 * Forwards some peripheral notifications to JavaScript as readable maps and resolves the caller's
 * promise with true on every notification.
 */
package com.galrotec

import com.mellavan.tm.model.PeripheralNotification
import com.mellavan.tm.model.PeripheralProcess
import com.mellavan.tm.model.PeripheralStatus
import com.galrotec.mappers.toReadableMap
import com.facebook.react.bridge.Promise

import io.reactivex.rxjava3.functions.Consumer

internal class PeripheralsInformationConsumer(
    private val module: GalroTecModule,
    private val promise: Promise
) :
    Consumer<PeripheralNotification> {
    override fun accept(it: PeripheralNotification) {
        // An event is emitted only when the notification is a single listen and the peripheral's
        // status is not yet the finished-command value; all others are dropped.
        if ((it.process == PeripheralProcess.LISTENING_FOR_SINGLE)
            && (it.peripheral.status != PeripheralStatus.COMMAND_FINISHED.value)
        ) {
            module.deviceEmitter.emit(
                "onPeripheralStatusChanged",
                it.peripheral.toReadableMap()
            )
        }
        // The promise resolves even when nothing was emitted.
        promise.resolve(true)
    }
}
