package com.mellavan.ble.core.service.connection

import com.mellavan.ble.core.model.CharacteristicValue

import java.util.UUID

/**
 * Represents a BLE descriptor with its value and relation to a characteristic
 *
 * @property serverAddress The server address this descriptor belongs to
 * @property characteristic The UUID of the parent characteristic
 * @property uuid The UUID of this descriptor
 * @property value The descriptor value
 */
internal data class DescriptorDto(
    val serverAddress: String,
    val characteristic: UUID,
    val uuid: UUID,
    val value: CharacteristicValue
)
