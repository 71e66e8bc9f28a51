package com.mellavan.ble.di;

import android.content.Context;
import com.mellavan.ble.core.service.system.BluetoothStateReceiver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CoreModule_ProvidesBleStateReceiverFactory implements Factory<BluetoothStateReceiver> {
  private final CoreModule module;

  private final Provider<Context> contextProvider;

  public CoreModule_ProvidesBleStateReceiverFactory(CoreModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public BluetoothStateReceiver get() {
    return Preconditions.checkNotNull(
        module.providesBleStateReceiver(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static CoreModule_ProvidesBleStateReceiverFactory create(CoreModule module, Provider<Context> contextProvider) {
    return new CoreModule_ProvidesBleStateReceiverFactory(module, contextProvider);
  }

  public static BluetoothStateReceiver proxyProvidesBleStateReceiver(CoreModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.providesBleStateReceiver(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
