/*
 * Dagger component under CoreScope that exposes the BLE core, the application context and the
 * logger built from CoreModule.
 */
package com.mellavan.ble.di

import android.content.Context

import com.mellavan.ble.core.BleCore
import com.mellavan.ble.logger.BleLoggerManager

import dagger.Component

@CoreScope
@Component(
    modules = [CoreModule::class]
)
interface CoreComponent {
    val bleCore: BleCore
    val context: Context
    val loggerManager: BleLoggerManager
}
