/*
 * Resolves the promise with true, then emits the scanned device list to JavaScript as an
 * "onDeviceListChanged" event.
 */
package com.galrotec

import com.mellavan.ble.core.model.BleDeviceModel
import com.galrotec.mappers.toReadableArray
import com.facebook.react.bridge.Promise
import io.reactivex.rxjava3.functions.Consumer

class ScanForDevicesConsumer(
  private val promise: Promise,
  private val module: GalroTecModule,
) : Consumer<List<BleDeviceModel>> {
  override fun accept(it: List<BleDeviceModel>) {
    promise.resolve(true)
    module.deviceEmitter.emit("onDeviceListChanged", it.toReadableArray())
  }
}
