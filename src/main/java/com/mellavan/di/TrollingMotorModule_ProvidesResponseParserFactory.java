package com.mellavan.di;

import com.mellavan.tm.ResponseParser;
import com.mellavan.tm.command.motorservice.ResponseSpecsFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TrollingMotorModule_ProvidesResponseParserFactory implements Factory<ResponseParser> {
  private final TrollingMotorModule module;

  private final Provider<ResponseSpecsFactory> responseSpecsFactoryProvider;

  public TrollingMotorModule_ProvidesResponseParserFactory(TrollingMotorModule module, Provider<ResponseSpecsFactory> responseSpecsFactoryProvider) {
    this.module = module;
    this.responseSpecsFactoryProvider = responseSpecsFactoryProvider;
  }

  @Override
  public ResponseParser get() {
    return Preconditions.checkNotNull(
        module.providesResponseParser(responseSpecsFactoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static TrollingMotorModule_ProvidesResponseParserFactory create(TrollingMotorModule module, Provider<ResponseSpecsFactory> responseSpecsFactoryProvider) {
    return new TrollingMotorModule_ProvidesResponseParserFactory(module, responseSpecsFactoryProvider);
  }

  public static ResponseParser proxyProvidesResponseParser(TrollingMotorModule instance, ResponseSpecsFactory responseSpecsFactory) {
    return Preconditions.checkNotNull(
        instance.providesResponseParser(responseSpecsFactory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
