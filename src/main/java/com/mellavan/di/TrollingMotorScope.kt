/*
 * Dagger scope for bindings kept once per TrollingMotorComponent instance.
 */
package com.mellavan.di

import javax.inject.Scope

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class TrollingMotorScope
