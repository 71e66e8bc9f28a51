/*
 * Handles each settings response by emitting it to JavaScript as a readable map under
 * onSettingsChanged, then resolving the caller's promise with true, so listeners see the data
 * first.
 */
package com.galrotec

import com.mellavan.tm.model.MotorServiceResponse
import com.galrotec.mappers.toReadableMap
import com.facebook.react.bridge.Promise

import io.reactivex.rxjava3.functions.Consumer

internal class SettingsConsumer(
    private val module: GalroTecModule,
    private val promise: Promise
) :
    Consumer<MotorServiceResponse.Settings> {
    override fun accept(it: MotorServiceResponse.Settings) {
        module.deviceEmitter.emit(
            "onSettingsChanged",
            it.toReadableMap()
        )
        promise.resolve(true)
    }

}
