/*
 * Builds a new component on each call, so scoped instances are shared only within one returned
 * component and sharing requires keeping it.
 */
package com.mellavan.ble.di

import android.content.Context

import com.mellavan.ble.core.BleCore

object CoreComponentProvider {
    fun get(
        context: Context,
        config: BleCore.Config
    ): CoreComponent {
        return DaggerCoreComponent.builder()
            .coreModule(CoreModule(context, config))
            .build()
    }
}
