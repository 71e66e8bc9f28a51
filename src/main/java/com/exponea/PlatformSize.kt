/*
 * Parses a size string into an integer unit code and a float size, and writes it back as the size
 * followed by the unit's text.
 */
package com.exponea

import java.io.IOException

import kotlin.Throws

data class PlatformSize(val unit: Int, val size: Float) {

    companion object {
        @Throws(IOException::class)
        fun parse(from: String?): PlatformSize? =
            from.let {
                // Null, empty or whitespace-only input yields null; this return exits parse itself
                // because let is inline.
                if (it.isNullOrBlank()) {
                    return null
                }
                return PlatformSize(
                    sizeType(it),
                    sizeValue(it)
                )
            }
    }

    fun asString(): String {
        return "$size${sizeTypeString(unit)}"
    }
}
