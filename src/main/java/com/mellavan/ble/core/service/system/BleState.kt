/*
 * States carried by the Bluetooth state stream, including location being switched off.
 */
package com.mellavan.ble.core.service.system

enum class BleState {
    TURNING_ON,
    TURNING_OFF,
    ON,
    OFF,
    LOCATION_NOT_ENABLED,
}
