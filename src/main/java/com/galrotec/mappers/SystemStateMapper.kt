/*
 * Turns a system state response into a bridge map. Each nullable scalar is written only when
 * present, and errorStatus and systemBatteryStatus are always written as int arrays.
 */
package com.galrotec.mappers

import com.mellavan.tm.model.MotorServiceResponse
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap

fun MotorServiceResponse.SystemState.toReadableMap(): ReadableMap =
  WritableNativeMap().apply {
    // A null field is left out rather than written as null, so the receiver sees the key missing.
    mode?.let {
      putInt("mode", it)
    }
    steeringCommand?.let {
      putInt("steeringCommand", it)
    }
    steeringActual?.let {
      putInt("steeringActual", it)
    }
    headingCommand?.let {
      putInt("headingCommand", it)
    }
    headingActual?.let {
      putInt("headingActual", it)
    }
    propRPM?.let {
      putInt("propRPM", it)
    }
    propMode?.let {
      putInt("propMode", it)
    }
    // cruise is written as a double, while the other scalars except the anchor coordinates are
    // written as ints.
    cruise?.let {
      putDouble("cruise", it.toDouble())
    }
    waypointCount?.let {
      putInt("waypointCount", it)
    }
    currentWaypoint?.let {
      putInt("currentWaypoint", it)
    }
    // The output keys are spelled out as anchorGPSLatitude and anchorGPSLongitude, not the field
    // names anchorGPSLat and anchorGPSLong.
    anchorGPSLat?.let {
      putDouble("anchorGPSLatitude", it.toDouble())
    }
    anchorGPSLong?.let {
      putDouble("anchorGPSLongitude", it.toDouble())
    }
    percentComplete?.let {
      putInt("percentComplete", it)
    }
    steeringMode?.let {
      putInt("steeringMode", it)
    }
    navigationPct?.let {
      putInt("navigationPct", it)
    }
    distanceToTarget?.let {
      putInt("distanceToTarget", it)
    }
    // Both lists become arrays even when empty, so these two keys are always present.
    putArray("errorStatus", errorStatus.toReadableArray())
    putArray("systemBatteryStatus", systemBatteryStatus.toReadableArray())
  }

/**
 * Keeps the order of the list: [3, 0, 7] gives an array of 3, 0, 7, and an empty list gives an
 * empty array. Kotlin picks this function over the device and peripheral versions by the list's
 * element type.
 */
fun List<Int>.toReadableArray(): ReadableArray =
  WritableNativeArray().apply {
    this@toReadableArray.forEach {
      pushInt(it)
    }
  }
