package com.mellavan.ble.di;

import android.content.Context;
import com.mellavan.ble.core.service.scan.BleScanningService;
import com.mellavan.ble.core.service.scan.ObservableScanCallback;
import com.mellavan.ble.logger.BleLoggerManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CoreModule_ProvidesBleScanningServiceFactory implements Factory<BleScanningService> {
  private final CoreModule module;

  private final Provider<Context> contextProvider;

  private final Provider<ObservableScanCallback> observableScanCallbackProvider;

  private final Provider<BleLoggerManager> loggerProvider;

  public CoreModule_ProvidesBleScanningServiceFactory(CoreModule module, Provider<Context> contextProvider, Provider<ObservableScanCallback> observableScanCallbackProvider, Provider<BleLoggerManager> loggerProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.observableScanCallbackProvider = observableScanCallbackProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public BleScanningService get() {
    return Preconditions.checkNotNull(
        module.providesBleScanningService(contextProvider.get(), observableScanCallbackProvider.get(), loggerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static CoreModule_ProvidesBleScanningServiceFactory create(CoreModule module, Provider<Context> contextProvider, Provider<ObservableScanCallback> observableScanCallbackProvider, Provider<BleLoggerManager> loggerProvider) {
    return new CoreModule_ProvidesBleScanningServiceFactory(module, contextProvider, observableScanCallbackProvider, loggerProvider);
  }

  public static BleScanningService proxyProvidesBleScanningService(CoreModule instance, Context context, ObservableScanCallback observableScanCallback, BleLoggerManager logger) {
    return Preconditions.checkNotNull(
        instance.providesBleScanningService(context, observableScanCallback, logger),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
