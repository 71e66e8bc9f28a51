/*
 * Builds a ModuleServiceCommandFactory over BleCore by calling
 * TrollingMotorModule.providesModuleServiceCommandFactory with the BleCore from its provider. A
 * null result throws a NullPointerException, and the static proxy does the same given a BleCore
 * directly.
 */
package com.mellavan.di;

import com.mellavan.ble.core.BleCore;
import com.mellavan.tm.command.moduleservice.ModuleServiceCommandFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TrollingMotorModule_ProvidesModuleServiceCommandFactoryFactory
    implements Factory<ModuleServiceCommandFactory> {
  private final TrollingMotorModule module;

  private final Provider<BleCore> bleCoreProvider;

  public TrollingMotorModule_ProvidesModuleServiceCommandFactoryFactory(TrollingMotorModule module,
      Provider<BleCore> bleCoreProvider) {
    this.module = module;
    this.bleCoreProvider = bleCoreProvider;
  }

  /**
   * Fetches BleCore and calls the module on every call. The first fetch may build the whole BLE
   * core graph if BleCore has not been built yet.
   */
  @Override
  public ModuleServiceCommandFactory get() {
    return Preconditions.checkNotNull(
        module.providesModuleServiceCommandFactory(bleCoreProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static TrollingMotorModule_ProvidesModuleServiceCommandFactoryFactory create(
      TrollingMotorModule module, Provider<BleCore> bleCoreProvider) {
    return new TrollingMotorModule_ProvidesModuleServiceCommandFactoryFactory(module,
        bleCoreProvider);
  }

  /**
   * Takes BleCore from the caller, so no provider is consulted and no graph is built here.
   */
  public static ModuleServiceCommandFactory proxyProvidesModuleServiceCommandFactory(
      TrollingMotorModule instance, BleCore bleCore) {
    return Preconditions.checkNotNull(
        instance.providesModuleServiceCommandFactory(bleCore),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
