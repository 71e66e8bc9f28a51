/*
 * Reads one characteristic through BleCore and hands its bytes to the subclass's processResponse
 * to get a string.
 */
package com.mellavan.tm.command.moduleservice

import com.mellavan.ble.core.BleCore
import com.mellavan.ble.core.model.CharacteristicPath
import io.reactivex.rxjava3.core.Single
import java.util.concurrent.TimeUnit

abstract class BaseModuleServiceCommand(
    private val bleCore: BleCore,
    private val address: String,
    private val characteristicPath: CharacteristicPath
) : Command {

    abstract fun processResponse(value: ByteArray): String

    override fun execute(): Single<String> {
        // The timeout covers both the read and the mapping, so either taking over 3 seconds fails
        // with a TimeoutException.
        return bleCore.read(address, characteristicPath)
            .map { processResponse(it.value) }
            .timeout(3, TimeUnit.SECONDS)
    }

}
