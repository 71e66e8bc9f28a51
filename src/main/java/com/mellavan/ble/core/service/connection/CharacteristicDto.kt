package com.mellavan.ble.core.service.connection

import com.mellavan.ble.core.model.CharacteristicValue
import java.util.UUID

/**
 * Holds data about characteristic with last read or written in its value
 */
internal data class CharacteristicDto(
    val serverAddress: String,
    val uuid: UUID,
    val characteristicValue: CharacteristicValue,
)
