/*
 * Dagger component in TrollingMotorScope that builds its graph from TrollingMotorModule and hands
 * out the TrollingMotorClient.
 */
package com.mellavan.di

import com.mellavan.tm.TrollingMotorClient
import dagger.Component

@TrollingMotorScope
@Component(modules = [TrollingMotorModule::class])
interface TrollingMotorComponent {
    fun getTrollingMotorClient(): TrollingMotorClient
}
