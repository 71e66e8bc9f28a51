/*
 * Copies an upgrade result's state and upload result into a React Native map.
 */
package com.galrotec.mappers

import com.mellavan.tm.model.MotorServiceResponse
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeMap

fun MotorServiceResponse.UpgradeResult.toReadableMap(): ReadableMap {
    val map = WritableNativeMap()
    map.putInt("state", state)
    // A null result leaves the uploadResult key absent rather than setting it to null.
    result?.let { map.putInt("uploadResult", it) }
    return map
}
