/*
 * Obtains BleCore from a CoreComponent by passing the provider's component to
 * TrollingMotorModule.providesBleCore. A null result throws a NullPointerException, and the static
 * proxy does the same for a component passed in directly.
 */
package com.mellavan.di;

import com.mellavan.ble.core.BleCore;
import com.mellavan.ble.di.CoreComponent;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TrollingMotorModule_ProvidesBleCoreFactory implements Factory<BleCore> {
  private final TrollingMotorModule module;

  private final Provider<CoreComponent> coreComponentProvider;

  public TrollingMotorModule_ProvidesBleCoreFactory(TrollingMotorModule module,
      Provider<CoreComponent> coreComponentProvider) {
    this.module = module;
    this.coreComponentProvider = coreComponentProvider;
  }

  /**
   * Each call reads the CoreComponent provider and asks the module again. Caching of the component
   * or the core depends on the providers wrapped around this factory.
   */
  @Override
  public BleCore get() {
    return Preconditions.checkNotNull(
        module.providesBleCore(coreComponentProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static TrollingMotorModule_ProvidesBleCoreFactory create(TrollingMotorModule module,
      Provider<CoreComponent> coreComponentProvider) {
    return new TrollingMotorModule_ProvidesBleCoreFactory(module, coreComponentProvider);
  }

  /**
   * Useful when a CoreComponent is already at hand; the same non-null rule applies.
   */
  public static BleCore proxyProvidesBleCore(TrollingMotorModule instance,
      CoreComponent coreComponent) {
    return Preconditions.checkNotNull(
        instance.providesBleCore(coreComponent),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
