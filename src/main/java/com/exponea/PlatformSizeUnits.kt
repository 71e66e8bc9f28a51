package com.exponea

import android.util.TypedValue
import java.io.IOException

/**
 * Allows a sign and surrounding whitespace, as in " -1.5 sp ". A bare "12" does not match.
 */
private val SIZE = Regex("""\s*([-+]?(?:\d+\.?\d*|\.\d+))\s*([a-zA-Z]+)\s*""")

private val UNITS = mapOf(
    "px" to TypedValue.COMPLEX_UNIT_PX,
    "dp" to TypedValue.COMPLEX_UNIT_DIP,
    "dip" to TypedValue.COMPLEX_UNIT_DIP,
    "sp" to TypedValue.COMPLEX_UNIT_SP,
    "pt" to TypedValue.COMPLEX_UNIT_PT,
    "in" to TypedValue.COMPLEX_UNIT_IN,
    "mm" to TypedValue.COMPLEX_UNIT_MM
)

private fun sizeParts(text: String): MatchResult.Destructured =
    SIZE.matchEntire(text)?.destructured ?: throw IOException("Not a size: $text")

/** The TypedValue unit code of a size such as "12dp". */
@Throws(IOException::class)
fun sizeType(text: String): Int {
    val (_, suffix) = sizeParts(text)
    // Units are case-insensitive, so "12DP" works.
    return UNITS[suffix.lowercase()] ?: throw IOException("Unknown size unit: $suffix")
}

/** The number of a size such as "12dp". */
@Throws(IOException::class)
fun sizeValue(text: String): Float = sizeParts(text).component1().toFloat()

/** The suffix written after the number for a TypedValue unit code. */
fun sizeTypeString(unit: Int): String =
    UNITS.entries.first { it.value == unit }.key
