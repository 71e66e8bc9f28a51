package com.mellavan.ble.di;

import android.content.Context;
import com.mellavan.ble.core.service.connection.BluetoothManagerWrapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CoreModule_ProvidesBluetoothManagerWrapperFactory implements Factory<BluetoothManagerWrapper> {
  private final CoreModule module;

  private final Provider<Context> contextProvider;

  public CoreModule_ProvidesBluetoothManagerWrapperFactory(CoreModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public BluetoothManagerWrapper get() {
    return Preconditions.checkNotNull(
        module.providesBluetoothManagerWrapper(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static CoreModule_ProvidesBluetoothManagerWrapperFactory create(CoreModule module, Provider<Context> contextProvider) {
    return new CoreModule_ProvidesBluetoothManagerWrapperFactory(module, contextProvider);
  }

  public static BluetoothManagerWrapper proxyProvidesBluetoothManagerWrapper(CoreModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.providesBluetoothManagerWrapper(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
