/*
 * Decodes the bytes it reads as UTF-8 with no trimming, so any padding stays in the string; the
 * factory gives it the model-number path.
 */
package com.mellavan.tm.command.moduleservice

import com.mellavan.ble.core.BleCore
import com.mellavan.ble.core.model.CharacteristicPath

class ModelNumberCommand(
    val bleCore: BleCore,
    val address: String,
    val characteristicPath: CharacteristicPath
) : BaseModuleServiceCommand(
    bleCore, address, characteristicPath
) {

    override fun processResponse(value: ByteArray): String {
        return String(value)
    }

}
