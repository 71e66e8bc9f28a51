/*
 * Decodes whatever characteristic it is given as UTF-8 text with no trimming; the factory pairs it
 * with the manufacturer characteristic.
 */
package com.mellavan.tm.command.moduleservice

import com.mellavan.ble.core.BleCore
import com.mellavan.ble.core.model.CharacteristicPath

class ManufacturerNameCommand(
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
