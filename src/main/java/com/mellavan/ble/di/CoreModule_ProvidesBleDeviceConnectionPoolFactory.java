package com.mellavan.ble.di;

import com.mellavan.ble.core.service.connection.BleDeviceConnectionPool;
import com.mellavan.ble.core.service.connection.BluetoothManagerWrapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CoreModule_ProvidesBleDeviceConnectionPoolFactory implements Factory<BleDeviceConnectionPool> {
  private final CoreModule module;

  private final Provider<BluetoothManagerWrapper> bluetoothManagerWrapperProvider;

  public CoreModule_ProvidesBleDeviceConnectionPoolFactory(CoreModule module, Provider<BluetoothManagerWrapper> bluetoothManagerWrapperProvider) {
    this.module = module;
    this.bluetoothManagerWrapperProvider = bluetoothManagerWrapperProvider;
  }

  @Override
  public BleDeviceConnectionPool get() {
    return Preconditions.checkNotNull(
        module.providesBleDeviceConnectionPool(bluetoothManagerWrapperProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static CoreModule_ProvidesBleDeviceConnectionPoolFactory create(CoreModule module, Provider<BluetoothManagerWrapper> bluetoothManagerWrapperProvider) {
    return new CoreModule_ProvidesBleDeviceConnectionPoolFactory(module, bluetoothManagerWrapperProvider);
  }

  public static BleDeviceConnectionPool proxyProvidesBleDeviceConnectionPool(CoreModule instance, BluetoothManagerWrapper bluetoothManagerWrapper) {
    return Preconditions.checkNotNull(
        instance.providesBleDeviceConnectionPool(bluetoothManagerWrapper),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
