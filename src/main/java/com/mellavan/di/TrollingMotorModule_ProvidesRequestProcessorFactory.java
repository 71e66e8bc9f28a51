/*
 * Builds the RequestProcessor from a ResponseSpecsFactory by calling
 * TrollingMotorModule.providesRequestProcessor with the value from its provider. A null result
 * throws a NullPointerException, and the static proxy applies the same check to a specs factory
 * passed in directly.
 */
package com.mellavan.di;

import com.mellavan.tm.RequestProcessor;
import com.mellavan.tm.command.motorservice.ResponseSpecsFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TrollingMotorModule_ProvidesRequestProcessorFactory
    implements Factory<RequestProcessor> {
  private final TrollingMotorModule module;

  private final Provider<ResponseSpecsFactory> responseSpecsFactoryProvider;

  public TrollingMotorModule_ProvidesRequestProcessorFactory(TrollingMotorModule module,
      Provider<ResponseSpecsFactory> responseSpecsFactoryProvider) {
    this.module = module;
    this.responseSpecsFactoryProvider = responseSpecsFactoryProvider;
  }

  /**
   * Reads the specs provider on every call. In DaggerTrollingMotorComponent that provider is
   * cached, so the processor and the response parser work from the same ResponseSpecsFactory.
   */
  @Override
  public RequestProcessor get() {
    return Preconditions.checkNotNull(
        module.providesRequestProcessor(responseSpecsFactoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static TrollingMotorModule_ProvidesRequestProcessorFactory create(
      TrollingMotorModule module, Provider<ResponseSpecsFactory> responseSpecsFactoryProvider) {
    return new TrollingMotorModule_ProvidesRequestProcessorFactory(module,
        responseSpecsFactoryProvider);
  }

  /**
   * The caller chooses the ResponseSpecsFactory; passing a different one than the parser uses
   * breaks the sharing that the component arranges.
   */
  public static RequestProcessor proxyProvidesRequestProcessor(TrollingMotorModule instance,
      ResponseSpecsFactory responseSpecsFactory) {
    return Preconditions.checkNotNull(
        instance.providesRequestProcessor(responseSpecsFactory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
