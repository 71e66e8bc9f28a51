/*
 * Auto power codes; fromInt maps an unknown code, such as 7, to NO_CHANGE.
 */
package com.mellavan.tm.model

enum class AutoPower(val value: Int) {
    OFF(0), ON(1), NO_CHANGE(255);

    companion object {
        fun fromInt(value: Int) =
            values().firstOrNull { it.value == value } ?: NO_CHANGE
    }
}
