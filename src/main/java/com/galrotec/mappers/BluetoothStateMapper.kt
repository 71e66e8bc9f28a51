/*
 * Maps each BleState to a Constants.BluetoothState code. TURNING_ON and TURNING_OFF both give
 * resetting (-2).
 */
package com.galrotec.mappers

import com.mellavan.ble.core.service.system.BleState
import com.galrotec.events.Constants

/**
 * This when has no else branch, so a new BleState value needs a case here.
 */
fun BleState.toInt() = when (this) {
  BleState.TURNING_OFF,
  BleState.TURNING_ON -> Constants.BluetoothState.resetting
  BleState.ON -> Constants.BluetoothState.on
  BleState.OFF -> Constants.BluetoothState.off
  BleState.LOCATION_NOT_ENABLED -> Constants.BluetoothState.unauthorized
}
