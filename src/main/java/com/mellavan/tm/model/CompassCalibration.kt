/*
 * Compass calibration states by code, NOT_CALIBRATED through ERROR; fromInt maps an unmatched
 * code, such as 5, to NO_CHANGE.
 */
package com.mellavan.tm.model

enum class CompassCalibration(val value: Int) {
    NOT_CALIBRATED(0),
    BEGIN_CALIBRATION(1),
    CALIBRATING(2),
    CALIBRATED(3),
    ERROR(4),
    NO_CHANGE(255);

    companion object {
        fun fromInt(value: Int) =
            values().firstOrNull { it.value == value } ?: NO_CHANGE
    }
}
