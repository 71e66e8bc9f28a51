/*
 * Operating modes keyed by codes 0 to 14 plus NO_CHANGE; fromInt scans values() and returns
 * NO_CHANGE for an unmatched code, such as 15.
 */
package com.mellavan.tm.model

enum class Mode(val value: Int) {
    IDLE(0), STOWED(1), FOLLOW_UP(2), HEADING_HOLD(3), COURSE_HOLD(4), NAVIGATION(5),
    ANCHOR(6), ANCHOR_OVERRIDE(7), HEADING_HOLD_OVERRIDE(8), COURSE_HOLD_OVERRIDE(9),
    COMPASS_CALIBRATION(10), PAIRING(11), ROUTE_NAVIGATION(12), ORBIT_WAYPOINT(13),
    GO_TO_ANCHOR(14), NO_CHANGE(255);

    companion object {
        fun fromInt(value: Int) =
            values().firstOrNull { it.value == value } ?: NO_CHANGE
    }
}
