package com.mellavan.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TrollingMotorModule_ProvidesContextFactory implements Factory<Context> {
  private final TrollingMotorModule module;

  public TrollingMotorModule_ProvidesContextFactory(TrollingMotorModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return Preconditions.checkNotNull(
        module.providesContext(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static TrollingMotorModule_ProvidesContextFactory create(TrollingMotorModule module) {
    return new TrollingMotorModule_ProvidesContextFactory(module);
  }

  public static Context proxyProvidesContext(TrollingMotorModule instance) {
    return Preconditions.checkNotNull(
        instance.providesContext(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
