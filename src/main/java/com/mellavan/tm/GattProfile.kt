/*
 * Holds the GATT service, characteristic and descriptor UUIDs, grouped as one nested object per
 * service with that service's characteristic UUIDs inside. Each UUID is parsed from its string on
 * first access and then reused. iterator() pairs the motor service with four of its
 * characteristics, so a caller can walk a service and then each of its characteristics.
 */
package com.mellavan.tm

import java.util.UUID

object GattProfile {
    /**
     * Kotlin's default lazy is synchronized, so the string is parsed once on first read and the
     * same UUID instance is returned after that.
     */
    val configDescriptorUUID: UUID by lazy { UUID.fromString("00002902-0000-1000-8000-00805f9b34fb") }
    // Motor service paired with its characteristics
    fun iterator(): List<Pair<UUID, List<UUID>>> {
        // Builds a new list on every call. It holds only the motor service, so the devices,
        // module, upgrade and test profile services are not reached through it. Characteristics
        // come in the order listed here, not in UUID order.
        return listOf(
            (MotorService.serviceUUID to listOf(
                MotorService.Characteristics.HID,
                MotorService.Characteristics.customData,
                MotorService.Characteristics.settings,
                MotorService.Characteristics.systemState,
            ))
        )
    }

    object MotorService {
        val serviceUUID: UUID by lazy {UUID.fromString("25d83001-da42-b198-e84d-843bee2e9e8f")}
        /**
         * Each UUID is declared separately, so adding a characteristic here does not add it to
         * iterator(); that list must be edited too.
         */
        object Characteristics {
            val settings: UUID by lazy {UUID.fromString("25d83101-da42-b198-e84d-843bee2e9e8f")}
            val systemState: UUID by lazy {UUID.fromString("25d83102-da42-b198-e84d-843bee2e9e8f")}
            val HID: UUID by lazy {UUID.fromString("25d83103-da42-b198-e84d-843bee2e9e8f")}
            val customData: UUID by lazy {UUID.fromString("25d83104-da42-b198-e84d-843bee2e9e8f")}
        }
    }

    object DevicesService {
        val serviceUUID: UUID by lazy {UUID.fromString("25d84001-da42-b198-e84d-843bee2e9e8f")}
        // Devices Service
        object Characteristics {
            val connectedDevices: UUID by lazy {UUID.fromString("25d84101-da42-b198-e84d-843bee2e9e8f")}
            val devicesInformation: UUID by lazy {UUID.fromString("25d84102-da42-b198-e84d-843bee2e9e8f")}
        }
    }

    object ModuleService {
        val serviceUUID: UUID by lazy {UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb")}
        /**
         * Unlike the other services, these UUIDs are written in the
         * 0000xxxx-0000-1000-8000-00805f9b34fb form.
         */
        object Characteristics {
            val manufacturer: UUID by lazy {UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb")}
            val serialNumber: UUID by lazy {UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb")}
            val softwareRevision: UUID by lazy {UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb")}
            val modelNumber: UUID by lazy {UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb")}
        }
    }

    object UpgradeService {
        val serviceUUID: UUID by lazy {UUID.fromString("25d81001-da42-b198-e84d-843bee2e9e8f")}
        object Characteristics {
            val control: UUID by lazy {UUID.fromString("25d82001-da42-b198-e84d-843bee2e9e8f")}
            val data: UUID by lazy {UUID.fromString("25d82002-da42-b198-e84d-843bee2e9e8f")}
            val state: UUID by lazy {UUID.fromString("25d82003-da42-b198-e84d-843bee2e9e8f")}
        }
    }

    object TestProfileService {
        val serviceUUID: UUID by lazy {UUID.fromString("25d85001-da42-b198-e84d-843bee2e9e8f")}
        object Characteristics {
            val profile: UUID by lazy {UUID.fromString("25d85101-da42-b198-e84d-843bee2e9e8f")}
        }
    }

}
