/*
 * Registration lifecycle plus a stream of Bluetooth states fed by broadcasts received while
 * registered.
 */
package com.mellavan.ble.core.service.system

import io.reactivex.rxjava3.core.Observable

interface BluetoothStateReceiver {
    fun register()
    fun deregister()
    fun observeBluetoothStateChanges(): Observable<BleState>
}
