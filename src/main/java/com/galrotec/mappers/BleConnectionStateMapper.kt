/*
 * Turns a BLE connection state into a bridge map with deviceId and isConnected, and adds
 * deviceName only when the state is Connected.
 */
package com.galrotec.mappers

import com.mellavan.ble.core.model.BleConnectionState
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeMap

fun BleConnectionState.toReadableMap(): WritableMap =
  WritableNativeMap().apply {
    putString("deviceId",address)
    val connected = this@toReadableMap is BleConnectionState.Connected
    putBoolean("isConnected", connected)
    if (connected) {
      // The cast holds because connected is true only for a Connected state.
      putString("deviceName", (this@toReadableMap as BleConnectionState.Connected).deviceName)
    }
  }
