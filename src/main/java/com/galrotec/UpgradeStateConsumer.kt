/*
 * Sends each upgrade result it receives to JavaScript as an "onUpgradeStateChanged" event, mapped
 * by toReadableMap. It holds no promise, so every result it receives is emitted.
 */
package com.galrotec

import com.mellavan.tm.model.MotorServiceResponse
import com.galrotec.mappers.toReadableMap
import io.reactivex.rxjava3.functions.Consumer

class UpgradeStateConsumer(
  private val module: GalroTecModule
) : Consumer<MotorServiceResponse.UpgradeResult> {
  override fun accept(upgradeResult: MotorServiceResponse.UpgradeResult) {
    module.deviceEmitter.emit("onUpgradeStateChanged", upgradeResult.toReadableMap())
  }
}
