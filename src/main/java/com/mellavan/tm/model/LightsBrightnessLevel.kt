/*
 * Light brightness codes; fromInt scans every entry and returns NO_CHANGE when none matches.
 */
package com.mellavan.tm.model

enum class LightsBrightnessLevel(val value: Int) {
    LOW(0), HIGH(1), SYNC_WITH_MFD(2), NO_CHANGE(255);

    companion object {
        fun fromInt(value: Int) =
            values().firstOrNull { it.value == value } ?: NO_CHANGE
    }
}
