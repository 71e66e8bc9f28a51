@file:JvmName("TrollingMotorModuleKt")

package com.mellavan.di

import com.mellavan.ble.core.BleCore
import com.mellavan.tm.TrollingMotorClient

/**
 * Arguments are positional, so their order must match BleCore.Config's constructor parameters.
 */
internal fun TrollingMotorClient.Config.toBleCoreConfig() =
    BleCore.Config(
        scanTimeoutSeconds,
        connectTimeoutSeconds,
        commandTimeoutSeconds,
        connectRetryCount
    )
