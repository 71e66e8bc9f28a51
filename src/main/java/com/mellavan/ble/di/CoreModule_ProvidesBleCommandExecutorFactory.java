/*
 * Dagger factory that builds a BleCommandExecutor by calling CoreModule.providesBleCommandExecutor
 * with a connection pool, a connection monitor and a logger. Its dependencies arrive as Providers
 * and are resolved only when get() runs, so constructing the factory builds none of them. Both
 * get() and the static proxy reject a null result from the module.
 */
package com.mellavan.ble.di;

import com.mellavan.ble.core.service.connection.BleConnectionMonitor;
import com.mellavan.ble.core.service.connection.BleDeviceConnectionPool;
import com.mellavan.ble.core.service.connection.queue.BleCommandExecutor;
import com.mellavan.ble.logger.BleLoggerManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CoreModule_ProvidesBleCommandExecutorFactory implements Factory<BleCommandExecutor> {
  /**
   * The module instance whose method builds the executor; this factory only gathers that method's
   * arguments.
   */
  private final CoreModule module;

  private final Provider<BleDeviceConnectionPool> bleDeviceConnectionPoolProvider;

  private final Provider<BleConnectionMonitor> bleConnectionMonitorProvider;

  private final Provider<BleLoggerManager> loggerProvider;

  public CoreModule_ProvidesBleCommandExecutorFactory(CoreModule module, Provider<BleDeviceConnectionPool> bleDeviceConnectionPoolProvider, Provider<BleConnectionMonitor> bleConnectionMonitorProvider, Provider<BleLoggerManager> loggerProvider) {
    this.module = module;
    this.bleDeviceConnectionPoolProvider = bleDeviceConnectionPoolProvider;
    this.bleConnectionMonitorProvider = bleConnectionMonitorProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public BleCommandExecutor get() {
    // Resolves the pool, then the monitor, then the logger, in argument order, on every call.
    // Nothing is cached here, so repeated calls invoke the module method again.
    return Preconditions.checkNotNull(
        module.providesBleCommandExecutor(bleDeviceConnectionPoolProvider.get(), bleConnectionMonitorProvider.get(), loggerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static CoreModule_ProvidesBleCommandExecutorFactory create(CoreModule module, Provider<BleDeviceConnectionPool> bleDeviceConnectionPoolProvider, Provider<BleConnectionMonitor> bleConnectionMonitorProvider, Provider<BleLoggerManager> loggerProvider) {
    return new CoreModule_ProvidesBleCommandExecutorFactory(module, bleDeviceConnectionPoolProvider, bleConnectionMonitorProvider, loggerProvider);
  }

  /**
   * Same null check as get(), but takes instances that are already resolved, for callers that
   * bypass the providers.
   */
  public static BleCommandExecutor proxyProvidesBleCommandExecutor(CoreModule instance, BleDeviceConnectionPool bleDeviceConnectionPool, BleConnectionMonitor bleConnectionMonitor, BleLoggerManager logger) {
    return Preconditions.checkNotNull(
        instance.providesBleCommandExecutor(bleDeviceConnectionPool, bleConnectionMonitor, logger),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
