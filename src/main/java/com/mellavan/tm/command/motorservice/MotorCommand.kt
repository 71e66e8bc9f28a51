/*
 * Defines the contract for one motor-service command over BLE: a single read, a stream of
 * characteristic changes, and a write that completes or fails.
 */
package com.mellavan.tm.command.motorservice

import com.mellavan.ble.core.model.CharacteristicValue
import com.mellavan.tm.model.MotorServiceRequest

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

interface MotorCommand {
    fun read(motorServiceRequest: MotorServiceRequest): Single<CharacteristicValue>
    fun observeChanges(motorServiceRequest: MotorServiceRequest): Observable<CharacteristicValue>
    fun execute(motorServiceRequest: MotorServiceRequest): Completable
}
