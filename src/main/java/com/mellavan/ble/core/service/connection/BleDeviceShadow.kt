package com.mellavan.ble.core.service.connection

import com.mellavan.ble.core.model.CharacteristicValue

/**
 * Mapped collection of the last read and write values for Characteristics
 */
internal data class BleDeviceShadow(
    val characteristics: Map<String, CharacteristicValue>,
)
