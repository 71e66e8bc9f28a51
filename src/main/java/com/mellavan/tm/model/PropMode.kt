/*
 * Maps prop mode codes 0x00 to 0x02; fromInt falls back to STAND_BY for unknown codes.
 */
package com.mellavan.tm.model

enum class PropMode(val value: Int) {
    STAND_BY(0x00),
    PROP_RPM(0x01),
    CRUISE_CONTROL(0x02);

    companion object {
        fun fromInt(value: Int) = values().find { it.value == value } ?: STAND_BY
    }
}
