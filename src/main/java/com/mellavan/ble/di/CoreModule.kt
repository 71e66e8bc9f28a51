/*
 * Supplies the Dagger bindings that assemble the BLE core from its services. The module holds the
 * context and config; the context binding hands out the application context, and config goes to
 * the connection service and the operation queue. The connection pool wraps the Bluetooth manager
 * wrapper, the command executor uses the pool and the connection monitor, and the queue uses the
 * executor. The connection service combines monitor, pool and queue, and BleCore joins the system,
 * scanning and connection services with the wrapper and logger. Every binding except the state
 * receiver is @CoreScope, so each component shares one instance among its users.
 */
package com.mellavan.ble.di

import android.content.Context

import com.mellavan.ble.core.BleCore
import com.mellavan.ble.core.BleCoreImplementation
import com.mellavan.ble.core.service.connection.BleConnectionEventFactory
import com.mellavan.ble.core.service.connection.BleConnectionMonitor
import com.mellavan.ble.core.service.connection.BleConnectionMonitorImplementation
import com.mellavan.ble.core.service.connection.BleConnectionService
import com.mellavan.ble.core.service.connection.BleConnectionServiceImplementation
import com.mellavan.ble.core.service.connection.BleConnectionStateFactoryImplementation
import com.mellavan.ble.core.service.connection.BleDeviceConnectionPool
import com.mellavan.ble.core.service.connection.BleDeviceConnectionPoolImplementation
import com.mellavan.ble.core.service.connection.BluetoothManagerWrapper
import com.mellavan.ble.core.service.connection.BluetoothManagerWrapperImplementation
import com.mellavan.ble.core.service.connection.queue.BleCommandExecutor
import com.mellavan.ble.core.service.connection.queue.BleCommandExecutorImplementation
import com.mellavan.ble.core.service.connection.queue.BleOperationQueue
import com.mellavan.ble.core.service.connection.queue.BleOperationQueueImplementation
import com.mellavan.ble.core.service.scan.BleScanningService
import com.mellavan.ble.core.service.scan.BleScanningServiceImplementation
import com.mellavan.ble.core.service.scan.ObservableScanCallback
import com.mellavan.ble.core.service.scan.ObservableScanCallbackImplementation
import com.mellavan.ble.core.service.system.BleSystemService
import com.mellavan.ble.core.service.system.BleSystemServiceImplementation
import com.mellavan.ble.core.service.system.BluetoothStateReceiver
import com.mellavan.ble.core.service.system.BluetoothStateReceiverImplementation
import com.mellavan.ble.logger.BleLoggerManager
import com.mellavan.ble.logger.BleLoggerManagerImplementation

import dagger.Module
import dagger.Provides

@Module
class CoreModule(
    private val context: Context,
    val config: BleCore.Config
) {
    /**
     * The application context outlives any activity, so scoped objects holding it do not keep an
     * activity alive.
     */
    @Provides
    @CoreScope
    fun providesContext(): Context = context.applicationContext

    @Provides
    @CoreScope
    fun providesBleConnectionService(
        bleConnectionMonitor: BleConnectionMonitor,
        bleDeviceConnectionPool: BleDeviceConnectionPool,
        bleOperationQueue: BleOperationQueue,
        logger: BleLoggerManager
    ): BleConnectionService {
        return BleConnectionServiceImplementation(
            bleConnectionMonitor,
            bleDeviceConnectionPool,
            bleOperationQueue,
            config,
            logger
        )
    }

    @Provides
    @CoreScope
    fun providesBleConnectionMonitor(
        bleConnectionEventFactory: BleConnectionEventFactory,
        bleLogger: BleLoggerManager
    ): BleConnectionMonitor {
        return BleConnectionMonitorImplementation(bleConnectionEventFactory, bleLogger)
    }

    @Provides
    @CoreScope
    fun providesBleDeviceConnectionPool(
        bluetoothManagerWrapper: BluetoothManagerWrapper,
    ): BleDeviceConnectionPool {
        return BleDeviceConnectionPoolImplementation(bluetoothManagerWrapper)
    }

    /**
     * Receives the same scoped pool and monitor instances as the connection service.
     */
    @Provides
    @CoreScope
    fun providesBleCommandExecutor(
        bleDeviceConnectionPool: BleDeviceConnectionPool,
        bleConnectionMonitor: BleConnectionMonitor,
        logger: BleLoggerManager
    ): BleCommandExecutor {
        return BleCommandExecutorImplementation(
            bleDeviceConnectionPool,
            bleConnectionMonitor,
            logger
        )
    }

    /**
     * The config passed here is the same object the connection service receives.
     */
    @Provides
    @CoreScope
    fun providesBleOperationQueue(
        bleCommandExecutor: BleCommandExecutor,
        bleLogger: BleLoggerManager
    ): BleOperationQueue {
        return BleOperationQueueImplementation(bleCommandExecutor, config, bleLogger)
    }

    @Provides
    @CoreScope
    fun providesBluetoothManagerWrapper(
        context: Context
    ): BluetoothManagerWrapper {
        return BluetoothManagerWrapperImplementation(context)
    }

    /**
     * Only this provider takes the receiver, and being scoped it runs once per component, so each
     * component's system service owns one receiver and one subscription count.
     */
    @Provides
    @CoreScope
    fun providesBlePermissionService(
        context: Context,
        bluetoothStateReceiver: BluetoothStateReceiver
    ): BleSystemService {
        return BleSystemServiceImplementation(context, bluetoothStateReceiver)
    }

    /**
     * One callback instance per component, handed to the scanning service.
     */
    @Provides
    @CoreScope
    fun providesObservableScanCallback(): ObservableScanCallback {
        return ObservableScanCallbackImplementation()
    }

    @Provides
    @CoreScope
    fun providesBleScanningService(
        context: Context,
        observableScanCallback: ObservableScanCallback,
        logger: BleLoggerManager
    ): BleScanningService {
        return BleScanningServiceImplementation(context, observableScanCallback, logger)
    }

    /**
     * The wrapper given here is the same instance the connection pool holds.
     */
    @Provides
    @CoreScope
    fun providesBleCore(
        bleSystemService: BleSystemService,
        bleScanningService: BleScanningService,
        bleConnectionService: BleConnectionService,
        bluetoothManagerWrapper: BluetoothManagerWrapper,
        logger: BleLoggerManager,
    ): BleCore {
        return BleCoreImplementation(
            bleSystemService,
            bleScanningService,
            bleConnectionService,
            bluetoothManagerWrapper,
            logger,
        )
    }

    @CoreScope
    @Provides
    fun providesLoggerManager(): BleLoggerManager {
        return BleLoggerManagerImplementation()
    }

    /**
     * Bound under the connection event factory type and consumed by the connection monitor.
     */
    @CoreScope
    @Provides
    fun providesBleConnectionEventFactory(): BleConnectionEventFactory {
        return BleConnectionStateFactoryImplementation()
    }

    /**
     * Unscoped, so each request builds a new receiver with its own relay; state is shared only
     * through the single scoped system service that requests it.
     */
    @Provides
    fun providesBleStateReceiver(context: Context): BluetoothStateReceiver {
        return BluetoothStateReceiverImplementation(context)
    }
}
