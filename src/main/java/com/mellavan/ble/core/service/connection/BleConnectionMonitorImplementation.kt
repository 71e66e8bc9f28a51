/*
 * Turns Bluetooth GATT callbacks into RxJava streams keyed by device address. Connection state,
 * service discovery and MTU flags live in per-address BehaviorSubjects, so a late subscriber still
 * sees the latest value. Read, write and descriptor-write results pass through PublishSubjects
 * that reach only current subscribers, so a wait must be subscribed before its operation is sent.
 * Reads and notifications also update a shadow map of the latest value for each device and
 * characteristic, which observeCharacteristicChanges filters. The wait methods use checkStatus to
 * turn a failed GATT status into an error.
 */
package com.mellavan.ble.core.service.connection

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor

import com.mellavan.ble.core.model.BleConnectionState
import com.mellavan.ble.core.model.CharacteristicValue
import com.mellavan.ble.logger.BleLogger

import io.reactivex.rxjava3.core.Notification
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.PublishSubject

import java.util.UUID

/**
 * bleConnectionEventFactory turns each raw device, newState and status triple into the
 * BleConnectionState pushed to connection observers.
 */
class BleConnectionMonitorImplementation constructor(
    private val bleConnectionEventFactory: BleConnectionEventFactory,
    private val bleLogger: BleLogger
) : BleConnectionMonitor() {

    companion object {
        /**
         * simpleName is non-null for a named class, so the !! does not throw here.
         */
        val TAG = BleConnectionMonitorImplementation::class.simpleName!!
    }

    /**
     * Subjects here are created only by observeConnectionChanges and have no default value, so a
     * subscriber gets nothing until the first state recorded after creation.
     */
    private val connectionStateMap = mutableMapOf<String, BehaviorSubject<BleConnectionState>>()
    /**
     * Discovery and MTU flags per address both start at false when first requested.
     */
    private val serviceDiscoveryMap = mutableMapOf<String, BehaviorSubject<Boolean>>()
    private val mtuChangeMap = mutableMapOf<String, BehaviorSubject<Boolean>>()

    // Latest known characteristic values, keyed by device address
    private val deviceShadowSubject: BehaviorSubject<Map<String, BleDeviceShadow>> =
        BehaviorSubject.create()

    /**
     * These result streams are shared by all addresses; each wait filters by address and UUID, and
     * a result emitted while nobody is subscribed is lost.
     */
    private val characteristicWriteSubject = PublishSubject.create<CharacteristicDto>()
    private val characteristicReadSubject = PublishSubject.create<CharacteristicDto>()
    private val descriptorWriteSubject = PublishSubject.create<DescriptorDto>()

    override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
        bleLogger.d(TAG, "onConnectionStateChange: ${gatt?.device?.address}, status=$status newState=$newState")
        // Any state change, connect or disconnect, resets discovery to false. A
        // waitServiceDiscovery after a reconnect therefore waits for the next successful discovery
        // instead of replaying an old true.
        gatt?.device?.address?.let { getServiceDiscoverySubject(it).onNext(false) }
        updateConnectionStateSubject(
            gatt,
            bleConnectionEventFactory.create(gatt?.device, newState, status)
        )
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
        bleLogger.d(TAG, "onServicesDiscovered: ${gatt?.device?.address}, status=$status")
        // A failed discovery emits false, which waitServiceDiscovery filters out, so it keeps
        // waiting rather than failing.
        gatt?.device?.address?.let { getServiceDiscoverySubject(it).onNext(status == BluetoothGatt.GATT_SUCCESS) }
    }

    override fun onCharacteristicRead(
        gatt: BluetoothGatt?,
        characteristic: BluetoothGattCharacteristic?,
        status: Int
    ) {
        bleLogger.d(
            TAG,
            "onCharacteristicRead: ${characteristic?.uuid}:${characteristic?.value} status:$status"
        )
        // The shadow and its observers get the value before waitCharacteristicRead subscribers do,
        // and the read keeps its status in both places.
        updateDeviceShadow(gatt, characteristic, status)
        gatt?.device?.address?.let {
            if (characteristic != null) {
                characteristicReadSubject
                    .onNext(
                        CharacteristicDto(
                            serverAddress = it,
                            uuid = characteristic.uuid,
                            characteristicValue = CharacteristicValue(
                                uuid = characteristic.uuid,
                                value = characteristic.value,
                                status = status
                            )
                        )
                    )
            }
        }
    }

    override fun onCharacteristicWrite(
        gatt: BluetoothGatt?,
        characteristic: BluetoothGattCharacteristic?,
        status: Int
    ) {
        val address = gatt?.device?.address
        bleLogger.d(
            TAG,
            "onCharacteristicWrite: address:$address " +
                    "char: ${characteristic?.uuid}:${characteristic?.value?.joinToString(separator = ",")} status:$status"
        )
        // Writes reach only waitCharacteristicWrite; unlike reads, they do not update the shadow.
        address?.let {
            if (characteristic != null) {
                characteristicWriteSubject
                    .onNext(
                        CharacteristicDto(
                            serverAddress = it,
                            uuid = characteristic.uuid,
                            characteristicValue = CharacteristicValue(
                                uuid = characteristic.uuid,
                                value = characteristic.value,
                                status = status
                            )

                        )
                    )
            }
        }
    }

    override fun onCharacteristicChanged(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?) {
        bleLogger.d(
            TAG,
            "onCharacteristicChanged: ${characteristic?.uuid}:${characteristic?.value?.joinToString(separator = ",")}"
        )
        // Notifications only update the shadow, with a null status, and never reach the read or
        // write waiters.
        updateDeviceShadow(gatt, characteristic, null)
    }

    /**
     * Descriptor reads, reliable write completion and RSSI reads only pass on to the superclass;
     * no subject here carries them.
     */
    override fun onDescriptorRead(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, status: Int) {
        super.onDescriptorRead(gatt, descriptor, status)
    }

    override fun onDescriptorWrite(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, status: Int) {
        bleLogger.d(
            TAG,
            "onDescriptorWrite: ${descriptor?.uuid}:${descriptor?.value} status:$status"
        )
        gatt?.device?.address?.let {
            // Failed descriptor writes are emitted with their status, so a matching
            // waitDescriptorWrite fails instead of waiting.
            if (descriptor != null) {
                // The DTO is matched by the parent characteristic UUID plus the descriptor UUID.
                // Its CharacteristicValue carries the characteristic UUID, so a checkStatus error
                // names the characteristic, not the descriptor.
                descriptorWriteSubject
                    .onNext(
                        DescriptorDto(
                            serverAddress = it,
                            characteristic = descriptor.characteristic.uuid,
                            uuid = descriptor.uuid,
                            value = CharacteristicValue(
                                uuid = descriptor.characteristic.uuid,
                                value = descriptor.value,
                                status = status
                            )
                        )
                    )
            }
        }
    }

    override fun onReliableWriteCompleted(gatt: BluetoothGatt?, status: Int) {
        super.onReliableWriteCompleted(gatt, status)
    }

    override fun onReadRemoteRssi(gatt: BluetoothGatt?, rssi: Int, status: Int) {
        super.onReadRemoteRssi(gatt, rssi, status)
    }

    override fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int) {
        // Emits true whatever the status, so a failed MTU request still reads as changed.
        gatt?.device?.address?.let { getMTUChangeSubject(it).onNext(true) }
        super.onMtuChanged(gatt, mtu, status)
    }

    /**
     * Creates the subject if needed. A subscriber gets the latest recorded state, or waits for the
     * next callback if none has been recorded since creation.
     */
    override fun observeConnectionChanges(address: String): Observable<BleConnectionState> =
        getConnectionStateSubject(address)

    private fun getConnectionStateSubject(address: String): BehaviorSubject<BleConnectionState> {
        if (connectionStateMap[address] == null) {
            connectionStateMap[address] = BehaviorSubject.create()
        }
        return connectionStateMap[address]!!
    }

    /**
     * Example: with the flag at false the Single waits, and once onServicesDiscovered emits true
     * it succeeds with the address. If the flag is already true, it succeeds at once from the
     * replayed value.
     */
    override fun waitServiceDiscovery(address: String): Single<String> =
        getServiceDiscoverySubject(address)
            .filter { it }
            .map { address }
            .firstOrError()

    /**
     * Takes the first write matching all three of address, characteristic UUID and descriptor
     * UUID; a non-success status on that write then becomes an error.
     */
    override fun waitDescriptorWrite(address: String, characteristic: UUID, descriptor: UUID): Single<String> =
        descriptorWriteSubject
            .filter { it.serverAddress == address && it.characteristic == characteristic && it.uuid == descriptor }
            .firstOrError()
            .flatMap { checkStatus(it.value).map { address } }
            .doOnSubscribe { bleLogger.d(TAG, "Subscribed to waitDescriptorWrite $address") }


    override fun getServiceDiscoveryStatus(address: String): Observable<Boolean> =
        getServiceDiscoverySubject(address)

    private fun getServiceDiscoverySubject(address: String): BehaviorSubject<Boolean> {
        if (serviceDiscoveryMap[address] == null) {
            serviceDiscoveryMap[address] = BehaviorSubject.createDefault(false)
        }
        return serviceDiscoveryMap[address]!!
    }

    override fun observeCharacteristicChanges(
        address: String,
        characteristic: UUID
    ): Observable<Notification<CharacteristicValue>> {
        // The shadow subject replays its latest map, so a new subscriber gets the current value at
        // once if one is known. Every update for any device or characteristic re-emits the whole
        // map, and distinctUntilChanged drops a notification equal to the previous one. Values are
        // only ever wrapped as onNext notifications.
        return deviceShadowSubject
            .filter { it[address] != null }
            .map { it[address]!! }
            .filter { it.characteristics[characteristic.toString()] != null }
            .map { Notification.createOnNext(it.characteristics[characteristic.toString()]!!) }
            .distinctUntilChanged()
    }

    /**
     * The second filter compares UUID strings ignoring case; both filters must pass before the
     * first result is taken.
     */
    override fun waitCharacteristicWrite(address: String, characteristic: UUID): Single<CharacteristicValue> =
        characteristicWriteSubject
            .filter { it.serverAddress == address && it.uuid == characteristic }
            .filter { it.characteristicValue.uuid.toString().equals(characteristic.toString(), true) }
            .map { it.characteristicValue }
            .firstOrError()
            .flatMap { checkStatus(it) }


    /**
     * Works like waitCharacteristicWrite, but on read results, which by this point have already
     * updated the shadow.
     */
    override fun waitCharacteristicRead(address: String, characteristic: UUID): Single<CharacteristicValue> =
        characteristicReadSubject
            .filter { it.serverAddress == address && it.uuid == characteristic }
            .filter { it.characteristicValue.uuid.toString().equals(characteristic.toString(), true) }
            .map { it.characteristicValue }
            .firstOrError()
            .flatMap { checkStatus(it) }


    /**
     * A read, write or descriptor write that the device answers with a failure status fails its
     * wait.
     */
    private fun checkStatus(value: CharacteristicValue): Single<CharacteristicValue> =
        if (value.status == BluetoothGatt.GATT_SUCCESS) Single.just(value)
        else Single.error(RuntimeException("GATT operation on ${value.uuid} failed with status ${value.status}"))

    /**
     * Builds new maps on every update instead of editing the previous ones, so maps already
     * emitted to subscribers stay unchanged. Example: a shadow of {A: {x}} plus a notification for
     * y on A gives {A: {x, y}}. Notifications store a null status, while reads store theirs.
     * Synchronized, so updates for two devices arriving on different threads both stay.
     */
    @Synchronized
    private fun updateDeviceShadow(
        gatt: BluetoothGatt?,
        characteristic: BluetoothGattCharacteristic?,
        status: Int?
    ) {
        val address = gatt?.device?.address
        address?.let {
            if (characteristic != null) {
                // Starts from an empty map when the shadow subject has not emitted yet.
                val deviceShadows: MutableMap<String, BleDeviceShadow> =
                    (deviceShadowSubject.value?.toMutableMap() ?: mutableMapOf())
                val deviceShadow = deviceShadows[address] ?: BleDeviceShadow(emptyMap())
                val characteristicsMap = mutableMapOf<String, CharacteristicValue>()
                characteristicsMap.putAll(deviceShadow.characteristics)
                // Keyed by the UUID string, so a new value for the same characteristic replaces
                // the old one.
                characteristicsMap[characteristic.uuid.toString()] =
                    CharacteristicValue(
                        uuid = characteristic.uuid,
                        value = characteristic.value,
                        status = status
                    )
                deviceShadows[address] = BleDeviceShadow(characteristicsMap)
                deviceShadowSubject.onNext(deviceShadows)
            }
        }
    }


    private fun updateConnectionStateSubject(gatt: BluetoothGatt?, connectionState: BleConnectionState) {
        // Uses a plain lookup rather than getConnectionStateSubject, so a state change for an
        // address nobody has observed yet is not recorded.
        gatt?.device?.address
            ?.let { connectionStateMap[it]?.onNext(connectionState)}

    }

    override fun getMTUChangeStatus(address: String): Observable<Boolean> = getMTUChangeSubject(address)

    /**
     * Created lazily with false, like the discovery flag.
     */
    private fun getMTUChangeSubject(address: String): BehaviorSubject<Boolean> {
        if (mtuChangeMap[address] == null) {
            mtuChangeMap[address] = BehaviorSubject.createDefault(false)
        }
        return mtuChangeMap[address]!!
    }

    /**
     * Resets the flag to false so that a later true from onMtuChanged reflects this request. The
     * returned Single succeeds at once and does not wait for the change; callers watch
     * getMTUChangeStatus for that.
     */
    override fun onMTUChangeRequested(address: String): Single<Boolean> {
        getMTUChangeSubject(address).onNext(false)
        return Single.just(true)
    }
}
