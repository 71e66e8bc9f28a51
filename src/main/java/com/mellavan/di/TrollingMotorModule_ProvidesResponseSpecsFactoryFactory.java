package com.mellavan.di;

import com.mellavan.tm.command.motorservice.ResponseSpecsFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TrollingMotorModule_ProvidesResponseSpecsFactoryFactory implements Factory<ResponseSpecsFactory> {
  private final TrollingMotorModule module;

  public TrollingMotorModule_ProvidesResponseSpecsFactoryFactory(TrollingMotorModule module) {
    this.module = module;
  }

  @Override
  public ResponseSpecsFactory get() {
    return Preconditions.checkNotNull(
        module.providesResponseSpecsFactory(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static TrollingMotorModule_ProvidesResponseSpecsFactoryFactory create(TrollingMotorModule module) {
    return new TrollingMotorModule_ProvidesResponseSpecsFactoryFactory(module);
  }

  public static ResponseSpecsFactory proxyProvidesResponseSpecsFactory(TrollingMotorModule instance) {
    return Preconditions.checkNotNull(
        instance.providesResponseSpecsFactory(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
