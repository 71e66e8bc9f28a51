/*
 * Reads an optional Int from a React Native map, returning null on any failure.
 */
package com.galrotec.util

import com.facebook.react.bridge.ReadableMap

fun ReadableMap.getIntFromInput(key: String): Int? {
    return try {
        getInt(key)
    } catch (e: Exception) {
        null
    }
}
