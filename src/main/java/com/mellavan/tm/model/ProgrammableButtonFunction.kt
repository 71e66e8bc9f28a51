/*
 * Lists the functions a programmable button can take, each with an integer code running 0x00 to
 * 0x11, plus INVALID_VALUE at 0x3F.
 */
package com.mellavan.tm.model

enum class ProgrammableButtonFunction(val value: Int) {
    NO_FUNCTION(0x00),
    WAYPOINT(0x01),
    PROP_ON(0x02),
    COURSE_LOCK(0x03),
    HEADING_LOCK(0x04),
    ANCHOR_LOCK(0x05),
    CRUISE_CONTROL(0x06),
    STEER_LEFT(0x07),
    STEER_RIGHT(0x08),
    POWER_POLE_UP(0x09),
    POWER_POLE_DOWN(0x0A),
    SONAR_360_START_STOP(0x0B),
    ACT_TARGET_FW_RANGE_INCREASE(0x0C),
    ACT_TARGET_FW_RANGE_DECREASE(0x0D),
    ACT_TARGET_DW_RANGE_INCREASE(0x0E),
    ACT_TARGET_DW_RANGE_DECREASE(0x0F),
    SONAR_RANGE_INCREASE(0x10),
    SONAR_RANGE_DECREASE(0x11),
    /**
     * Sits apart from the 0x00..0x11 run, yet fromInt maps 0x3F back to it like any other entry.
     */
    INVALID_VALUE(0x3F);

    companion object {
        /**
         * Returns null for unknown codes rather than a fallback, so callers must handle null.
         */
        fun fromInt(value: Int) = values().find { it.value == value }
    }
}
