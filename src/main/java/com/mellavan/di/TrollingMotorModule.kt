/*
 * Dagger module that builds the trolling motor client graph. It makes a BLE core component from
 * the client config and takes the BleCore and logger manager from it. It then wires the command
 * factories, response parsing and request processing into TrollingMotorClientImplementation. Every
 * binding is in TrollingMotorScope, so each component instance holds one of each.
 */
package com.mellavan.di

import android.content.Context
import com.mellavan.ble.core.BleCore
import com.mellavan.ble.di.CoreComponent
import com.mellavan.ble.di.CoreComponentProvider
import com.mellavan.ble.logger.BleLoggerManager
import com.mellavan.tm.RequestProcessor
import com.mellavan.tm.RequestProcessorImplementation
import com.mellavan.tm.ResponseParser
import com.mellavan.tm.ResponseParserImplementation
import com.mellavan.tm.TrollingMotorClient
import com.mellavan.tm.TrollingMotorClientImplementation
import com.mellavan.tm.command.moduleservice.ModuleServiceCommandFactory
import com.mellavan.tm.command.moduleservice.ModuleServiceCommandFactoryImplementation
import com.mellavan.tm.command.motorservice.MotorCommand
import com.mellavan.tm.command.motorservice.MotorCommandFactory
import com.mellavan.tm.command.motorservice.MotorCommandFactoryImplementation
import com.mellavan.tm.command.motorservice.MotorCommandImplementation
import com.mellavan.tm.command.motorservice.ResponseSpecsFactory
import com.mellavan.tm.command.motorservice.ResponseSpecsFactoryImplementation
import com.mellavan.tm.command.upgradeservice.UpgradeCommandFactory
import com.mellavan.tm.command.upgradeservice.UpgradeCommandFactoryImplementation
import dagger.Module
import dagger.Provides

@Module
class TrollingMotorModule(private val clientConfig: TrollingMotorClient.Config?, private val context: Context) {

    /**
     * A null clientConfig falls back to a default TrollingMotorClient.Config, whose timeouts and
     * retry count are mapped through toBleCoreConfig. The context parameter is filled from
     * providesContext, not read from the field.
     */
    @TrollingMotorScope
    @Provides
    fun providesBleCoreComponent(context: Context): CoreComponent =
        CoreComponentProvider.get(context, (clientConfig ?: TrollingMotorClient.Config()).toBleCoreConfig())

    /**
     * BleCore and the logger manager come from the same scoped CoreComponent, so the client and
     * every command factory share one core.
     */
    @TrollingMotorScope
    @Provides
    fun providesBleCore(coreComponent: CoreComponent): BleCore = coreComponent.bleCore

    @TrollingMotorScope
    @Provides
    fun providesLogger(coreComponent: CoreComponent) : BleLoggerManager {
        return coreComponent.loggerManager;
    }

    @TrollingMotorScope
    @Provides
    fun providesModuleServiceCommandFactory(bleCore: BleCore) : ModuleServiceCommandFactory {
        return ModuleServiceCommandFactoryImplementation(bleCore);
    }

    @TrollingMotorScope
    @Provides
    fun providesResponseSpecsFactory() : ResponseSpecsFactory {
        return ResponseSpecsFactoryImplementation();
    }

    /**
     * The parser and the request processor get the same scoped ResponseSpecsFactory instance.
     */
    @TrollingMotorScope
    @Provides
    fun providesResponseParser(responseSpecsFactory: ResponseSpecsFactory) : ResponseParser {
        return ResponseParserImplementation(responseSpecsFactory);
    }

    @TrollingMotorScope
    @Provides
    fun providesMotorCommand(bleCore: BleCore) : MotorCommand {
        return MotorCommandImplementation(bleCore);
    }

    @TrollingMotorScope
    @Provides
    fun providesMotorCommandFactory(bleCore: BleCore) : MotorCommandFactory {
        return MotorCommandFactoryImplementation(bleCore);
    }

    @TrollingMotorScope
    @Provides
    fun providesUpgradeCommandFactory(bleCore: BleCore) : UpgradeCommandFactory {
        return UpgradeCommandFactoryImplementation(bleCore);
    }

    @TrollingMotorScope
    @Provides
    fun providesRequestProcessor(responseSpecsFactory: ResponseSpecsFactory) : RequestProcessor {
        return RequestProcessorImplementation(responseSpecsFactory);
    }


    /**
     * Dagger fills every parameter from the providers in this module, so a new client dependency
     * needs a matching provider here.
     */
    @TrollingMotorScope
    @Provides
    fun providesTrollingMotorClient(
        bleCore:BleCore,
        logger: BleLoggerManager,
        moduleServiceCommandFactory: ModuleServiceCommandFactory,
        motorCommandFactory: MotorCommandFactory,
        upgradeCommandFactory: UpgradeCommandFactory,
        responseParser : ResponseParser,
        requestProcessor: RequestProcessor
    ) : TrollingMotorClient {
        return TrollingMotorClientImplementation(
            bleCore,
            logger,
            moduleServiceCommandFactory ,
            motorCommandFactory,
            upgradeCommandFactory,
            responseParser,
            requestProcessor
        );
    }

    /**
     * Exposes the constructor's Context as a binding, which providesBleCoreComponent consumes.
     */
    @TrollingMotorScope
    @Provides
    fun providesContext(): Context = context
}

/**
 * Arguments are passed by position, so their order must follow the parameters of BleCore.Config's
 * constructor.
 */
internal fun TrollingMotorClient.Config.toBleCoreConfig() =
    BleCore.Config(
        scanTimeoutSeconds,
        connectTimeoutSeconds,
        commandTimeoutSeconds,
        connectRetryCount
    )
