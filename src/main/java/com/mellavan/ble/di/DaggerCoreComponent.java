/*
 * Builds the BLE core object graph from a single CoreModule and exposes three entry points: the
 * Context, the BleCore and the BleLoggerManager. The constructor runs initialize once, and
 * initialize chains per-type factories into providers so that each dependency reaches the
 * factories that need it. Every provider except the state receiver's is wrapped in DoubleCheck, so
 * its first get() builds the object and later calls return that same instance. Nothing is built
 * until a getter is called, and instances can only be made through Builder, which requires a
 * CoreModule.
 */
package com.mellavan.ble.di;

import android.content.Context;

import com.mellavan.ble.core.BleCore;
import com.mellavan.ble.core.service.connection.BleConnectionEventFactory;
import com.mellavan.ble.core.service.connection.BleConnectionMonitor;
import com.mellavan.ble.core.service.connection.BleConnectionService;
import com.mellavan.ble.core.service.connection.BleDeviceConnectionPool;
import com.mellavan.ble.core.service.connection.BluetoothManagerWrapper;
import com.mellavan.ble.core.service.connection.queue.BleCommandExecutor;
import com.mellavan.ble.core.service.connection.queue.BleOperationQueue;
import com.mellavan.ble.core.service.scan.BleScanningService;
import com.mellavan.ble.core.service.scan.ObservableScanCallback;
import com.mellavan.ble.core.service.system.BleSystemService;
import com.mellavan.ble.logger.BleLoggerManager;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerCoreComponent implements CoreComponent {
  private Provider<Context> providesContextProvider;

  private Provider<BleSystemService> providesBlePermissionServiceProvider;

  /**
   * Kept as a plain factory rather than a DoubleCheck provider, so each get() calls the module
   * again. Its only consumer here is the permission-service provider, which is cached, so in this
   * graph the receiver is built once per permission service.
   */
  private CoreModule_ProvidesBleStateReceiverFactory providesBleStateReceiverProvider;

  private Provider<ObservableScanCallback> providesObservableScanCallbackProvider;

  private Provider<BleLoggerManager> providesLoggerManagerProvider;

  private Provider<BleScanningService> providesBleScanningServiceProvider;

  private Provider<BleConnectionEventFactory> providesBleConnectionEventFactoryProvider;

  private Provider<BleConnectionMonitor> providesBleConnectionMonitorProvider;

  private Provider<BluetoothManagerWrapper> providesBluetoothManagerWrapperProvider;

  private Provider<BleDeviceConnectionPool> providesBleDeviceConnectionPoolProvider;

  private Provider<BleCommandExecutor> providesBleCommandExecutorProvider;

  private Provider<BleOperationQueue> providesBleOperationQueueProvider;

  private Provider<BleConnectionService> providesBleConnectionServiceProvider;

  private Provider<BleCore> providesBleCoreProvider;

  private DaggerCoreComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here. Each create call captures the provider fields as they are at that moment,
   * so a provider must be assigned before any line that passes it on. Moving a line above its
   * dependencies would hand a null provider to a factory, which then fails with a
   * NullPointerException on its first get().
   */
  private void initialize(final Builder builder) {
    this.providesContextProvider = DoubleCheck.provider(
        CoreModule_ProvidesContextFactory.create(builder.coreModule));
    this.providesBleStateReceiverProvider = CoreModule_ProvidesBleStateReceiverFactory.create(
        builder.coreModule, providesContextProvider);
    // The permission service takes the same cached Context that the scanning service and the
    // manager wrapper receive below.
    this.providesBlePermissionServiceProvider = DoubleCheck.provider(
        CoreModule_ProvidesBlePermissionServiceFactory.create(builder.coreModule,
            providesContextProvider, providesBleStateReceiverProvider));
    this.providesObservableScanCallbackProvider = DoubleCheck.provider(
        CoreModule_ProvidesObservableScanCallbackFactory.create(builder.coreModule));
    this.providesLoggerManagerProvider = DoubleCheck.provider(
        CoreModule_ProvidesLoggerManagerFactory.create(builder.coreModule));
    // The scanning service receives the Context, the scan callback and the logger. All three are
    // cached, so every consumer of the logger in this component gets the same BleLoggerManager.
    this.providesBleScanningServiceProvider = DoubleCheck.provider(
        CoreModule_ProvidesBleScanningServiceFactory.create(builder.coreModule,
            providesContextProvider, providesObservableScanCallbackProvider,
            providesLoggerManagerProvider));
    this.providesBleConnectionEventFactoryProvider = DoubleCheck.provider(
        CoreModule_ProvidesBleConnectionEventFactoryFactory.create(builder.coreModule));
    this.providesBleConnectionMonitorProvider = DoubleCheck.provider(
        CoreModule_ProvidesBleConnectionMonitorFactory.create(builder.coreModule,
            providesBleConnectionEventFactoryProvider, providesLoggerManagerProvider));
    this.providesBluetoothManagerWrapperProvider = DoubleCheck.provider(
        CoreModule_ProvidesBluetoothManagerWrapperFactory.create(builder.coreModule,
            providesContextProvider));
    this.providesBleDeviceConnectionPoolProvider = DoubleCheck.provider(
        CoreModule_ProvidesBleDeviceConnectionPoolFactory.create(builder.coreModule,
            providesBluetoothManagerWrapperProvider));
    // The command executor and the connection service receive the same cached pool and monitor
    // providers, so queued commands and direct connection handling share one pool and one monitor.
    this.providesBleCommandExecutorProvider = DoubleCheck.provider(
        CoreModule_ProvidesBleCommandExecutorFactory.create(builder.coreModule,
            providesBleDeviceConnectionPoolProvider, providesBleConnectionMonitorProvider,
            providesLoggerManagerProvider));
    this.providesBleOperationQueueProvider = DoubleCheck.provider(
        CoreModule_ProvidesBleOperationQueueFactory.create(builder.coreModule,
            providesBleCommandExecutorProvider, providesLoggerManagerProvider));
    this.providesBleConnectionServiceProvider = DoubleCheck.provider(
        CoreModule_ProvidesBleConnectionServiceFactory.create(builder.coreModule,
            providesBleConnectionMonitorProvider, providesBleDeviceConnectionPoolProvider,
            providesBleOperationQueueProvider, providesLoggerManagerProvider));
    // BleCore sits at the top of the graph. Its first get() builds the permission, scanning and
    // connection services, the manager wrapper and the logger, each only once.
    this.providesBleCoreProvider = DoubleCheck.provider(
        CoreModule_ProvidesBleCoreFactory.create(builder.coreModule,
            providesBlePermissionServiceProvider, providesBleScanningServiceProvider,
            providesBleConnectionServiceProvider, providesBluetoothManagerWrapperProvider,
            providesLoggerManagerProvider));
  }

  @Override
  public Context getContext() {
    return providesContextProvider.get();
  }

  @Override
  public BleCore getBleCore() {
    // The first call may build most of the graph; later calls return the cached BleCore.
    return providesBleCoreProvider.get();
  }

  @Override
  public BleLoggerManager getLoggerManager() {
    return providesLoggerManagerProvider.get();
  }

  public static final class Builder {
    private CoreModule coreModule;

    private Builder() {
    }

    /**
     * Throws IllegalStateException if coreModule was never set, so a component is never
     * constructed without its module.
     */
    public CoreComponent build() {
      if (coreModule == null) {
        throw new IllegalStateException(CoreModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerCoreComponent(this);
    }

    /**
     * A null argument throws a NullPointerException here rather than at build time. Calling this
     * again replaces the module set earlier.
     */
    public Builder coreModule(CoreModule coreModule) {
      this.coreModule = Preconditions.checkNotNull(coreModule);
      return this;
    }
  }
}
