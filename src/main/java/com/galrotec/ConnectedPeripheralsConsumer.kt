/*
 * Sends a received list of motor peripherals to JavaScript as an "onPeripheralsReceived" event,
 * then resolves the caller's promise with true.
 */
package com.galrotec

import com.mellavan.tm.model.MotorServiceResponse
import com.galrotec.mappers.toReadableArray
import com.facebook.react.bridge.Promise
import io.reactivex.rxjava3.functions.Consumer

class ConnectedPeripheralsConsumer(
  private val module: GalroTecModule,
  private val promise: Promise,
) : Consumer<List<MotorServiceResponse.Peripheral>> {
  override fun accept(peripherals: List<MotorServiceResponse.Peripheral>) {
    module.deviceEmitter.emit("onPeripheralsReceived", peripherals.toReadableArray())
    // This runs only after emit has been called for the list.
    promise.resolve(true)
  }
}
