/*
 * Locates a descriptor by its UUID under a characteristic path.
 */
package com.mellavan.ble.core.model

import java.util.UUID

data class DescriptorPath(val characteristicPath: CharacteristicPath, val descriptorUUID: UUID)
