/*
 * Turns a MotorServiceRequest into BleCore calls aimed at its address and characteristic path.
 * Reads and change streams ignore the stored bytes. execute first asks the optional validator and
 * writes the stored command only when there is no validator or it reports valid; otherwise it logs
 * the field and returns an error Completable.
 */
package com.mellavan.tm.command.motorservice

import android.util.Log

import com.mellavan.ble.core.BleCore
import com.mellavan.ble.core.model.CharacteristicValue
import com.mellavan.tm.exceptions.InvalidCommandValueException
import com.mellavan.tm.model.MotorServiceRequest

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

internal class MotorCommandImplementation(
    private val bleCore: BleCore,
    private val command: ByteArray? = null,
    private val validator: MotorCommandValidator? = null
) : MotorCommand {
    override fun read(motorServiceRequest: MotorServiceRequest): Single<CharacteristicValue> {
        return bleCore.read(
            address = motorServiceRequest.address,
            characteristicPath = motorServiceRequest.characteristicPath
        )
    }

    /**
     * Notifications other than onNext are filtered out before dematerialize, so subscribers
     * receive only values and never an error or completion carried inside a notification.
     */
    override fun observeChanges(motorServiceRequest: MotorServiceRequest): Observable<CharacteristicValue> {
        return bleCore.observeCharacteristicChanges(
            address = motorServiceRequest.address,
            characteristicPath = motorServiceRequest.characteristicPath,
        ).filter {
            it.isOnNext
        }.dematerialize { it }
    }

    override fun execute(
        motorServiceRequest: MotorServiceRequest
    ): Completable {
        val validationMessage = validator?.validate()
        if (validationMessage == null || validationMessage.valid) {
            Log.i("[BLE command sent]", "The programmable button command was sent via Bluetooth.")
            // A non-null command is required here: with no validator and no bytes, the !! throws
            // NullPointerException before any Completable is returned.
            return bleCore.write(
                address = motorServiceRequest.address,
                characteristicPath = motorServiceRequest.characteristicPath,
                value = this.command!!,
            )
        }

        Log.e("[motorServiceRequest]", "${validationMessage.field} has an invalid value")
        return Completable.error(InvalidCommandValueException("Invalid command value for ${validationMessage.field} as ${validationMessage.value} "))
    }
}
