package com.galrotec.mappers

import com.mellavan.tm.model.MotorServiceResponse
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap

/**
 * Null fields are skipped, but errorStatus and systemBatteryStatus are always written, possibly as
 * empty arrays.
 */
fun MotorServiceResponse.SystemState.toReadableMap(): ReadableMap =
  WritableNativeMap().apply {
    mode?.let {
      putInt("mode", it.toInt())
    }
    steeringCommand?.let {
      putInt("steeringCommand", it.toInt())
    }
    steeringActual?.let {
      putInt("steeringActual", it.toInt())
    }
    headingCommand?.let {
      putInt("headingCommand", it.toInt())
    }
    headingActual?.let {
      putInt("headingActual", it.toInt())
    }
    propRPM?.let {
      putInt("propRPM", it.toInt())
    }
    propMode?.let {
      putInt("propMode", it.toInt())
    }
    // cruise and the anchor coordinates go as doubles; every other value here is converted to Int.
    cruise?.let {
      putDouble("cruise", it.toDouble())
    }
    waypointCount?.let {
      putInt("waypointCount", it.toInt())
    }
    currentWaypoint?.let {
      putInt("currentWaypoint", it.toInt())
    }
    // anchorGPSLat and anchorGPSLong appear under the longer keys anchorGPSLatitude and
    // anchorGPSLongitude.
    anchorGPSLat?.let {
      putDouble("anchorGPSLatitude", it.toDouble())
    }
    anchorGPSLong?.let {
      putDouble("anchorGPSLongitude", it.toDouble())
    }
    percentComplete?.let {
      putInt("percentComplete", it.toInt())
    }
    steeringMode?.let {
      putInt("steeringMode", it.toInt())
    }
    navigationPct?.let {
      putInt("navigationPct", it.toInt())
    }
    distanceToTarget?.let {
      putInt("distanceToTarget", it.toInt())
    }
    putArray("errorStatus", errorStatus.toReadableArray())
    putArray("systemBatteryStatus", systemBatteryStatus.toReadableArray())
  }

/**
 * Element order is preserved.
 */
fun List<Int>.toReadableArray(): ReadableArray =
  WritableNativeArray().apply {
    this@toReadableArray.forEach {
      pushInt(it.toInt())
    }
  }
