/*
 * Obtains the BleLoggerManager from a CoreComponent through TrollingMotorModule.providesLogger and
 * throws a NullPointerException if the module returns null. The static proxy applies the same
 * check to a component the caller supplies.
 */
package com.mellavan.di;

import com.mellavan.ble.di.CoreComponent;
import com.mellavan.ble.logger.BleLoggerManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TrollingMotorModule_ProvidesLoggerFactory
    implements Factory<BleLoggerManager> {
  private final TrollingMotorModule module;

  private final Provider<CoreComponent> coreComponentProvider;

  public TrollingMotorModule_ProvidesLoggerFactory(TrollingMotorModule module,
      Provider<CoreComponent> coreComponentProvider) {
    this.module = module;
    this.coreComponentProvider = coreComponentProvider;
  }

  /**
   * Reads the CoreComponent provider on each call. When that provider is cached, as in
   * DaggerTrollingMotorComponent, the logger comes from the same component that supplies BleCore.
   */
  @Override
  public BleLoggerManager get() {
    return Preconditions.checkNotNull(
        module.providesLogger(coreComponentProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static TrollingMotorModule_ProvidesLoggerFactory create(TrollingMotorModule module,
      Provider<CoreComponent> coreComponentProvider) {
    return new TrollingMotorModule_ProvidesLoggerFactory(module, coreComponentProvider);
  }

  /**
   * Skips the provider lookup; the caller decides which component the logger is taken from.
   */
  public static BleLoggerManager proxyProvidesLogger(TrollingMotorModule instance,
      CoreComponent coreComponent) {
    return Preconditions.checkNotNull(
        instance.providesLogger(coreComponent),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
