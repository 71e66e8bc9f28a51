/*
 * Exposes BLE connection control and GATT requests for a device address as Rx streams. Connections
 * are set up through a connection pool and a monitor. Reads, writes, notification changes, service
 * discovery and MTU requests go through an operation queue, whose callback completes a Single.
 * connectGatt waits for a Connected state and then discovers services; on any error it tears the
 * connection down and retries after a fixed delay until the configured count is used up.
 * observeConnectionChanges reports Connected only after services are discovered, and on
 * Disconnected it cleans up the address and may start a reconnection.
 */
package com.mellavan.ble.core.service.connection

import android.bluetooth.BluetoothProfile

import com.mellavan.ble.core.BleCore
import com.mellavan.ble.core.model.BleConnectionState
import com.mellavan.ble.core.model.CharacteristicPath
import com.mellavan.ble.core.model.CharacteristicValue
import com.mellavan.ble.core.model.DescriptorPath
import com.mellavan.ble.core.model.EventType
import com.mellavan.ble.core.service.connection.queue.BleOperation
import com.mellavan.ble.core.service.connection.queue.BleOperationQueue
import com.mellavan.ble.core.service.connection.queue.BleOperationResponse
import com.mellavan.ble.core.service.exceptions.OperationDequeuedException
import com.mellavan.ble.core.service.exceptions.ServiceNotFoundException
import com.mellavan.ble.logger.BleLogger

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Notification
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.BiFunction
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.UUID
import java.util.concurrent.TimeUnit

