package com.mellavan.di;

import com.mellavan.ble.core.BleCore;
import com.mellavan.tm.command.upgradeservice.UpgradeCommandFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TrollingMotorModule_ProvidesUpgradeCommandFactoryFactory implements Factory<UpgradeCommandFactory> {
  private final TrollingMotorModule module;

  private final Provider<BleCore> bleCoreProvider;

  public TrollingMotorModule_ProvidesUpgradeCommandFactoryFactory(TrollingMotorModule module, Provider<BleCore> bleCoreProvider) {
    this.module = module;
    this.bleCoreProvider = bleCoreProvider;
  }

  @Override
  public UpgradeCommandFactory get() {
    return Preconditions.checkNotNull(
        module.providesUpgradeCommandFactory(bleCoreProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static TrollingMotorModule_ProvidesUpgradeCommandFactoryFactory create(TrollingMotorModule module, Provider<BleCore> bleCoreProvider) {
    return new TrollingMotorModule_ProvidesUpgradeCommandFactoryFactory(module, bleCoreProvider);
  }

  public static UpgradeCommandFactory proxyProvidesUpgradeCommandFactory(TrollingMotorModule instance, BleCore bleCore) {
    return Preconditions.checkNotNull(
        instance.providesUpgradeCommandFactory(bleCore),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
