/*
 * Supplies the JavaScript device event emitter of a React application context as a no-argument
 * function.
 */
package com.galrotec

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.core.DeviceEventManagerModule

/**
 * Provides the [DeviceEventManagerModule.RCTDeviceEventEmitter] of [reactContext]
 */
class DeviceEmitterProvider(
  private val reactContext: ReactApplicationContext,
) : () -> DeviceEventManagerModule.RCTDeviceEventEmitter {
  /**
   * The emitter is fetched from the context again on every call and is never cached.
   */
  override fun invoke(): DeviceEventManagerModule.RCTDeviceEventEmitter =
    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
}
