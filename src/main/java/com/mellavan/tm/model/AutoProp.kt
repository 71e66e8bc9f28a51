/*
 * Auto prop codes; fromInt gives NO_CHANGE for any code other than 0 or 1.
 */
package com.mellavan.tm.model

enum class AutoProp(val value: Int) {
    OFF(0), ON(1), NO_CHANGE(255);

    companion object {
        fun fromInt(value: Int) =
            values().firstOrNull { it.value == value } ?: NO_CHANGE
    }
}
