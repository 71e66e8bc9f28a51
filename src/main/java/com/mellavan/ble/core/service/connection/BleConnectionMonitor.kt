/*
 * Joins the platform GATT callback to an Rx API keyed by device address. A subclass receives the
 * GATT events and exposes them as long-lived streams, such as connection state, notifications and
 * discovery or MTU status, or as one-shot Single waits for a discovery, descriptor write,
 * characteristic read or characteristic write.
 */
package com.mellavan.ble.core.service.connection

import android.bluetooth.BluetoothGattCallback
import com.mellavan.ble.core.model.BleConnectionState
import com.mellavan.ble.core.model.CharacteristicValue
import io.reactivex.rxjava3.core.Notification
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import java.util.UUID

/**
 * Instances are passed to BluetoothDevice.connectGatt by BluetoothManagerWrapperImplementation, so
 * the platform delivers that connection's GATT events to them.
 */
abstract class BleConnectionMonitor : BluetoothGattCallback() {

    abstract fun observeConnectionChanges(address: String): Observable<BleConnectionState>

    abstract fun waitServiceDiscovery(
        address: String,
    ): Single<String>

    abstract fun waitDescriptorWrite(
        address: String,
        characteristicUUID: UUID,
        descriptorUUID: UUID,
    ) : Single<String>

    abstract fun waitCharacteristicRead(
        address: String,
        uuid: UUID
    ): Single<CharacteristicValue>

    abstract fun waitCharacteristicWrite(
        address: String,
        uuid: UUID
    ): Single<CharacteristicValue>

    abstract fun getServiceDiscoveryStatus(address: String): Observable<Boolean>

    abstract fun getMTUChangeStatus(address: String): Observable<Boolean>

    /**
     * Items are Rx Notification objects, so an error or completion can travel as an item instead
     * of terminating the stream.
     */
    abstract fun observeCharacteristicChanges(
        address: String,
        uuid: UUID,
    ): Observable<Notification<CharacteristicValue>>

    abstract fun onMTUChangeRequested(address: String): Single<Boolean>


}
