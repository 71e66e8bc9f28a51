/*
 * Battery voltage codes; fromInt(1) gives V36, and an unmatched code gives NO_CHANGE.
 */
package com.mellavan.tm.model

enum class BatteryNominalVoltage(val value: Int) {
    V24(0), V36(1), NO_CHANGE(255);

    companion object {
        fun fromInt(value: Int) =
            values().firstOrNull { it.value == value } ?: NO_CHANGE
    }
}
