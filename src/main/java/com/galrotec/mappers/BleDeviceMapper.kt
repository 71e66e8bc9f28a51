/*
 * Turns BLE device models into bridge maps of deviceId and deviceName. A list of them becomes an
 * array in the same order.
 */
package com.galrotec.mappers

import com.mellavan.ble.core.model.BleDeviceModel
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap

fun BleDeviceModel.toReadableMap(): ReadableMap =
  WritableNativeMap().apply {
    putString("deviceId", address)
    putString("deviceName", deviceName)
  }

/**
 * An empty list gives an empty array.
 */
fun List<BleDeviceModel>.toReadableArray(): ReadableArray =
  WritableNativeArray().apply {
    this@toReadableArray.forEach {
      pushMap(it.toReadableMap())
    }
  }
