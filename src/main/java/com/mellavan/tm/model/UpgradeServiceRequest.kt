/*
 * Bundles an address string with a CharacteristicPath for an upgrade request.
 */
package com.mellavan.tm.model

import com.mellavan.ble.core.model.CharacteristicPath

data class UpgradeServiceRequest(
    val address: String,
    val characteristicPath: CharacteristicPath
)
