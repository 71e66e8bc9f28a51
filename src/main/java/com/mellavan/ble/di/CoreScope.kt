/*
 * Dagger scope marking bindings created once per CoreComponent.
 */
package com.mellavan.ble.di

import javax.inject.Scope

@Scope
@kotlin.annotation.Retention
annotation class CoreScope
