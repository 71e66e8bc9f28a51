package com.mellavan.ble.di;

import com.mellavan.ble.logger.BleLoggerManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CoreModule_ProvidesLoggerManagerFactory implements Factory<BleLoggerManager> {
  private final CoreModule module;

  public CoreModule_ProvidesLoggerManagerFactory(CoreModule module) {
    this.module = module;
  }

  @Override
  public BleLoggerManager get() {
    return Preconditions.checkNotNull(
        module.providesLoggerManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static CoreModule_ProvidesLoggerManagerFactory create(CoreModule module) {
    return new CoreModule_ProvidesLoggerManagerFactory(module);
  }

  public static BleLoggerManager proxyProvidesLoggerManager(CoreModule instance) {
    return Preconditions.checkNotNull(
        instance.providesLoggerManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