class BleConnectionServiceImplementation(
    private val bleConnectionMonitor: BleConnectionMonitor,
    private val bleDeviceConnectionPool: BleDeviceConnectionPool,
    private val bleOperationQueue: BleOperationQueue,
    private val bleCoreConfig: BleCore.Config,
    /**
     * @suppress
     */
    @Suppress("MemberVisibilityCanBePrivate")
    val logger: BleLogger
) : BleConnectionService {

    /**
     * Holds the single pending reconnection attempt for the whole service, for any address; each
     * new attempt disposes the previous one first.
     */
    private var reconnectionDisposable: Disposable? = null

    /**
     * The lock covers only building the Completable; the work runs on subscription, on the io
     * scheduler. Because retryWhen resubscribes the whole chain, every retry recreates the
     * connection through createConnectionIfNeeded.
     */
    @Synchronized
    override fun connectGatt(address: String): Completable =
        createConnectionIfNeeded(address)
            .andThen(bleConnectionMonitor.observeConnectionChanges(address))
            .switchMap {
                // An Error state fails the chain so that retryWhen sees it, instead of it being
                // dropped by the Connected filter below.
                if (it is BleConnectionState.Error)
                    Observable.error(it.error)
                else
                    Observable.just(it)
            }
            .filter { it is BleConnectionState.Connected }
            .firstOrError()
            .ignoreElement()
            .andThen(discoverServices(address))
            .retryWhen { errorFlowable ->
                getRetryObservable(errorFlowable, address)
            }
            .subscribeOn(Schedulers.io())

    override fun observeConnectionChanges(address: String): Observable<BleConnectionState> =
        bleConnectionMonitor
            .observeConnectionChanges(address)
            .switchMap { bleConnectionState ->
                bleConnectionMonitor
                    .getServiceDiscoveryStatus(address)
                    .map { servicesDiscovered ->
                        if (servicesDiscovered || bleConnectionState !is BleConnectionState.Connected)
                            // A Connected state is reported as Connecting(address) until discovery
                            // status turns true. For example, Connected while discovery is false
                            // emits Connecting; when discovery becomes true, Connected is emitted.
                            bleConnectionState
                        else BleConnectionState.Connecting(address)
                    }
                    .distinctUntilChanged()
                    .doOnNext {
                        if (it is BleConnectionState.Disconnected) {
                            // Cleanup runs as a side effect of observing. Its errors are swallowed
                            // by the empty handler, and only a disconnect not made by the user
                            // leads to a reconnection attempt.
                            disconnectInternal(address, it.disconnectedByUser)
                                .subscribe({
                                    if (!it.disconnectedByUser)
                                        attemptReconnectionIfNeeded(address)
                                }, {})
                        }
                    }
                    .distinctUntilChanged()
                    .doOnNext { logger.d(TAG, "Services discovered. ConnectionState: $it") }
            }

    private fun attemptReconnectionIfNeeded(address: String) {

        reconnectionDisposable?.dispose()

        // shouldAttemptReconnection is evaluated when this method runs, not at subscription.
        // Errors from connectGatt are ignored by the empty handler.
        reconnectionDisposable = Single.just(bleDeviceConnectionPool.shouldAttemptReconnection(address))
            .flatMapCompletable {
                if (it) connectGatt(address) else Completable.complete()
            }
            .subscribe({}, {})
    }

    override fun disconnect(address: String): Completable =
        disconnectInternal(address, true)

    private fun disconnectInternal(address: String, byUser: Boolean): Completable =
        Completable.fromAction {
            // These constants are passed to the monitor as the status of a state change, which
            // lets a user disconnect be told apart from a device one.
            val status = if (byUser) STATUS_DISCONNECTED_BY_USER else STATUS_DISCONNECTED_BY_DEVICE
            // With no server for the address nothing happens, so repeated calls for the same
            // address do no further work.
            if (bleDeviceConnectionPool.hasServer(address)) {
                val gattServer = bleDeviceConnectionPool.getServer(address)
                bleDeviceConnectionPool.disconnectAndRemove(address, byUser.not())
                // The server is fetched before removal so that the monitor can still be given a
                // disconnected state change for it. After that, pending operations for the address
                // are cleared.
                bleConnectionMonitor.onConnectionStateChange(gattServer, status, BluetoothProfile.STATE_DISCONNECTED)
                bleOperationQueue.clear(address)
            }
        }

    /**
     * Error and Dequeued responses already fail the Single in executeOperation, so the cast here
     * expects Success with a characteristic value present.
     */
    override fun read(address: String, characteristicPath: CharacteristicPath): Single<CharacteristicValue> =
        executeOperation(BleOperation.Read(address, characteristicPath))
            .map { it as BleOperationResponse.Success }
            .map { it.characteristicValue!! }

    override fun write(
        address: String,
        characteristicPath: CharacteristicPath,
        value: ByteArray,
        writeType: Int
    ): Completable =
        executeOperation(BleOperation.Write(address, characteristicPath, value, writeType))
            .ignoreElement()

    override fun observeCharacteristicChanges(
        address: String,
        characteristicPath: CharacteristicPath
    ): Observable<Notification<CharacteristicValue>> =
        bleConnectionMonitor.observeCharacteristicChanges(address, characteristicPath.uuid)

    override fun discoverServices(address: String): Completable =
        executeOperation(BleOperation.DiscoverServices(address)).ignoreElement()

    override fun enableNotifications(
        address: String,
        descriptorPath: DescriptorPath,
        eventType: EventType
    ): Completable =
        executeOperation(BleOperation.EnableNotifications(address, descriptorPath, eventType))
            .ignoreElement()

    override fun disableNotifications(address: String, descriptorPath: DescriptorPath): Completable =
        executeOperation(BleOperation.DisableNotifications(address, descriptorPath)).ignoreElement()

    override fun containsServices(address: String, serviceIds: List<UUID>): Single<Boolean> =
        Single.create<Boolean> {
            // Emits true only when no lookup throws. Any exception, including one from getServer
            // or for a service the device does not offer, gives false, and an empty list gives true.
            if (it.isDisposed.not()) {
                try {
                    serviceIds.forEach { serviceId ->
                        bleDeviceConnectionPool.getServer(address).getService(serviceId)
                            ?: throw ServiceNotFoundException(message = address, service = serviceId.toString())
                    }

                    it.onSuccess(true)

                } catch (e: Throwable) {
                    it.onSuccess(false)
                }
            }
        }

    override fun requestMTU(address: String, size: Int): Single<Boolean> =
        executeOperation(BleOperation.RequestMTU(address, size))
            .flatMap {
                Single.just(it is BleOperationResponse.Success)
            }

    private fun executeOperation(bleOperation: BleOperation) =
        Single.create<BleOperationResponse> {
            // Enqueueing happens on subscription, on the main thread. The callback can fire more
            // than once: InProgress only logs, while Success, Error and Dequeued end the Single.
            // Disposing the Single only stops later deliveries; nothing here removes the queued
            // operation.
            bleOperationQueue.enqueue(bleOperation) { operationResponse ->
                if (it.isDisposed.not()) {
                    when (operationResponse) {
                        is BleOperationResponse.Error -> it.onError(operationResponse.throwable)
                        is BleOperationResponse.Success -> it.onSuccess(operationResponse)
                        is BleOperationResponse.InProgress -> logger.d(TAG, "Executing operation $bleOperation")
                        is BleOperationResponse.Dequeued -> it.onError(OperationDequeuedException(bleOperation.address))
                    }
                }
            }
        }.subscribeOn(AndroidSchedulers.mainThread())

    /**
     * Runs both steps on every call: any existing connection for the address is removed with the
     * flag false, and then a fresh one is added with the monitor.
     */
    private fun createConnectionIfNeeded(address: String) = Completable.fromAction {
        bleDeviceConnectionPool.disconnectAndRemove(address, false)
        bleDeviceConnectionPool.add(address, bleConnectionMonitor)
    }

    /**
     * Each error is zipped with an index from 0 to connectRetryCount. For example, with a count of
     * 2, errors 0 and 1 each wait RETRY_DELAY_IN_S and then resubscribe, and error 2 (the third
     * failure) is rethrown, so there is one attempt plus two retries.
     */
    private fun getRetryObservable(errorFlowable: Flowable<Throwable>, address: String) =
        errorFlowable.zipWith(Flowable.range(0, bleCoreConfig.connectRetryCount + 1),
            BiFunction { throwable: Throwable, retryCount: Int ->
                logger.i(TAG, "BLE connection on address $address retry count: $retryCount")
                Pair(throwable, retryCount)
            }).concatMap { errorCountPair ->
            val throwable = errorCountPair.first
            val retryCount = errorCountPair.second

            bleDeviceConnectionPool.disconnectAndRemove(address, true)

            // On the last allowed index, the device-side cleanup runs and the original error is
            // passed on, which ends retryWhen with that error.
            if (retryCount >= bleCoreConfig.connectRetryCount) {
                disconnectInternal(address, false).andThen(Flowable.error(throwable))
            } else {
                disconnectInternal(address, false)
                    .andThen(Flowable.timer(RETRY_DELAY_IN_S, TimeUnit.SECONDS))
            }
        }

    companion object {
        /**
         * Delay in seconds before each reconnect attempt in getRetryObservable.
         */
        private const val RETRY_DELAY_IN_S = 2L

        private const val STATUS_DISCONNECTED_BY_USER = 0

        private const val STATUS_DISCONNECTED_BY_DEVICE = 19

        /**
         * Log tag shared by this class's debug and info messages.
         */
        val TAG = BleConnectionServiceImplementation::class.simpleName!!
    }
}
