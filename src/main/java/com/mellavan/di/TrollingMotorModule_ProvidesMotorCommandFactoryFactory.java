/*
 * Builds a MotorCommandFactory over BleCore through
 * TrollingMotorModule.providesMotorCommandFactory and throws a NullPointerException if the module
 * returns null. The static proxy applies the same check to a BleCore supplied directly.
 */
package com.mellavan.di;

import com.mellavan.ble.core.BleCore;
import com.mellavan.tm.command.motorservice.MotorCommandFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TrollingMotorModule_ProvidesMotorCommandFactoryFactory
    implements Factory<MotorCommandFactory> {
  private final TrollingMotorModule module;

  private final Provider<BleCore> bleCoreProvider;

  public TrollingMotorModule_ProvidesMotorCommandFactoryFactory(TrollingMotorModule module,
      Provider<BleCore> bleCoreProvider) {
    this.module = module;
    this.bleCoreProvider = bleCoreProvider;
  }

  /**
   * Reads BleCore from its provider and calls the module on every call.
   * DaggerTrollingMotorComponent wraps this factory in DoubleCheck, so the client receives one
   * instance.
   */
  @Override
  public MotorCommandFactory get() {
    return Preconditions.checkNotNull(
        module.providesMotorCommandFactory(bleCoreProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static TrollingMotorModule_ProvidesMotorCommandFactoryFactory create(
      TrollingMotorModule module, Provider<BleCore> bleCoreProvider) {
    return new TrollingMotorModule_ProvidesMotorCommandFactoryFactory(module, bleCoreProvider);
  }

  /**
   * Needs no provider, only a BleCore; a null result still throws.
   */
  public static MotorCommandFactory proxyProvidesMotorCommandFactory(TrollingMotorModule instance,
      BleCore bleCore) {
    return Preconditions.checkNotNull(
        instance.providesMotorCommandFactory(bleCore),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
