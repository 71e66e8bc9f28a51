/*
 * Builds a new TrollingMotorComponent on each call, so scoped objects such as the client are
 * shared only within that one component; a null config is passed through to the module.
 */
package com.mellavan.di

import android.content.Context
import com.mellavan.tm.TrollingMotorClient

object TrollingMotorComponentProvider {
    fun get(context: Context, clientConfig: TrollingMotorClient.Config? = null): TrollingMotorComponent {
        return DaggerTrollingMotorComponent.builder()
            .trollingMotorModule(TrollingMotorModule(clientConfig, context))
            .build()
    }
}
