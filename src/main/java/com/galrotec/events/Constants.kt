/*
 * Integer Bluetooth state codes; BleState.toInt returns one of these four.
 */
package com.galrotec.events

object Constants {
  object BluetoothState {
    const val unauthorized = -1
    const val off = 0
    const val on = 1
    const val resetting = -2
  }
}
