/*
 * Turns a custom data response into a bridge map in which messageVersion is always present.
 */
package com.galrotec.mappers

import com.mellavan.tm.model.MotorServiceResponse
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeMap

fun MotorServiceResponse.CustomData.toReadableMap(): ReadableMap =
  WritableNativeMap().apply {
    putInt("messageVersion", messageVersion)
    // A null field is left out rather than written as null, so the receiver sees the key missing.
    depth?.let {
      putDouble("depth", it.toDouble())
    }
    currentLatitude?.let {
      putDouble("currentLatitude", it.toDouble())
    }
    currentLongitude?.let {
      putDouble("currentLongitude", it.toDouble())
    }
    currentTime?.let {
      // Only currentTime is written as an int, through toInt; the other optional values are
      // written as doubles.
      putInt("currentTime", it.toInt())
    }
    speedOverGround?.let {
      putDouble("speedOverGround", it.toDouble())
    }
    waterTemperature?.let {
      putDouble("waterTemperature", it.toDouble())
    }
  }
