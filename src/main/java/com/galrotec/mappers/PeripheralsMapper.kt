/*
 * Turns peripheral responses into bridge maps of string identity fields plus index and status. A
 * list becomes an array in the same order.
 */
package com.galrotec.mappers

import com.mellavan.tm.model.MotorServiceResponse
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap

fun MotorServiceResponse.Peripheral.toReadableMap() : ReadableMap {
  return WritableNativeMap().apply {
    putString("manufacturerName", manufacturerName)
    putString("serialNumber", serialNumber)
    putString("softwareVersion", softwareVersion)
    putString("firmwareVersion", firmwareVersion)
    putString("hardwareVersion", hardwareVersion)
    putString("deviceModel", deviceModel)
    // The "index" key carries numberOfDevice.
    putInt("index", numberOfDevice)
    putInt("status", status)
  }
}

/**
 * An empty list gives an empty array.
 */
fun List<MotorServiceResponse.Peripheral>.toReadableArray(): ReadableArray =
  WritableNativeArray().apply {
    this@toReadableArray.forEach {
      pushMap(it.toReadableMap())
    }
  }
