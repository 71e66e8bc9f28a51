/*
 * Dagger factory for a BleConnectionEventFactory, built by
 * CoreModule.providesBleConnectionEventFactory with no dependencies. Both get() and the static
 * proxy call the module afresh each time and throw if it returns null.
 */
package com.mellavan.ble.di;

import com.mellavan.ble.core.service.connection.BleConnectionEventFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CoreModule_ProvidesBleConnectionEventFactoryFactory implements Factory<BleConnectionEventFactory> {
  private final CoreModule module;

  public CoreModule_ProvidesBleConnectionEventFactoryFactory(CoreModule module) {
    this.module = module;
  }

  @Override
  public BleConnectionEventFactory get() {
    // A NullPointerException with the message below keeps a null from reaching the code that asked
    // for the instance.
    return Preconditions.checkNotNull(
        module.providesBleConnectionEventFactory(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static CoreModule_ProvidesBleConnectionEventFactoryFactory create(CoreModule module) {
    return new CoreModule_ProvidesBleConnectionEventFactoryFactory(module);
  }

  /**
   * Takes the module instance directly, with no factory object involved.
   */
  public static BleConnectionEventFactory proxyProvidesBleConnectionEventFactory(CoreModule instance) {
    return Preconditions.checkNotNull(
        instance.providesBleConnectionEventFactory(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
