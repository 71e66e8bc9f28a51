/*
 * Maps battery level codes; fromInt throws NoSuchElementException for any code other than 0x00 to
 * 0x02 or 0x0F.
 */
package com.mellavan.tm.model

enum class SystemBatteryStatus(val value: Int) {
    VERY_LOW(0x00),
    LOW(0x01),
    NORMAL(0x02),
    NOT_AVAILABLE(0x0F);

    companion object {
        fun fromInt(value: Int) = values().first { it.value == value }
    }
}
