/*
 * Talks to an upgrade characteristic through BleCore. observeChanges enables notifications on the
 * characteristic's configuration descriptor, then streams each new value with console logging.
 * execute writes the command bytes fixed at construction to the same characteristic path.
 */
package com.mellavan.tm.command.upgradeservice

import com.mellavan.ble.core.BleCore
import com.mellavan.ble.core.model.CharacteristicValue
import com.mellavan.ble.core.model.DescriptorPath
import com.mellavan.ble.core.model.EventType
import com.mellavan.tm.GattProfile
import com.mellavan.tm.model.UpgradeServiceRequest
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable

class UpgradeCommandImplementation(
    private val bleCore: BleCore,
    private val command: ByteArray? = null
) : UpgradeCommand {

    override fun observeChanges(upgradeServiceRequest: UpgradeServiceRequest): Observable<CharacteristicValue> {
        // Enabling must finish first: andThen subscribes to changes only after it completes, and
        // an enable error ends the stream. The dematerialize step turns the upstream Notification
        // items back into values, errors and completion.
        return bleCore.enableNotifications(
            upgradeServiceRequest.address,
            DescriptorPath(upgradeServiceRequest.characteristicPath, GattProfile.configDescriptorUUID),
            EventType.NOTIFICATION
        ).andThen(
            bleCore.observeCharacteristicChanges(
                upgradeServiceRequest.address,
                upgradeServiceRequest.characteristicPath
            )
                .doOnNext { notification ->
                    println("Received notification: $notification")
                }
                .dematerialize { it }
                .doOnNext { value ->
                    println("Received characteristic value: $value")
                    println("Characteristic value type: ${value::class.simpleName}")
                    if (value is CharacteristicValue) {
                        // Prints bytes as two-digit uppercase hex, e.g. 10 as 0A and -1 as FF.
                        value.value.forEach { byte ->
                            print(String.format("%02X ", byte))
                        }
                        println()
                    } else {
                        println("Received value is not a CharacteristicValue")
                    }
                }
        )
    }

    override fun execute(
        upgradeServiceRequest: UpgradeServiceRequest,
        writeType: Int?
    ): Completable {
        // command!! throws NullPointerException when no bytes were given, as for PROPOSED_STATE
        // commands.
        return bleCore.write(
            upgradeServiceRequest.address,
            upgradeServiceRequest.characteristicPath,
            command!!,
            writeType
        )
    }


}
