/*
 * Contract for upgrade commands: observeChanges streams value changes of the request's
 * characteristic, and execute writes a command to it.
 */
package com.mellavan.tm.command.upgradeservice

import android.bluetooth.BluetoothGattCharacteristic
import com.mellavan.ble.core.model.CharacteristicValue
import com.mellavan.tm.model.UpgradeServiceRequest
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable

interface UpgradeCommand {
    fun observeChanges(upgradeServiceRequest: UpgradeServiceRequest): Observable<CharacteristicValue>
    /**
     * Implementations inherit this default write type when callers omit it.
     */
    fun execute(upgradeServiceRequest: UpgradeServiceRequest, writeType: Int? = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT): Completable
}
