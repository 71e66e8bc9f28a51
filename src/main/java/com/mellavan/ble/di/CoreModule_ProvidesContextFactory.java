package com.mellavan.ble.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CoreModule_ProvidesContextFactory implements Factory<Context> {
  private final CoreModule module;

  public CoreModule_ProvidesContextFactory(CoreModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return Preconditions.checkNotNull(
        module.providesContext(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static CoreModule_ProvidesContextFactory create(CoreModule module) {
    return new CoreModule_ProvidesContextFactory(module);
  }

  public static Context proxyProvidesContext(CoreModule instance) {
    return Preconditions.checkNotNull(
        instance.providesContext(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
