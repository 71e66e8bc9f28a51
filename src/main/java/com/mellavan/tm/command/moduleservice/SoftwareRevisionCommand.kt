/*
 * Decodes the value it reads as UTF-8 with no trimming or checks; the factory supplies the
 * software-revision characteristic path.
 */
package com.mellavan.tm.command.moduleservice

import com.mellavan.ble.core.BleCore
import com.mellavan.ble.core.model.CharacteristicPath

class SoftwareRevisionCommand(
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
