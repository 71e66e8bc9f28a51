/*
 * Foot pedal angle offset codes; fromInt returns null, not NO_CHANGE, when no code matches, so
 * callers must handle null.
 */
package com.mellavan.tm.model

enum class FootPedalAngleOffset(val value: Int) {
    NOT_CALIBRATED(124), START_CALIBRATION(125), COMPLETE_CALIBRATION(126), NO_CHANGE(255);

    companion object {
        fun fromInt(value: Int) =
            values().firstOrNull { it.value == value }
    }
}
