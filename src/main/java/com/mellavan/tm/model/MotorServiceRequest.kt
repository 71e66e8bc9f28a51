/*
 * Identifies a motor service target by device address and characteristic path, and keeps two
 * preset command payloads whose stated purpose is to leave every settings value and every system
 * state value unchanged.
 */
package com.mellavan.tm.model

import com.mellavan.ble.core.model.CharacteristicPath

/**
 * As a data class, equals and hashCode compare address and characteristicPath, so two requests
 * aimed at the same target are equal.
 */
data class MotorServiceRequest(
    val address: String,
    val characteristicPath: CharacteristicPath,
) {
    /**
     * Companion vals are created once, so every reference gets the same ByteArray instance; bytes
     * above 0x7F are written with toByte() because a Kotlin Byte is signed and 0xFF as an Int
     * would not fit.
     */
    companion object {
        // Settings command (60 bytes) that leaves every value unchanged
        val noChangeSettingsCommand = byteArrayOf(
            0x00,
            0x7F, 0x7F,
            0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(),
            0x7F,
            0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(),
            0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(),
            0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(),
            0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(),
            0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(),
            0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(),
            0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte()
        )

        // System state command (36 bytes) that leaves every value unchanged
        val noChangeSystemStateCommand = byteArrayOf(
            0x00,
            0xFF.toByte(), 0xFF.toByte(),
            0x7F,
            0xFF.toByte(),
            0x7F,
            0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(),
            0x7F,
            0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(),
            0x7F,
            0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(),
            0x7F,
            0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(),
            0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(), 0xFF.toByte(),
        )
    }
}
