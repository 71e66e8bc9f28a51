/*
 * Maps peripheral status codes to entries; fromInt returns DISCONNECTED for any code it does not
 * recognise.
 */
package com.mellavan.tm.model

enum class PeripheralStatus(val value: Int) {
    CONNECTED(0x00),
    DISCONNECTED(0x01),
    COMMAND_FINISHED(0x02),
    NO_DEVICE_ASSIGNED(0x03),
    TROLLING_MOTOR_INFORMATION(0x04);

    companion object {
        fun fromInt(value: Int) = values().find { it.value == value } ?: DISCONNECTED
    }
}
