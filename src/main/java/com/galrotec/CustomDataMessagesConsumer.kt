/*
 * Handles each custom data response by emitting it to JavaScript as a readable map under
 * onCustomDataMessagesChanged, then resolving the caller's promise with true.
 */
package com.galrotec

import com.mellavan.tm.model.MotorServiceResponse
import com.galrotec.mappers.toReadableMap
import com.facebook.react.bridge.Promise

import io.reactivex.rxjava3.functions.Consumer

internal class CustomDataMessagesConsumer(
    private val module: GalroTecModule,
    private val promise: Promise
) :
    Consumer<MotorServiceResponse.CustomData> {
    override fun accept(it: MotorServiceResponse.CustomData) {
        module.deviceEmitter.emit("onCustomDataMessagesChanged", it.toReadableMap())
        promise.resolve(true)
    }

}
