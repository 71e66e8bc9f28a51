/*
 * Arrival mode codes; fromInt returns NO_CHANGE for any code that no entry matches.
 */
package com.mellavan.tm.model

enum class ArrivalMode(val value: Int) {
    STAND_BY(0), ANCHOR(1), COURSE_LOCK(2), HEADING_LOCK(3), NO_CHANGE(255);

    companion object {
        fun fromInt(value: Int) =
            values().firstOrNull { it.value == value } ?: NO_CHANGE
    }
}
