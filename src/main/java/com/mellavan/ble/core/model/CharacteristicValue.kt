/*
 * Holds a characteristic's raw bytes and status, with equality based on byte contents.
 */
package com.mellavan.ble.core.model

import java.util.UUID

data class CharacteristicValue(val uuid: UUID, val value: ByteArray, val status: Int? = 0) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as CharacteristicValue

        if (uuid != other.uuid) return false
        // ByteArray uses reference equality by default, so contentEquals compares the bytes.
        if (!value.contentEquals(other.value)) return false
        if (status != other.status) return false

        return true
    }

    override fun hashCode(): Int {
        var result = uuid.hashCode()
        result = 31 * result + value.contentHashCode()
        // A null status hashes like 0, yet equals still separates them.
        result = 31 * result + (status ?: 0)
        return result
    }
}
