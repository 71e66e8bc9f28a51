/*
 * Produces a CoreComponent by passing the Context from its provider to
 * TrollingMotorModule.providesBleCoreComponent and throws a NullPointerException if the module
 * returns null. The static proxy applies the same check to a Context supplied directly.
 */
package com.mellavan.di;

import android.content.Context;

import com.mellavan.ble.di.CoreComponent;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TrollingMotorModule_ProvidesBleCoreComponentFactory
    implements Factory<CoreComponent> {
  private final TrollingMotorModule module;

  private final Provider<Context> contextProvider;

  public TrollingMotorModule_ProvidesBleCoreComponentFactory(TrollingMotorModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  /**
   * Reads the Context provider and calls the module method on every call. In
   * DaggerTrollingMotorComponent this factory is wrapped in DoubleCheck, so it runs once there.
   */
  @Override
  public CoreComponent get() {
    return Preconditions.checkNotNull(
        module.providesBleCoreComponent(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static TrollingMotorModule_ProvidesBleCoreComponentFactory create(TrollingMotorModule module,
      Provider<Context> contextProvider) {
    return new TrollingMotorModule_ProvidesBleCoreComponentFactory(module, contextProvider);
  }

  /**
   * Bypasses the provider: the caller supplies the Context, and only the null check on the result
   * remains.
   */
  public static CoreComponent proxyProvidesBleCoreComponent(TrollingMotorModule instance,
      Context context) {
    return Preconditions.checkNotNull(
        instance.providesBleCoreComponent(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
