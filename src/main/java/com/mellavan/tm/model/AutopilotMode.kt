/*
 * Autopilot mode codes; fromInt looks up by value and defaults to NO_CHANGE when unmatched.
 */
package com.mellavan.tm.model

enum class AutopilotMode(val value: Int) {
    COURSE_LOCK(0), HEADING_LOCK(1), NO_CHANGE(255);

    companion object {
        fun fromInt(value: Int) =
            values().firstOrNull { it.value == value } ?: NO_CHANGE
    }
}
