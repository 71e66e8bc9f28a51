/*
 * Supplies the ObservableScanCallback from CoreModule to an injection graph and throws a
 * NullPointerException if the module returns null. An instance holds the module for repeated get()
 * calls, and the static proxy performs the same check on a module passed in directly.
 */
package com.mellavan.ble.di;

import com.mellavan.ble.core.service.scan.ObservableScanCallback;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CoreModule_ProvidesObservableScanCallbackFactory
    implements Factory<ObservableScanCallback> {
  private final CoreModule module;

  public CoreModule_ProvidesObservableScanCallbackFactory(CoreModule module) {
    this.module = module;
  }

  /**
   * Calls the module method again on every call, so any sharing of one callback comes from a
   * wrapper such as the DoubleCheck provider that DaggerCoreComponent places around this factory.
   */
  @Override
  public ObservableScanCallback get() {
    return Preconditions.checkNotNull(
        module.providesObservableScanCallback(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static CoreModule_ProvidesObservableScanCallbackFactory create(CoreModule module) {
    return new CoreModule_ProvidesObservableScanCallbackFactory(module);
  }

  public static ObservableScanCallback proxyProvidesObservableScanCallback(CoreModule instance) {
    return Preconditions.checkNotNull(
        instance.providesObservableScanCallback(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
