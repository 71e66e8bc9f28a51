package unnamed

import com.facebook.react.bridge.ReadableMap

fun getIntFromInput(input: ReadableMap, key: String): Int? {
    // Any exception from getInt becomes null, so callers must handle null.
    return try {
        input.getInt(key)
    } catch (e: Exception) {
        null
    }
}
