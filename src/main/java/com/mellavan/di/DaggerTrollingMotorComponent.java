/*
 * Builds the trolling motor client graph from one TrollingMotorModule and exposes only the
 * TrollingMotorClient. The module first supplies a Context and creates a CoreComponent from it;
 * BleCore and the logger are both taken from that component, and the three command factories are
 * built over BleCore. One ResponseSpecsFactory feeds both the response parser and the request
 * processor, and the client receives all of these. Every provider is wrapped in DoubleCheck, so
 * each object is built once, on first demand.
 */
package com.mellavan.di;

import android.content.Context;

import com.mellavan.ble.core.BleCore;
import com.mellavan.ble.di.CoreComponent;
import com.mellavan.ble.logger.BleLoggerManager;
import com.mellavan.tm.RequestProcessor;
import com.mellavan.tm.ResponseParser;
import com.mellavan.tm.TrollingMotorClient;
import com.mellavan.tm.command.moduleservice.ModuleServiceCommandFactory;
import com.mellavan.tm.command.motorservice.MotorCommandFactory;
import com.mellavan.tm.command.motorservice.ResponseSpecsFactory;
import com.mellavan.tm.command.upgradeservice.UpgradeCommandFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerTrollingMotorComponent implements TrollingMotorComponent {
  private Provider<TrollingMotorClient> providesTrollingMotorClientProvider;

  private Provider<Context> providesContextProvider;

  private Provider<CoreComponent> providesBleCoreComponentProvider;

  private Provider<BleCore> providesBleCoreProvider;

  private Provider<BleLoggerManager> providesLoggerProvider;

  private Provider<ModuleServiceCommandFactory> providesModuleServiceCommandFactoryProvider;

  private Provider<MotorCommandFactory> providesMotorCommandFactoryProvider;

  private Provider<UpgradeCommandFactory> providesUpgradeCommandFactoryProvider;

  private Provider<ResponseParser> providesResponseParserProvider;

  private Provider<ResponseSpecsFactory> providesResponseSpecsFactoryProvider;

  private Provider<RequestProcessor> providesRequestProcessorProvider;

  private DaggerTrollingMotorComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Assignments follow dependency order, not field order. Each create call captures provider
   * fields when it runs, so the client provider, although declared first, must be assigned last.
   */
  private void initialize(final Builder builder) {
    this.providesContextProvider = DoubleCheck.provider(
        TrollingMotorModule_ProvidesContextFactory.create(builder.trollingMotorModule));
    // Cached so that BleCore and the logger both come from the same CoreComponent. Without the
    // cache, each of them would trigger its own call to providesBleCoreComponent.
    this.providesBleCoreComponentProvider = DoubleCheck.provider(
        TrollingMotorModule_ProvidesBleCoreComponentFactory.create(builder.trollingMotorModule,
            providesContextProvider));
    this.providesBleCoreProvider = DoubleCheck.provider(
        TrollingMotorModule_ProvidesBleCoreFactory.create(builder.trollingMotorModule,
            providesBleCoreComponentProvider));
    this.providesLoggerProvider = DoubleCheck.provider(
        TrollingMotorModule_ProvidesLoggerFactory.create(builder.trollingMotorModule,
            providesBleCoreComponentProvider));
    // All three command factories take the same cached BleCore provider, so they share one BleCore
    // instance.
    this.providesModuleServiceCommandFactoryProvider = DoubleCheck.provider(
        TrollingMotorModule_ProvidesModuleServiceCommandFactoryFactory.create(
            builder.trollingMotorModule, providesBleCoreProvider));
    this.providesMotorCommandFactoryProvider = DoubleCheck.provider(
        TrollingMotorModule_ProvidesMotorCommandFactoryFactory.create(builder.trollingMotorModule,
            providesBleCoreProvider));
    this.providesUpgradeCommandFactoryProvider = DoubleCheck.provider(
        TrollingMotorModule_ProvidesUpgradeCommandFactoryFactory.create(
            builder.trollingMotorModule, providesBleCoreProvider));
    // Assigned before the parser and the processor because both capture this provider. Because it
    // is cached, they share a single ResponseSpecsFactory.
    this.providesResponseSpecsFactoryProvider = DoubleCheck.provider(
        TrollingMotorModule_ProvidesResponseSpecsFactoryFactory.create(
            builder.trollingMotorModule));
    this.providesResponseParserProvider = DoubleCheck.provider(
        TrollingMotorModule_ProvidesResponseParserFactory.create(builder.trollingMotorModule,
            providesResponseSpecsFactoryProvider));
    this.providesRequestProcessorProvider = DoubleCheck.provider(
        TrollingMotorModule_ProvidesRequestProcessorFactory.create(builder.trollingMotorModule,
            providesResponseSpecsFactoryProvider));
    // The client depends on seven providers, so its first get() builds every object in this
    // component.
    this.providesTrollingMotorClientProvider = DoubleCheck.provider(
        TrollingMotorModule_ProvidesTrollingMotorClientFactory.create(builder.trollingMotorModule,
            providesBleCoreProvider, providesLoggerProvider,
            providesModuleServiceCommandFactoryProvider, providesMotorCommandFactoryProvider,
            providesUpgradeCommandFactoryProvider, providesResponseParserProvider,
            providesRequestProcessorProvider));
  }

  @Override
  public TrollingMotorClient getTrollingMotorClient() {
    return providesTrollingMotorClientProvider.get();
  }

  public static final class Builder {
    private TrollingMotorModule trollingMotorModule;

    private Builder() {
    }

    /**
     * Throws IllegalStateException if no module was set, so initialize never reads a null module.
     */
    public TrollingMotorComponent build() {
      if (trollingMotorModule == null) {
        throw new IllegalStateException(TrollingMotorModule.class.getCanonicalName()
            + " must be set");
      }
      return new DaggerTrollingMotorComponent(this);
    }

    /**
     * A null argument throws a NullPointerException immediately; a later call replaces the module
     * set earlier.
     */
    public Builder trollingMotorModule(TrollingMotorModule trollingMotorModule) {
      this.trollingMotorModule = Preconditions.checkNotNull(trollingMotorModule);
      return this;
    }
  }
}
