/*
 * Directional light behaviours by code; fromInt returns NO_CHANGE for any code it cannot match.
 */
package com.mellavan.tm.model

enum class DirectionalLight(val value: Int) {
    ON_WITH_PROP_ON(0), ALWAYS_ON(1), ALWAYS_OFF(2), NO_CHANGE(255);

    companion object {
        fun fromInt(value: Int) =
            values().firstOrNull { it.value == value } ?: NO_CHANGE
    }
}
