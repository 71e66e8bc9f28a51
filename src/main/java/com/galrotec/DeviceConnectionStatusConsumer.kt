/*
 * Resolves the waiting promise with the received BLE connection state, which toReadableMap turns
 * into a map that JavaScript can read.
 */
package com.galrotec

import com.mellavan.ble.core.model.BleConnectionState
import com.galrotec.mappers.toReadableMap
import com.facebook.react.bridge.Promise
import io.reactivex.rxjava3.functions.Consumer

class DeviceConnectionStatusConsumer(
  private val promise: Promise
) :
  Consumer<BleConnectionState> {
  override fun accept(it: BleConnectionState) {
    promise.resolve(it.toReadableMap())
  }
}
