/*
 * Dagger factory that builds a BleConnectionMonitor from CoreModule.providesBleConnectionMonitor,
 * fed an event factory and a logger. The two Providers are stored unresolved and queried only
 * inside get(), so creating this factory builds neither dependency up front. A null from the
 * module is rejected with a NullPointerException.
 */
package com.mellavan.ble.di;

import com.mellavan.ble.core.service.connection.BleConnectionEventFactory;
import com.mellavan.ble.core.service.connection.BleConnectionMonitor;
import com.mellavan.ble.logger.BleLoggerManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CoreModule_ProvidesBleConnectionMonitorFactory implements Factory<BleConnectionMonitor> {
  private final CoreModule module;

  private final Provider<BleConnectionEventFactory> bleConnectionEventFactoryProvider;

  private final Provider<BleLoggerManager> bleLoggerProvider;

  public CoreModule_ProvidesBleConnectionMonitorFactory(CoreModule module, Provider<BleConnectionEventFactory> bleConnectionEventFactoryProvider, Provider<BleLoggerManager> bleLoggerProvider) {
    this.module = module;
    this.bleConnectionEventFactoryProvider = bleConnectionEventFactoryProvider;
    this.bleLoggerProvider = bleLoggerProvider;
  }

  @Override
  public BleConnectionMonitor get() {
    // Resolves the event factory before the logger, then builds. No instance is kept, so every
    // call reaches the module again.
    return Preconditions.checkNotNull(
        module.providesBleConnectionMonitor(bleConnectionEventFactoryProvider.get(), bleLoggerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Does the same as the constructor, so wiring code can build the factory without calling new.
   */
  public static CoreModule_ProvidesBleConnectionMonitorFactory create(CoreModule module, Provider<BleConnectionEventFactory> bleConnectionEventFactoryProvider, Provider<BleLoggerManager> bleLoggerProvider) {
    return new CoreModule_ProvidesBleConnectionMonitorFactory(module, bleConnectionEventFactoryProvider, bleLoggerProvider);
  }

  /**
   * For callers already holding both dependencies; a null result is rejected in the same way as in
   * get().
   */
  public static BleConnectionMonitor proxyProvidesBleConnectionMonitor(CoreModule instance, BleConnectionEventFactory bleConnectionEventFactory, BleLoggerManager bleLogger) {
    return Preconditions.checkNotNull(
        instance.providesBleConnectionMonitor(bleConnectionEventFactory, bleLogger),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
