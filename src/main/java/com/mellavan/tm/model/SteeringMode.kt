/*
 * Maps steering mode codes; fromInt returns UNAVAILABLE, which is code 0xFF, for unrecognised
 * values.
 */
package com.mellavan.tm.model

enum class SteeringMode(val value: Int) {
    MANUAL(0x00),
    AUTO(0x01),
    STAND_BY(0x02),
    UNAVAILABLE(0xFF);

    companion object {
        fun fromInt(value: Int) = values().find { it.value == value } ?: UNAVAILABLE
    }
}
