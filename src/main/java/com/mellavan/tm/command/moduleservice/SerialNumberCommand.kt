/*
 * Reads the characteristic it is given and returns the raw bytes as UTF-8 text, untrimmed; the
 * factory points it at the serial-number characteristic.
 */
package com.mellavan.tm.command.moduleservice

import com.mellavan.ble.core.BleCore
import com.mellavan.ble.core.model.CharacteristicPath

class SerialNumberCommand(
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
