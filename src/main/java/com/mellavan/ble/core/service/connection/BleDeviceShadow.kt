package com.mellavan.ble.core.service.connection

import com.mellavan.ble.core.model.CharacteristicValue

/**
 * Mapped collection of the last read and write values for Characteristics
 */
internal
/**
 * Values are nullable, so a key can be present without a value.
 */
data class BleDeviceShadow(
    val characteristics: Map<String, CharacteristicValue>,
)
