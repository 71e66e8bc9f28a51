package com.mellavan.ble.di;

import com.mellavan.ble.core.service.connection.queue.BleCommandExecutor;
import com.mellavan.ble.core.service.connection.queue.BleOperationQueue;
import com.mellavan.ble.logger.BleLoggerManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CoreModule_ProvidesBleOperationQueueFactory implements Factory<BleOperationQueue> {
  private final CoreModule module;

  private final Provider<BleCommandExecutor> bleCommandExecutorProvider;

  private final Provider<BleLoggerManager> bleLoggerProvider;

  public CoreModule_ProvidesBleOperationQueueFactory(CoreModule module, Provider<BleCommandExecutor> bleCommandExecutorProvider, Provider<BleLoggerManager> bleLoggerProvider) {
    this.module = module;
    this.bleCommandExecutorProvider = bleCommandExecutorProvider;
    this.bleLoggerProvider = bleLoggerProvider;
  }

  @Override
  public BleOperationQueue get() {
    return Preconditions.checkNotNull(
        module.providesBleOperationQueue(bleCommandExecutorProvider.get(), bleLoggerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static CoreModule_ProvidesBleOperationQueueFactory create(CoreModule module, Provider<BleCommandExecutor> bleCommandExecutorProvider, Provider<BleLoggerManager> bleLoggerProvider) {
    return new CoreModule_ProvidesBleOperationQueueFactory(module, bleCommandExecutorProvider, bleLoggerProvider);
  }

  public static BleOperationQueue proxyProvidesBleOperationQueue(CoreModule instance, BleCommandExecutor bleCommandExecutor, BleLoggerManager bleLogger) {
    return Preconditions.checkNotNull(
        instance.providesBleOperationQueue(bleCommandExecutor, bleLogger),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
