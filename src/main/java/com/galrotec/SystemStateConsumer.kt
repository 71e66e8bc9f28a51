/*
 * Handles each system state response by emitting it to JavaScript as a readable map under
 * onControlMessageChanged, then resolving the caller's promise with true.
 */
package com.galrotec

import com.mellavan.tm.model.MotorServiceResponse
import com.galrotec.mappers.toReadableMap
import com.facebook.react.bridge.Promise

import io.reactivex.rxjava3.functions.Consumer

internal class SystemStateConsumer(
    private val module: GalroTecModule,
    private val promise: Promise
) :
    Consumer<MotorServiceResponse.SystemState> {
    override fun accept(it: MotorServiceResponse.SystemState) {
        module.deviceEmitter.emit("onControlMessageChanged", it.toReadableMap())
        promise.resolve(true)
    }

}
