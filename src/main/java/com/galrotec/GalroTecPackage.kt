/*
 * Gives React Native a single native module, a GalroTecModule built on the given application
 * context, and no view managers.
 */
package com.galrotec

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Registers GalroTecModule with React Native.
 */
class GalroTecPackage : ReactPackage {
    /**
     * Builds a new module on every call; nothing is cached.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(GalroTecModule(reactContext))

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
        emptyList()
}
