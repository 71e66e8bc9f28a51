/*
 * Dagger factory for BleConnectionService. get() resolves a connection monitor, a device
 * connection pool, an operation queue and a logger from its Providers and passes them, in that
 * order, to CoreModule.providesBleConnectionService. Providers are dereferenced only at get()
 * time, so no dependency is built while the factory itself is being constructed. Both get() and
 * the static proxy throw a NullPointerException when the module returns null.
 */
package com.mellavan.ble.di;

import com.mellavan.ble.core.service.connection.BleConnectionMonitor;
import com.mellavan.ble.core.service.connection.BleConnectionService;
import com.mellavan.ble.core.service.connection.BleDeviceConnectionPool;
import com.mellavan.ble.core.service.connection.queue.BleOperationQueue;
import com.mellavan.ble.logger.BleLoggerManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CoreModule_ProvidesBleConnectionServiceFactory implements Factory<BleConnectionService> {
  /**
   * The module that receives the four resolved dependencies; its method alone decides how the
   * service is put together.
   */
  private final CoreModule module;

  private final Provider<BleConnectionMonitor> bleConnectionMonitorProvider;

  private final Provider<BleDeviceConnectionPool> bleDeviceConnectionPoolProvider;

  private final Provider<BleOperationQueue> bleOperationQueueProvider;

  private final Provider<BleLoggerManager> loggerProvider;

  public CoreModule_ProvidesBleConnectionServiceFactory(CoreModule module, Provider<BleConnectionMonitor> bleConnectionMonitorProvider, Provider<BleDeviceConnectionPool> bleDeviceConnectionPoolProvider, Provider<BleOperationQueue> bleOperationQueueProvider, Provider<BleLoggerManager> loggerProvider) {
    this.module = module;
    this.bleConnectionMonitorProvider = bleConnectionMonitorProvider;
    this.bleDeviceConnectionPoolProvider = bleDeviceConnectionPoolProvider;
    this.bleOperationQueueProvider = bleOperationQueueProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public BleConnectionService get() {
    // Each call fetches all four dependencies again and calls the module again; this class caches
    // nothing between calls.
    return Preconditions.checkNotNull(
        module.providesBleConnectionService(bleConnectionMonitorProvider.get(), bleDeviceConnectionPoolProvider.get(), bleOperationQueueProvider.get(), loggerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static shortcut for the constructor, with the same argument order.
   */
  public static CoreModule_ProvidesBleConnectionServiceFactory create(CoreModule module, Provider<BleConnectionMonitor> bleConnectionMonitorProvider, Provider<BleDeviceConnectionPool> bleDeviceConnectionPoolProvider, Provider<BleOperationQueue> bleOperationQueueProvider, Provider<BleLoggerManager> loggerProvider) {
    return new CoreModule_ProvidesBleConnectionServiceFactory(module, bleConnectionMonitorProvider, bleDeviceConnectionPoolProvider, bleOperationQueueProvider, loggerProvider);
  }

  /**
   * Takes ready instances instead of providers. The argument order must match the module method's:
   * monitor, pool, queue, logger.
   */
  public static BleConnectionService proxyProvidesBleConnectionService(CoreModule instance, BleConnectionMonitor bleConnectionMonitor, BleDeviceConnectionPool bleDeviceConnectionPool, BleOperationQueue bleOperationQueue, BleLoggerManager logger) {
    return Preconditions.checkNotNull(
        instance.providesBleConnectionService(bleConnectionMonitor, bleDeviceConnectionPool, bleOperationQueue, logger),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
