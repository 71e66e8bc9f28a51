/*
 * Checks BLE prerequisites as a deferred Completable and streams Bluetooth and location state as
 * BleState values.
 */
package com.mellavan.ble.core.service.system

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable

interface BleSystemService {
    fun checkBlePrerequisites(): Completable
    fun observeBluetoothStateChanges(): Observable<BleState>
}
