/*
 * Audible tone levels by code; fromInt falls back to NO_CHANGE when nothing matches.
 */
package com.mellavan.tm.model

enum class AudibleTones(val value: Int) {
    OFF(0), DEFAULT(1), LIMITED(2), HIGH(3), NO_CHANGE(255);

    companion object {
        fun fromInt(value: Int) =
            values().firstOrNull { it.value == value } ?: NO_CHANGE
    }
}
