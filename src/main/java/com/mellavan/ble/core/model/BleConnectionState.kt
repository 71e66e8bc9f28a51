/*
 * Models a connection's lifecycle as a sealed set of four states, each carrying the device
 * address.
 */
package com.mellavan.ble.core.model

sealed class BleConnectionState(open val address: String) {
    data class Connecting(override val address: String) : BleConnectionState(address)
    data class Connected(override val address: String, val deviceName: String) : BleConnectionState(address)
    /**
     * Flag separates user-requested disconnects from other drops.
     */
    data class Disconnected(override val address: String, val disconnectedByUser: Boolean) : BleConnectionState(address)
    data class Error(override val address: String, val error: Throwable) : BleConnectionState(address)
}
