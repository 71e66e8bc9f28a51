/*
 * Selects the restore target: the trolling motor, one of five connected devices, or nothing.
 */
package com.mellavan.tm.model

enum class RestoreDefaults(val value: Int) {
    TROLLING_MOTOR(0),
    CONNECTED_DEVICE_1(1),
    CONNECTED_DEVICE_2(2),
    CONNECTED_DEVICE_3(3),
    CONNECTED_DEVICE_4(4),
    CONNECTED_DEVICE_5(5),

    NO_CHANGE(0xFF);

    companion object {
        /**
         * Unknown codes map to NO_CHANGE, which is 0xFF.
         */
        fun fromInt(value: Int) = values().find { it.value == value } ?: NO_CHANGE
    }
}
