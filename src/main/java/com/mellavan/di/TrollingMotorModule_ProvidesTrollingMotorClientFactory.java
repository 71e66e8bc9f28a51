package com.mellavan.di;

import com.mellavan.ble.core.BleCore;
import com.mellavan.ble.logger.BleLoggerManager;
import com.mellavan.tm.RequestProcessor;
import com.mellavan.tm.ResponseParser;
import com.mellavan.tm.TrollingMotorClient;
import com.mellavan.tm.command.moduleservice.ModuleServiceCommandFactory;
import com.mellavan.tm.command.motorservice.MotorCommandFactory;
import com.mellavan.tm.command.upgradeservice.UpgradeCommandFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TrollingMotorModule_ProvidesTrollingMotorClientFactory implements Factory<TrollingMotorClient> {
  private final TrollingMotorModule module;

  private final Provider<BleCore> bleCoreProvider;

  private final Provider<BleLoggerManager> loggerProvider;

  private final Provider<ModuleServiceCommandFactory> moduleServiceCommandFactoryProvider;

  private final Provider<MotorCommandFactory> motorCommandFactoryProvider;

  private final Provider<UpgradeCommandFactory> upgradeCommandFactoryProvider;

  private final Provider<ResponseParser> responseParserProvider;

  private final Provider<RequestProcessor> requestProcessorProvider;

  public TrollingMotorModule_ProvidesTrollingMotorClientFactory(TrollingMotorModule module, Provider<BleCore> bleCoreProvider, Provider<BleLoggerManager> loggerProvider, Provider<ModuleServiceCommandFactory> moduleServiceCommandFactoryProvider, Provider<MotorCommandFactory> motorCommandFactoryProvider, Provider<UpgradeCommandFactory> upgradeCommandFactoryProvider, Provider<ResponseParser> responseParserProvider, Provider<RequestProcessor> requestProcessorProvider) {
    this.module = module;
    this.bleCoreProvider = bleCoreProvider;
    this.loggerProvider = loggerProvider;
    this.moduleServiceCommandFactoryProvider = moduleServiceCommandFactoryProvider;
    this.motorCommandFactoryProvider = motorCommandFactoryProvider;
    this.upgradeCommandFactoryProvider = upgradeCommandFactoryProvider;
    this.responseParserProvider = responseParserProvider;
    this.requestProcessorProvider = requestProcessorProvider;
  }

  @Override
  public TrollingMotorClient get() {
    return Preconditions.checkNotNull(
        module.providesTrollingMotorClient(bleCoreProvider.get(), loggerProvider.get(), moduleServiceCommandFactoryProvider.get(), motorCommandFactoryProvider.get(), upgradeCommandFactoryProvider.get(), responseParserProvider.get(), requestProcessorProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static TrollingMotorModule_ProvidesTrollingMotorClientFactory create(TrollingMotorModule module, Provider<BleCore> bleCoreProvider, Provider<BleLoggerManager> loggerProvider, Provider<ModuleServiceCommandFactory> moduleServiceCommandFactoryProvider, Provider<MotorCommandFactory> motorCommandFactoryProvider, Provider<UpgradeCommandFactory> upgradeCommandFactoryProvider, Provider<ResponseParser> responseParserProvider, Provider<RequestProcessor> requestProcessorProvider) {
    return new TrollingMotorModule_ProvidesTrollingMotorClientFactory(module, bleCoreProvider, loggerProvider, moduleServiceCommandFactoryProvider, motorCommandFactoryProvider, upgradeCommandFactoryProvider, responseParserProvider, requestProcessorProvider);
  }

  public static TrollingMotorClient proxyProvidesTrollingMotorClient(TrollingMotorModule instance, BleCore bleCore, BleLoggerManager logger, ModuleServiceCommandFactory moduleServiceCommandFactory, MotorCommandFactory motorCommandFactory, UpgradeCommandFactory upgradeCommandFactory, ResponseParser responseParser, RequestProcessor requestProcessor) {
    return Preconditions.checkNotNull(
        instance.providesTrollingMotorClient(bleCore, logger, moduleServiceCommandFactory, motorCommandFactory, upgradeCommandFactory, responseParser, requestProcessor),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
