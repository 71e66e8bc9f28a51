/*
 * Dagger factory for BleCore, which CoreModule.providesBleCore assembles from a system service, a
 * scanning service, a connection service, a BluetoothManagerWrapper and a logger. The five
 * Providers are left untouched until get(), which resolves them left to right and hands them
 * straight to the module. Neither get() nor the static proxy lets a null through:
 * Preconditions.checkNotNull throws a NullPointerException with the fixed message. Because get()
 * caches nothing, calling it twice invokes providesBleCore twice.
 */
package com.mellavan.ble.di;

import com.mellavan.ble.core.BleCore;
import com.mellavan.ble.core.service.connection.BleConnectionService;
import com.mellavan.ble.core.service.connection.BluetoothManagerWrapper;
import com.mellavan.ble.core.service.scan.BleScanningService;
import com.mellavan.ble.core.service.system.BleSystemService;
import com.mellavan.ble.logger.BleLoggerManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CoreModule_ProvidesBleCoreFactory implements Factory<BleCore> {
  private final CoreModule module;

  private final Provider<BleSystemService> bleSystemServiceProvider;

  private final Provider<BleScanningService> bleScanningServiceProvider;

  private final Provider<BleConnectionService> bleConnectionServiceProvider;

  private final Provider<BluetoothManagerWrapper> bluetoothManagerWrapperProvider;

  private final Provider<BleLoggerManager> loggerProvider;

  /**
   * Only stores the providers; none of them is called here.
   */
  public CoreModule_ProvidesBleCoreFactory(CoreModule module, Provider<BleSystemService> bleSystemServiceProvider, Provider<BleScanningService> bleScanningServiceProvider, Provider<BleConnectionService> bleConnectionServiceProvider, Provider<BluetoothManagerWrapper> bluetoothManagerWrapperProvider, Provider<BleLoggerManager> loggerProvider) {
    this.module = module;
    this.bleSystemServiceProvider = bleSystemServiceProvider;
    this.bleScanningServiceProvider = bleScanningServiceProvider;
    this.bleConnectionServiceProvider = bleConnectionServiceProvider;
    this.bluetoothManagerWrapperProvider = bluetoothManagerWrapperProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public BleCore get() {
    // Resolution order is system, scanning, connection, manager wrapper, then logger. A provider
    // that throws ends the call before the module method runs.
    return Preconditions.checkNotNull(
        module.providesBleCore(bleSystemServiceProvider.get(), bleScanningServiceProvider.get(), bleConnectionServiceProvider.get(), bluetoothManagerWrapperProvider.get(), loggerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Does the same as the constructor, for wiring code that builds its factories through static
   * calls.
   */
  public static CoreModule_ProvidesBleCoreFactory create(CoreModule module, Provider<BleSystemService> bleSystemServiceProvider, Provider<BleScanningService> bleScanningServiceProvider, Provider<BleConnectionService> bleConnectionServiceProvider, Provider<BluetoothManagerWrapper> bluetoothManagerWrapperProvider, Provider<BleLoggerManager> loggerProvider) {
    return new CoreModule_ProvidesBleCoreFactory(module, bleSystemServiceProvider, bleScanningServiceProvider, bleConnectionServiceProvider, bluetoothManagerWrapperProvider, loggerProvider);
  }

  /**
   * Takes five already resolved instances and applies the same null check as get().
   */
  public static BleCore proxyProvidesBleCore(CoreModule instance, BleSystemService bleSystemService, BleScanningService bleScanningService, BleConnectionService bleConnectionService, BluetoothManagerWrapper bluetoothManagerWrapper, BleLoggerManager logger) {
    return Preconditions.checkNotNull(
        instance.providesBleCore(bleSystemService, bleScanningService, bleConnectionService, bluetoothManagerWrapper, logger),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
