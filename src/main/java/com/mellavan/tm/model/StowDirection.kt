/*
 * Maps stow direction codes 0x00 to 0x03; NO_CHANGE at 0xFF is also fromInt's fallback.
 */
package com.mellavan.tm.model

enum class StowDirection(val value: Int) {
    AUTO(0x00),
    MOTOR_RIGHT_PROP_LEFT(0x01),
    MOTOR_LEFT_PROP_RIGHT(0x02),
    OFF(0x03),

    NO_CHANGE(0xFF);

    companion object {
        fun fromInt(value: Int) = values().find { it.value == value } ?: NO_CHANGE
    }
}
