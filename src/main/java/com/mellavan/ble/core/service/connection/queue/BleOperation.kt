/*
 * Describes each BLE request as an immutable value carrying the device address through the shared
 * open property. The queue reads that address to clear one device's operations, and uses `when` on
 * the subtype to choose per-operation behavior such as the timeout.
 */
package com.mellavan.ble.core.service.connection.queue

import com.mellavan.ble.core.model.CharacteristicPath
import com.mellavan.ble.core.model.DescriptorPath
import com.mellavan.ble.core.model.EventType

sealed class BleOperation(open val address: String) {

    data class DiscoverServices(override val address: String) : BleOperation(address)

    data class Read(
        override val address: String,
        val characteristicPath: CharacteristicPath
    ) : BleOperation(address)

    data class Write(
        override val address: String,
        val characteristicPath: CharacteristicPath,
        val value: ByteArray,
        val writeType: Int
    ) : BleOperation(address){

        /**
         * Compares the payload by content, since ByteArray equality is by reference. writeType is
         * left out, so two writes that differ only in writeType are equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Write

            if (address != other.address) return false
            if (characteristicPath != other.characteristicPath) return false
            if (!value.contentEquals(other.value)) return false

            return true
        }

        /**
         * The hash combines the same three fields that equals uses, with contentHashCode for the
         * array, so equal writes hash alike.
         */
        override fun hashCode(): Int {
            var result = address.hashCode()
            result = 31 * result + characteristicPath.hashCode()
            result = 31 * result + value.contentHashCode()
            return result
        }
    }
    data class EnableNotifications(
        override val address: String,
        val descriptorPath: DescriptorPath,
        val eventType: EventType
    ) : BleOperation(address)

    data class DisableNotifications(
        override val address: String,
        val descriptorPath: DescriptorPath,
    ) : BleOperation(address)

    data class RequestMTU(
        override val address: String,
        val size: Int
    ) : BleOperation(address)
}
