/*
 * Identifies a characteristic by its own UUID within a given service.
 */
package com.mellavan.ble.core.model

import java.util.UUID

data class CharacteristicPath(val serviceUuid: UUID, val uuid: UUID)
