package com.mellavan.ble.di;

import android.content.Context;
import com.mellavan.ble.core.service.system.BleSystemService;
import com.mellavan.ble.core.service.system.BluetoothStateReceiver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CoreModule_ProvidesBlePermissionServiceFactory implements Factory<BleSystemService> {
  private final CoreModule module;

  private final Provider<Context> contextProvider;

  private final Provider<BluetoothStateReceiver> bluetoothStateReceiverProvider;

  public CoreModule_ProvidesBlePermissionServiceFactory(CoreModule module, Provider<Context> contextProvider, Provider<BluetoothStateReceiver> bluetoothStateReceiverProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.bluetoothStateReceiverProvider = bluetoothStateReceiverProvider;
  }

  @Override
  public BleSystemService get() {
    return Preconditions.checkNotNull(
        module.providesBlePermissionService(contextProvider.get(), bluetoothStateReceiverProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static CoreModule_ProvidesBlePermissionServiceFactory create(CoreModule module, Provider<Context> contextProvider, Provider<BluetoothStateReceiver> bluetoothStateReceiverProvider) {
    return new CoreModule_ProvidesBlePermissionServiceFactory(module, contextProvider, bluetoothStateReceiverProvider);
  }

  public static BleSystemService proxyProvidesBlePermissionService(CoreModule instance, Context context, BluetoothStateReceiver bluetoothStateReceiver) {
    return Preconditions.checkNotNull(
        instance.providesBlePermissionService(context, bluetoothStateReceiver),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
