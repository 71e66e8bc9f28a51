/*
 * Supplies a MotorCommand by passing the BleCore from its provider to
 * TrollingMotorModule.providesMotorCommand and throws a NullPointerException if the module returns
 * null. The static proxy applies the same check to a BleCore given directly.
 */
package com.mellavan.di;

import com.mellavan.ble.core.BleCore;
import com.mellavan.tm.command.motorservice.MotorCommand;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TrollingMotorModule_ProvidesMotorCommandFactory
    implements Factory<MotorCommand> {
  private final TrollingMotorModule module;

  private final Provider<BleCore> bleCoreProvider;

  public TrollingMotorModule_ProvidesMotorCommandFactory(TrollingMotorModule module,
      Provider<BleCore> bleCoreProvider) {
    this.module = module;
    this.bleCoreProvider = bleCoreProvider;
  }

  /**
   * Calls the module on every call, so repeated calls yield one shared MotorCommand only if the
   * module method or a wrapping provider caches it.
   */
  @Override
  public MotorCommand get() {
    return Preconditions.checkNotNull(
        module.providesMotorCommand(bleCoreProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static TrollingMotorModule_ProvidesMotorCommandFactory create(TrollingMotorModule module,
      Provider<BleCore> bleCoreProvider) {
    return new TrollingMotorModule_ProvidesMotorCommandFactory(module, bleCoreProvider);
  }

  /**
   * Same non-null rule as get(), with the BleCore supplied by the caller.
   */
  public static MotorCommand proxyProvidesMotorCommand(TrollingMotorModule instance,
      BleCore bleCore) {
    return Preconditions.checkNotNull(
        instance.providesMotorCommand(bleCore),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
